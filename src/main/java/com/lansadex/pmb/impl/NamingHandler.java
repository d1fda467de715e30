/*
 * Routes naming messages to a PmbNaming instance: the callback object selects the action, and the
 * message bytes, decoded as UTF-8, carry the name argument.
 */
package com.lansadex.pmb.impl;

import com.lansadex.openfoundation.util.XPEncoding;
import com.lansadex.openkernel.pmb.IOKPmbListener;
import com.lansadex.openkernel.pmb.IOKPmbMessage;

class NamingHandler implements IOKPmbListener
{
	private PmbNaming m_Namer;

	public NamingHandler(PmbNaming Namer)
	{
		m_Namer = Namer;
	}

	public void OnMessageReceived(IOKPmbMessage message, Object obj)
	{
		// obj must be a String, or the cast throws ClassCastException; a null obj throws on
		// equals. An unrecognised action is silently ignored.
		String strAction = (String)obj;
		if (strAction.equals("NAME_VISIBLE"))
		{
			m_Namer.AddNameSeen(XPEncoding.GetString(message.GetMessage(),"UTF-8"));
		}
		else 
		if (strAction.equals("NAME_REVOKED"))
		{
			m_Namer.RemoveName(XPEncoding.GetString(message.GetMessage(),"UTF-8"));
		}
		else 
		if (strAction.equals("NAME_CHECK"))
		{
			m_Namer.CheckName(XPEncoding.GetString(message.GetMessage(),"UTF-8"));
		}
		else 
		if (strAction.equals("NAME_RQ"))
		{
			m_Namer.GetNames(XPEncoding.GetString(message.GetMessage(),"UTF-8"));
		}
	}
}
