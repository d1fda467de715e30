/*
 * Ties one application name to group operations on the message bus. Joining builds a receiver
 * channel from the application and group names, registers it with PMB.AddName, which joins its
 * multicast address, and then publishes it through the naming service. Sending builds a Channel
 * for all machines ("*") or for one machine and passes a pmb_message to PMB.Commit. The receiver
 * thread, its listening flag and the naming service are static, so every instance shares them.
 */
package com.lansadex.pmb.impl;

import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openkernel.pmb.IOKPmbApplication;
import com.lansadex.openkernel.pmb.IOKPmbGroup;
import com.lansadex.openkernel.pmb.IOKPmbMessageListener;
import com.lansadex.openkernel.pmb.IOKPmbNaming;

public class PmbApplication implements IOKPmbApplication
{
	/**
	 * Started at most once, by the first RegisterHandler call on any instance.
	 */
	private static ReceiverThread ms_receiverThread = new ReceiverThread();
	private static boolean ms_fListening = false;
	
	public PmbApplication(String strApplicationName)
	{
		// Storing "" instead of null lets equals, hashCode and toString use the name without null
		// checks.
		if (strApplicationName == null)
		{
			strApplicationName = "";
		}
		m_strApplication = strApplicationName;
	}
	
	private PmbApplication()
	{}
	
	/* (non-Javadoc)
	 * @see com.lansadex.openkernel.pmb.IOKPmbApplication#GetApplicationName()
	 */
	public String GetApplicationName()
	{
		return m_strApplication;
	}

	/* (non-Javadoc)
	 * @see com.lansadex.openkernel.pmb.IOKPmbApplication#Join(java.lang.String)
	 */
	public IOKPmbGroup Join(String strGroupName)
	{
		String strReceiverChannel = Channel.ReceiverChannel(m_strApplication, strGroupName);
		// The channel is published only if PMB accepted it; PMB.AddName returns false when all 32
		// name slots are full or joining throws, and then Join returns null.
		if (!PMB.AddName(strReceiverChannel))
		{
			return null;
		}

		PublishName(strReceiverChannel);
		return new PmbGroup(strGroupName, this);
	}

	/* (non-Javadoc)
	 * @see com.lansadex.openkernel.pmb.IOKPmbApplication#Join(java.lang.String, java.lang.String)
	 */
	public IOKPmbGroup Join(String strGroupName, String strAddress) 
	{
		String strReceiverChannel = Channel.ReceiverChannel(m_strApplication, strGroupName, strAddress, null);
		// Returns null when PMB cannot add the name, as Join(strGroupName) does.
		if (!PMB.AddName(strReceiverChannel))
		{
			return null;
		}
		
		PublishName(strReceiverChannel);
		return new PmbGroup(strGroupName, this);
	}
	
	/* (non-Javadoc)
	 * @see com.lansadex.openkernel.pmb.IOKPmbApplication#Leave(java.lang.String)
	 */
	public void Leave(String strGroupName)
	{
		String strReceiverChannel = Channel.ReceiverChannel(m_strApplication, strGroupName);
		// The result is ignored, so leaving a group that was never joined has no effect.
		PMB.RemoveName(strReceiverChannel);
	}
	
	/* (non-Javadoc)
	 * @see com.lansadex.openkernel.pmb.IOKPmbApplication#RegisterHandler(java.lang.String, java.lang.String, com.lansadex.openkernel.pmb.IOKPmbMessageListener)
	 */
	public void RegisterHandler(String strGroupName, String strMessageType, IOKPmbMessageListener handler)
	{
		// Locking the shared thread object makes the check and the start one step across all
		// instances, so two first callers cannot both call Start.
		synchronized (ms_receiverThread)
		{
			if (!ms_fListening)
			{
				ms_receiverThread.Start();
				ms_fListening = true;
			}
		}
		
		// Handlers are kept per application, group and message type.
		HandlerMap.RegisterHandler(m_strApplication, strGroupName, strMessageType, handler);
	}
	
	/* (non-Javadoc)
	 * @see com.lansadex.openkernel.pmb.IOKPmbApplication#Send(java.lang.String, java.lang.String, byte[])
	 */
	public void Send(String strGroupName, String strMessageType, byte[] arrbyteMessage)
	{
		// Build the destination channel for the message
		Channel channel = new Channel(m_strApplication, strGroupName, "*", strMessageType);
		// The source address stays empty because PMB.Commit sends only the destination name and
		// the message bytes.
		pmb_message message = new pmb_message(arrbyteMessage, "", channel.GetChannelName());
		PMB.Commit(message);
	}

	/* (non-Javadoc)
	 * @see com.lansadex.openkernel.pmb.IOKPmbApplication#SendToMachine(java.lang.String, java.lang.String, java.lang.String, byte[])
	 */
	public void SendToMachine(String strGroupName, String strMachineName, String strMessageType, byte[] arrbyteMessage)
	{
		// Build the destination channel for the message
		Channel channel = new Channel(m_strApplication, strGroupName, strMachineName, strMessageType);
		pmb_message message = new pmb_message(arrbyteMessage, "", channel.GetChannelName());
		PMB.Commit(message);
	}

	public boolean equals(Object obj)
	{
		if (obj instanceof PmbApplication)
		{
			final PmbApplication other = (PmbApplication) obj;
			// Two applications are equal when their names match, which keeps equals consistent
			// with hashCode.
			return m_strApplication.equals(other.m_strApplication);
		}
		else if (obj instanceof String)
		{
			final String other = (String) obj;
			return m_strApplication.equals(other);
		}
		return false;
	}
	
	public String toString()
	{
		return GetApplicationName();
	}
	
	public int hashCode()
	{
		return GetApplicationName().hashCode();
	}
	
    public IOKPmbNaming GetNamingService()
    {
        // On .NET there is no naming service, so PublishName publishes nothing.
        if (XPSystem.IsRunningInDotNet()) {
            return null;
        } else {
            try {
                // The service is static, so all applications share one PmbNaming, and its
                // constructor starts the naming worker thread only once.
                if (m_NamingSvc == null) {
                    m_NamingSvc = new PmbNaming();
                }
            } catch (Exception ex) {
                // Construction is tried once more; an exception from this second attempt reaches
                // the caller.
                m_NamingSvc = new PmbNaming();
            }
            return m_NamingSvc;
        }
    }

	
	private void PublishName(String publishName)
	{
	    IOKPmbNaming naming = GetNamingService();
	    if (naming != null) {
	        naming.PublishName(publishName);
	    }
	}
	
	private String m_strApplication;

    private static PmbNaming m_NamingSvc = null;

}
