/*
 * Holds a group name and the PmbApplication that owns it, and passes each operation to that
 * application with the group name filled in. Joining, leaving, handler registration and sending
 * therefore all use the application's channel building. Equality and hashing use only the group
 * name, so groups with the same name compare equal even when they belong to different
 * applications.
 */
package com.lansadex.pmb.impl;

import com.lansadex.openkernel.pmb.IOKPmbGroup;
import com.lansadex.openkernel.pmb.IOKPmbMessageListener;

public class PmbGroup implements IOKPmbGroup
{
	public PmbGroup(String strGroupName, PmbApplication app)
	{
		if (strGroupName == null)
		{
			// Storing "" instead of null lets equals, hashCode and toString work without null
			// checks.
			strGroupName = "";
		}
		
		m_pmbApplication = app;
		m_strGroup = strGroupName;
	}
	
	private PmbGroup()
	{}
	
	/* (non-Javadoc)
	 * @see com.lansadex.openkernel.pmb.IOKPmbGroup#GetGroupName()
	 */
	public String GetGroupName()
	{
		return m_strGroup;
	}

	/* (non-Javadoc)
	 * @see com.lansadex.openkernel.pmb.IOKPmbGroup#Leave()
	 */
	public void Leave()
	{
		// The application rebuilds the receiver channel from its own name and this group name
		// before removing it from PMB.
		m_pmbApplication.Leave(m_strGroup);
	}
	
	/* (non-Javadoc)
	 * @see com.lansadex.openkernel.pmb.IOKPmbGroup#RegisterHandler(java.lang.String, com.lansadex.openkernel.pmb.IOKPmbMessageListener)
	 */
	public void RegisterHandler(String strMessageType, IOKPmbMessageListener handler)
	{
		m_pmbApplication.RegisterHandler(m_strGroup, strMessageType, handler);
	}

	/* (non-Javadoc)
	 * @see com.lansadex.openkernel.pmb.IOKPmbGroup#Send(java.lang.String, byte[])
	 */
	public void Send(String strMessageType, byte[] arrbyteMessage)
	{
		m_pmbApplication.Send(m_strGroup, strMessageType, arrbyteMessage);
	}

	/* (non-Javadoc)
	 * @see com.lansadex.openkernel.pmb.IOKPmbGroup#SendToMachine(java.lang.String, java.lang.String, byte[])
	 */
	public void SendToMachine(String strMachineName, String strMessageType, byte[] arrbyteMessage)
	{
		m_pmbApplication.SendToMachine(m_strGroup, strMachineName, strMessageType, arrbyteMessage);
	}
	
	public boolean equals(Object obj)
	{
		if (obj instanceof PmbGroup)
		{
			final PmbGroup other = (PmbGroup) obj;
			return m_strGroup.equals(other.m_strGroup);
		}
		else if (obj instanceof String)
		{
			final String other = (String) obj;
			return m_strGroup.equals(other);
		}
		return false;
	}
	
	public String toString()
	{
		return GetGroupName();
	}
	
	public int hashCode()
	{
		return GetGroupName().hashCode();
	}
	
	private String m_strGroup;
	private PmbApplication m_pmbApplication;
}
