/*
 * Holds a channel address of the form //application@group/machine/user. The address is either
 * parsed from a full string or assembled from its parts, and the parts and the whole string are
 * kept together. The static ReceiverChannel helpers build the same form as plain strings without
 * creating an instance. Fields are set only in constructors, so the getters always agree with the
 * channel name.
 */
package com.lansadex.pmb.impl;

import com.lansadex.openfoundation.util.XPStringBuilder;

public class Channel
{
  public static final String STR_WILDCARD = "*";
  private String m_strChannelName;
  private String m_strApplicationName;
  private String m_strGroupName;
  private String m_strMachineName;
  private String m_strUserSpecified;

	
	/**
	 * Creates  a new instance of Channel
	 *
	 */
	public Channel(String strChannelName)
	{
		m_strChannelName = strChannelName;
		
		// Parsing expects two leading characters, then an '@', then two '/' separators. If a
		// delimiter is missing, indexOf returns -1 and substring throws. Example:
		// "//App@Grp/Host/u1" yields App, Grp, Host and u1.
		int nAppNameStart = 2;	//length of "//"

		int nAppNameEnd		= strChannelName.indexOf('@', nAppNameStart);
		int nGroupNameStart = nAppNameEnd	+ 1;
		int nGroupNameEnd	= strChannelName.indexOf('/', nGroupNameStart);
		int nMachineNameStart = nGroupNameEnd + 1;
		int nMachineNameEnd	= strChannelName.indexOf('/', nMachineNameStart);
		int nUserStart			= nMachineNameEnd + 1;
		
		m_strApplicationName	= strChannelName.substring(nAppNameStart, nAppNameEnd);
		m_strGroupName			= strChannelName.substring(nGroupNameStart, nGroupNameEnd);
		m_strMachineName		= strChannelName.substring(nMachineNameStart, nMachineNameEnd);
		// The user part is everything after the machine's closing slash, so it may itself contain
		// further '/' characters.
		m_strUserSpecified	= strChannelName.substring(nUserStart);
	}

	/**
	 *	Creates a new instance of Channel with all explicitly specified information
	 *
	 * @param strApplicationName
	 * @param strGroupName
	 * @param strMachineName
	 * @param strUserSpecified
	 */
	public Channel(String strApplicationName, String strGroupName, String strMachineName,
						String strUserSpecified)
	{
		m_strApplicationName = strApplicationName;
		m_strGroupName = strGroupName;
		m_strMachineName = strMachineName;
		m_strUserSpecified = strUserSpecified;
		
		// The extra 5 covers the "//" prefix, the '@' and the two '/' separators, so the builder
		// is sized to the exact result length.
		int nChannelLen = strApplicationName.length()
								+ strGroupName.length()
								+ strMachineName.length()
								+ strUserSpecified.length()
								+ 5;
		XPStringBuilder strbChannel = new XPStringBuilder(nChannelLen);
		strbChannel.Append("//");
		strbChannel.Append(m_strApplicationName);
		strbChannel.Append("@");
		strbChannel.Append(strGroupName);
		strbChannel.Append("/");
		strbChannel.Append(strMachineName);
		strbChannel.Append("/");
		strbChannel.Append(strUserSpecified);
		m_strChannelName = strbChannel.toString();
	}
	
	public Channel(String strApplicationName, String strGroupName, String strUserSpecified)
	{
	  // The machine defaults to the wildcard, so IsMachineNameSpecified returns false for channels
	  // built this way.
	  this(strApplicationName, strGroupName, STR_WILDCARD, strUserSpecified);
	}

	private Channel(){}

	public static String	ReceiverChannel(String strApplicationName, String strGroupName)
	{
		int nChannelLen = strApplicationName.length()
								+ strGroupName.length()
								+ STR_WILDCARD.length()
								+ 16;
		XPStringBuilder strbChannel = new XPStringBuilder(nChannelLen);
		strbChannel.Append("//");
		strbChannel.Append(strApplicationName);
		strbChannel.Append("@");
		strbChannel.Append(strGroupName);
		strbChannel.Append("/");
		strbChannel.Append(Channel.STR_WILDCARD);
		return strbChannel.toString();
	}

	public static String	ReceiverChannel(String strApplicationName, String strGroupName, String strMachineName, String strUserSpecified)
	{
		int nChannelLen;
		// A null user part leaves the string ending at the trailing slash, e.g. "//App@Grp/Host/".
		// Its length is then left out of the capacity, since calling length() on null would throw.
		if(strUserSpecified != null) {
			nChannelLen = strApplicationName.length()
								+ strGroupName.length()
								+ strMachineName.length()
								+ strUserSpecified.length()
								+ 16;
		} else {
			nChannelLen = strApplicationName.length()
								+ strGroupName.length()
								+ strMachineName.length()
								+ 16;
		}
		XPStringBuilder strbChannel = new XPStringBuilder(nChannelLen);
		strbChannel.Append("//");
		strbChannel.Append(strApplicationName);
		strbChannel.Append("@");
		strbChannel.Append(strGroupName);
		strbChannel.Append("/");
		strbChannel.Append(strMachineName);
		strbChannel.Append("/");
		if (strUserSpecified != null) {
			strbChannel.Append(strUserSpecified);
		}
		return strbChannel.toString();

	}


	//Below are accessor methods to the information contained in the instance of this Channel
	//Note: No modifier methods should be provided because otherwise m_strChannelName could 
	//		get out of sync.

	public String GetChannelName()
	{
		return m_strChannelName;
	}

	public String GetApplicationName()
	{
		return m_strApplicationName;
	}

	public String GetGroupName()
	{
		return m_strGroupName;
	}

	public boolean IsMachineNameSpecified()
	{
	  // Only the exact "*" counts as unspecified; an empty or null machine name is reported as
	  // specified.
	  if(STR_WILDCARD.equals(m_strMachineName))
	    return false;
	  else
	    return true;
	}
	
	public String GetMachineName()
	{
		return m_strMachineName;
	}

	public String GetUserSpecified()
	{
		return m_strUserSpecified;
	}
}
