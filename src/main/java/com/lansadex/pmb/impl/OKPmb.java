/*
 * Runs a datagram message bus: handlers are registered under bus names, and byte messages are sent
 * to such names. A name is parsed into a namesignature that supplies the destination address,
 * port, TTL and zip and encrypt flags. Registration creates or reuses one OKPmbReceiver per port
 * and publishes the name through a shared naming service; unregistration recalls the name. SendTo
 * packs the name and payload into a framed packet and sends it through a socket cached per TTL.
 * GenCompName builds the name strings that these calls take.
 */
package com.lansadex.pmb.impl;

import java.util.UUID;

import com.lansadex.openfoundation.security.IXPCrypto;
import com.lansadex.openfoundation.security.XPCrypto;
import com.lansadex.openfoundation.security.XPCryptoType;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPEncoding;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openfoundation.util.XPThread;
import com.lansadex.openkernel.config.IOKComponent;
import com.lansadex.openkernel.pmb.IOKPmb;
import com.lansadex.openkernel.pmb.IOKPmbApplication;
import com.lansadex.openkernel.pmb.IOKPmbListener;
import com.lansadex.openkernel.pmb.IOKPmbNaming;
import com.lansadex.openkernel.util.PTGZip;

public class OKPmb extends OKPmbConfig implements IOKPmb
{
	/**
	 * Text of the latest failure, returned by GetErrorInfo; a successful SendTo resets it to "No
	 * Error".
	 */
	private String m_LastError;

	/**
	 * Static, so every OKPmb instance shares one naming service; GetNamingService creates it on
	 * first use.
	 */
	private static PmbNaming s_NamingSvc = null;
	/**
	 * Keyed by the port number as a decimal string, so all names that resolve to the same port
	 * share one receiver and its socket.
	 */
	private XPHashtable m_mapListeners;//XPWatchList<string,OKPmbReceiver>
	
	/**
	 * Indexed by TTL, so each TTL value from 0 to 255 gets its own socket with that TTL already
	 * applied.
	 */
	private PmbSendSocket _sendSockets[]; // 256 elements
	
	public OKPmb()
	{
		m_LastError = "No Error";
		try {
			m_mapListeners = new XPHashtable();
			_sendSockets = new PmbSendSocket[256];
			_sendSockets[ttl] = new PmbSendSocket();
			_sendSockets[ttl].SetTTL(ttl);
			if( !MCInterface.equals("") ) {
				_sendSockets[ttl].SetInterface(new PmbIPAddress(MCInterface));
			} else {
				_sendSockets[ttl].SetInterface(new PmbIPAddress("0.0.0.0"));
			}			
		} catch (Exception e) {
			if(DebugLevel >= LOG_ERROR) {
				new XPException(e).PrintStackTrace();
			}
		}
	}

	public void init(IOKComponent configComponent) 
	{
	}

	public void init() 
	{		
	}

	public IOKPmbApplication createApplication(String strApplicationName)
	{
		return new PmbApplication(strApplicationName);
	}
	
	/*
	 *  Adds name, handler into name listener table
	 */
	public synchronized boolean RegisterHandler(String strName, IOKPmbListener handler, Object param)
	{
		if(DebugLevel >= LOG_DEBUG) {
			XPSystem.Out.WriteLine("OKPmb.RegisterHandler(" + strName + ") : ...");
		}
		try
		{
			// The name is parsed only to find its port, which selects the receiver; the receiver
			// parses it again to match messages.
			namesignature ns = new namesignature(strName);
			OKPmbReceiver receiver = (OKPmbReceiver) m_mapListeners.GetElement(XPConvert.ToString(ns.m_Port));
			if(receiver == null) { // no such port currently in use
				if(DebugLevel >= LOG_DEBUG) {
					XPSystem.Out.WriteLine("OKPmb.RegisterHandler(" + strName + ") : Creating new receiver object for port " + ns.m_Port);
				}
				receiver = new OKPmbReceiver(ns.m_Port);
				m_mapListeners.PutElement(XPConvert.ToString(ns.m_Port),receiver);
			}
			// The name is published only after the receiver accepts the handler, so a rejected
			// duplicate publishes nothing.
			if (!receiver.RegisterHandler(strName,handler,param)) {
				return false;
			}
			GetNamingService().PublishName(strName);
			return true;
		}
		catch( Exception e )
		{
			if(DebugLevel >= LOG_ERROR) {
				new XPException(e).PrintStackTrace();
			}
			m_LastError = "OKPmb.RegisterHandler(" + strName + ") : Exception thrown!";
			if(DebugLevel >= LOG_ERROR) {
				XPSystem.Out.WriteLine(m_LastError);
			}
			return false;
		}
	}

	public synchronized boolean UnRegisterHandler(String strName, IOKPmbListener handler, Object param)
	{
		if(DebugLevel >= LOG_DEBUG) {
			XPSystem.Out.WriteLine("OKPmb.UnRegisterHandler(" + strName + ") : ...");
		}
		try
		{
			namesignature ns = new namesignature(strName);
			OKPmbReceiver receiver = (OKPmbReceiver) m_mapListeners.GetElement(XPConvert.ToString(ns.m_Port));
			if(receiver == null) {
				m_LastError = "OKPmb.UnRegisterHandler(" + strName + ") : Name not found!";
				if(DebugLevel >= LOG_ERROR) {
					XPSystem.Out.WriteLine(m_LastError);
				}
				return false;
			}
			// The name is recalled before the receiver removes the handler, so it is recalled even
			// when that removal returns false.
			GetNamingService().RecallName(strName);
			return receiver.UnRegisterHandler(strName,handler,param);
		}
		catch( Exception e )
		{
			if(DebugLevel >= LOG_ERROR) {
				new XPException(e).PrintStackTrace();
			}
			m_LastError = "OKPmb.UnRegisterHandler(" + strName + ") : Exception thrown!";
			if(DebugLevel >= LOG_ERROR) {
				XPSystem.Out.WriteLine(m_LastError);
			}
			return false;
		}
	}

	/*
	 *  Sends buffer to dest
	 */
	public boolean SendTo(String strDest, byte[] arrbyteMessage)
	{
		// A TTL of -1 keeps the TTL carried by the destination name.
		return SendTo(strDest, arrbyteMessage, -1);
	}

	public boolean SendTo(String strDest, byte[] arrbyteMessage, int nTtl)
	{
		try
		{
			namesignature ns = new namesignature(strDest);
			if( nTtl != -1 ) {
				ns.m_TTL = nTtl;
			}
			// Encryption runs before compression; the receiver unzips first and then decrypts, so
			// the two orders must stay mirrored.
			if( ns.m_Crypt ) {
				IXPCrypto crypt = XPCrypto.GetInstance(XPCryptoType.AES_128);
				arrbyteMessage = XPStringUtility.GetBytes(crypt.Encrypt(XPEncoding.GetString(arrbyteMessage, "UTF-8"), OKPmbConfig.CryptoKey));
			}
			if( ns.m_Zip ) {
				arrbyteMessage = PTGZip.Zip(arrbyteMessage);
			}
			byte[] utf8bytes = XPStringUtility.GetBytes(strDest);
			// The name field holds the name bytes plus a zero terminator, rounded up to an even
			// length: a 9-byte name gives 10, and a 10-byte name gives 11, rounded to 12.
			int name_len = utf8bytes.length + 1;
			if((name_len) % 2 == 1)
				name_len++;
			// Six bytes of framing: two marker bytes, the name length before the name, and a copy
			// of it after the name.
			int packet_len = 6 + arrbyteMessage.length + name_len;
			if(packet_len > MAX_MSG_SIZE) { // check packet length against maximum allowed
				m_LastError = "OKPmb.SendTo(" + strDest + ", len(arrbyteMessage) = " +
						arrbyteMessage.length + ") : network packet length (" +
						packet_len + ") exceeds maximum allowed";
				if(DebugLevel >= LOG_ERROR) {
					XPSystem.Out.WriteLine(m_LastError);
				}
				return false;
			}
			byte buf[] = new byte[packet_len];
			// Marker bytes 62 ('>') and 28, which the receiver checks before parsing.
			buf[0] = 62;
			buf[1] = 28;
			// The name length is written big-endian into bytes 2 and 3.
			buf[2] = (byte)(name_len / 256);
			buf[3] = (byte)(name_len % 256);
			// Repeats the length just after the name field; the payload then starts at name_len +
			// 6, which is where the receiver reads it.
			buf[name_len + 4] = buf[2];
			buf[name_len + 5] = buf[3];
			int i;
			for(i = 0; i < utf8bytes.length; i++)
				buf[i + 4] = utf8bytes[i];

			// Writes the zero terminator right after the name; any second padding byte stays zero
			// from the array allocation.
			if(name_len > utf8bytes.length) {
				buf[i + 4] = 0;
			}
			for(i = 0; i < arrbyteMessage.length; i++)
				buf[name_len + 6 + i] = arrbyteMessage[i];

			PmbIPAddress pmbaddr = ns.MakeIP();

			if(DebugLevel >= LOG_DEBUG) {
				XPSystem.Out.WriteLine("OKPmb.SendTo() :> sending " + buf.length +" bytes to " + strDest);
			}
			// Sockets for other TTLs are created on first use and reused for later sends with the
			// same TTL.
			int ttl = ns.TTL();
			if( _sendSockets[ttl] == null ) {
				_sendSockets[ttl] = new PmbSendSocket();
				_sendSockets[ttl].SetTTL(ttl);
				if( !MCInterface.equals("") ) {
					_sendSockets[ttl].SetInterface(new PmbIPAddress(MCInterface));
				}
			}
			_sendSockets[ttl].Send(buf, pmbaddr, ns.GetPort());

			m_LastError = "No Error";
			return true;
		}
		catch( Exception e )
		{
			if(DebugLevel >= LOG_ERROR) {
				new XPException(e).PrintStackTrace();
			}
			// Pauses 50 ms after a failure before returning false.
			XPThread.Sleep(50);
			m_LastError = "OKPmb.SendTo(" + strDest + ", len(arrbyteMessage) = " +
					arrbyteMessage.length + ") : Exception thrown while trying to proccess message!";
			if(DebugLevel >= LOG_ERROR) {
				XPSystem.Out.WriteLine(m_LastError);
			}
			return false;
		}
	}

	/*
	 * Gets literal string to register receiver
	 * cConfig - settings applied to the listener channel
	 * strAppName - scope application name
	 * strGroupName - scope group name
	 * strMessageType - scope message type, wildcards allowed
	 */
	public String GenCompName(IOKComponent cConfig, String strAppName, String strGroupName, String strMessageType)
	{
		int nChannelLen = strAppName.length() + strGroupName.length() + "*".length() + strMessageType.length() + 5;
		XPStringBuilder strbChannel = new XPStringBuilder(nChannelLen);
		strbChannel.Append("//");
		strbChannel.Append(strAppName);
		strbChannel.Append("@");
		strbChannel.Append(strGroupName);
		if(cConfig == null)
			strbChannel.Append("/*/");
		else
		{
			XPStringBuilder strbName = new XPStringBuilder(256);
			try
			{
				// A non-empty pmb:netname is used as is, and the hostname and option settings are
				// then ignored, for example "//app@grp/net/type".
				String sNetname = cConfig.getSettingValue("pmb:netname", "");
				if(!sNetname.equals("")){
					strbName.Append("/");
					strbName.Append(sNetname);
					strbName.Append("/");
				}else{
					sNetname = cConfig.getSettingValue("pmb:hostname", "*");
					boolean fZip = cConfig.getSettingValue("pmb:gzip", false);  
					boolean fCrypt = cConfig.getSettingValue("pmb:encrypt", false);
					int nPort = cConfig.getSettingValue("pmb:port", -1);
					int nTtl = cConfig.getSettingValue("pmb:ttl", -1);
					
					strbName.Append("/");
					strbName.Append(sNetname);
					// Options follow a "|" in the order port, ttl, zip, crypt, separated by ";".
					// For example, host "h" with port 5000 and gzip on gives
					// "//app@grp/h|port=5000;zip=1/type".
					if(fZip || fCrypt || nPort != -1 || nTtl != -1)
					{
						boolean fSemi = false;
						strbName.Append("|");
						if(nPort != -1)
						{
							strbName.Append("port=");
							strbName.Append(nPort);
							fSemi = true;
						}
						if(nTtl != -1)
						{
							if(fSemi)
								strbName.Append(";");
							strbName.Append("ttl=");
							strbName.Append(nTtl);
							fSemi = true;
						}
						if(fZip)
						{
							if(fSemi)
								strbName.Append(";");
							strbName.Append("zip=1");
							fSemi = true;
						}
						if(fCrypt)
						{
							if(fSemi)
								strbName.Append(";");
							strbName.Append("crypt=1");
						}
					}
					strbName.Append("/");
				}
				
				strbChannel.Append(strbName.toString());
			}
			catch (Exception exception)
			{
				strbChannel.Append("/*/");
			}
		}
		strbChannel.Append(strMessageType);
		return strbChannel.toString();
	}

	public String GenUniqName(String strPrefix)
	{
		// A random UUID after the prefix makes each generated name distinct, for example "pre/"
		// followed by the UUID text.
		return strPrefix + "/" + UUID.randomUUID();
	}

	/*
	 * if not there, creates this instance of naming service
	 */
	public IOKPmbNaming GetNamingService()
	{
		// Not synchronized itself; RegisterHandler and UnRegisterHandler reach it while holding
		// this instance's lock.
		if(s_NamingSvc == null)
			s_NamingSvc = new PmbNaming();
		
		// Polls m_fInitialized up to 300 times at 100 ms intervals, which waits at most about 30
		// seconds, and returns the service even if it never became initialized.
		int i = 300;
		
		while (!s_NamingSvc.m_fInitialized && i>0) {
			i--;
			XPThread.Sleep(100);
		}
		return s_NamingSvc;
	}

	public String GetErrorInfo()
	{
		return m_LastError;
	}

	public double getVersion() {
		return 1.0;
	}
}
