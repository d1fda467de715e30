package com.lansadex.pmb.impl;

import com.lansadex.openfoundation.util.XPArray;
import com.lansadex.openfoundation.util.XPEncoding;
import com.lansadex.openfoundation.util.XPEnvironment;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openfoundation.util.XPThread;

/**
 * Process-wide singleton that routes all receiving through one UDP socket. It keeps up to
 * MAX_NUM_NAMES joined names in m_Name, with the namesignature for each at the same index in
 * m_NameSig. Sending goes through the static OKPmb instead.
 */
public class PMB
{
	 private static final int MAX_NUM_NAMES     = 32;
	 private namesignature[]  m_NameSig;
	 private String []        m_Name;
	 
     private PmbSendSocket _sendSocket;
     private PmbReceiveSocket _recvSocket;
     private int DefaultRecvTo = 0;
	 
	 private int              DebugLevel;
	 private int              UDPPort;
	 private int              ttl;
	 private String           DefaultName;

	 private final int LOG_FATAL = 0;
	private final int LOG_ERROR = 1;
	private final int LOG_WARN = 2;
	private final int LOG_INFO = 3;
	private final int LOG_DEBUG = 4;

	 /**
	  * The constructor catches every exception, so class loading succeeds even if socket creation
	  * fails.
	  */
	 private static PMB _singleton = new PMB();
	    
	 private static OKPmb _okpmb = new OKPmb();

	 
	 /**
	  * An absent variable yields defaultValue; only a present value is parsed.
	  */
	 private static int GetIntegerProperty(String propertyKey, int defaultValue)
	 {
		 int value = defaultValue;
		 String sValue = XPEnvironment.GetEnvironmentVariable(propertyKey);
		 if (sValue != null)
		 {
			 value = PmbUtility.parseInt(sValue, defaultValue);
		 }
		 return value;
	 }
	 
	 private static String GetStringProperty(String propertyKey, String defaultValue)
	 {
		 String sValue = XPEnvironment.GetEnvironmentVariable(propertyKey);
		 return (sValue != null) ? sValue : defaultValue;
	 }
	 
	 private PMB()
	 {
		 try
		 {
			 m_NameSig			= new namesignature[MAX_NUM_NAMES];
			 m_Name				= new String[MAX_NUM_NAMES];

			 //default network scope
			 ttl				= GetIntegerProperty("PT_PMB_SCOPE", 32);

			 DefaultName = GetStringProperty("PT_PMB_NAME", "");
			 
			 /////////////////////////////////////////////////////
			 //                                                 //
			 //  Create the UDP socket
			 							
			 UDPPort = GetIntegerProperty("PT_PMB_PORT", PmbUtility.GetEnvPort());
			 // This is read before the sockets are created, so the catch block below can honour it
			 // when socket setup throws.
			 DebugLevel			= GetIntegerProperty("PT_PMB_DEBUG", LOG_FATAL);		 // default is off			 

			 // On .NET no socket is created here. The receive socket is created lazily by
			 // _AddName, _RemoveName and _GetAlloc, and the send socket is never created.
			 if (!XPSystem.IsRunningInDotNet())
			 {
			     _recvSocket = new PmbReceiveSocket(UDPPort);
			     _sendSocket = new PmbSendSocket();
			     _sendSocket.SetTTL(ttl);
			 }

		 }
		 catch (Exception e)
		 {
			 if (DebugLevel >= LOG_ERROR) 
			 {
				 new XPException(e).PrintStackTrace();
			 }
			 XPThread.Sleep(50);
		 }
	 }
	  
	 public static void Commit(pmb_message message)
	 {
		 _okpmb.SendTo(message.GetDestinationName(), message.GetMessage());
	 }
	 	 
	 /**
	  * adds/joins name/group to receive messages from
	  *
	  * @param strName 		Address to receive messages from
	  * 
	  * @return 			true if the name is joined, false if it could not be added
	  */
	 public static boolean AddName(String strName)
	 {
		 return PMB._singleton._AddName(strName);
	 }
	 

	 /**
	  * adds/joins name/group to receive messages from
	  *
	  * @param strName 		Address to receive messages from
	  * 
	  * @return 			true if the name is joined, false if it could not be added
	  */
	 private boolean _AddName(String strName)
	 {
		 try
		 {
			 if (DebugLevel >= LOG_DEBUG) {
					XPSystem.Out.WriteLine("AddName(\"" + strName + "\") :> ...");
			 }
			 
			 // check if name is already in list
			 for (int i = 0 ; i < m_Name.length ; i++)
			 {
				 if (m_Name[i] != null && m_Name[i].equals(strName))
				 {
					 return true;	  // this is already signaled or a group member
				 }
			 }
			 
			 // find an empty slot for name
			 for (int i = 0 ; i < m_Name.length ; i++)
			 {
				 if (m_Name[i] == null)
				 {
					 namesignature ns = new namesignature(strName);
					 
					 // Join the group, unless another name has joined it on this socket already
					 PmbIPAddress pmbaddr = ns.MakeIP();
					 boolean joined = false;
					 for (int j = 0 ; j < m_NameSig.length ; j++)
					 {
						 joined |= m_NameSig[j] != null && m_NameSig[j].MakeIP().GetAddress().equals(pmbaddr.GetAddress());
					 }
					 if( pmbaddr.IsMulticastAddress() && !joined)
					 {
						 if(XPSystem.IsRunningInDotNet())
						 {
							 if(_recvSocket == null)
							 {
								_recvSocket = new PmbReceiveSocket(UDPPort);
							 }
						 }
						 else
						 {
							 _recvSocket.Bind(UDPPort);
						 }
						 _recvSocket.JoinGroup(pmbaddr);
					 }
					 // The slot is taken only once the group is joined, so a failed join leaves it free.
					 m_Name[i]	 = strName;
					 m_NameSig[i] = ns;
					 return true;
				 }
			 }
			 
			 // if the program reaches this point, there is no empty slots. That means all slots are full
			 if (DebugLevel >= LOG_DEBUG) {
					XPSystem.Out.WriteLine("WARNING: NOT JOINING GROUP " + strName + ". All " + m_Name.length + " PMB name slots are full.");
			 }
			 
			 return false;
		 }
		 catch (Exception ex)
		 {
			 if (DebugLevel >= LOG_ERROR) 
			 {
				new XPException(ex).PrintStackTrace();
			 }
			 XPThread.Sleep(50);
		 }
		 return false;
	 }
	 

	 /**
	  * removes/leaves name/group
	  *
	  * @param strName 		Address to stop receiving messages from
	  * 
	  * @return 			true if the name was found and removed, false otherwise
	  */
	 public static boolean RemoveName(String strName)
	 {		
		return PMB._singleton._RemoveName(strName);
	 }
	 

	/**
	  * removes/leaves name/group
	  *
	  * @param strName 		Address to stop receiving messages from
	  * 
	  * @return 			true if the name was found and removed, false otherwise
	  */
	 private boolean _RemoveName(String strName)
	 {
		 try
		 {
			 if (DebugLevel >= LOG_DEBUG) {
					XPSystem.Out.WriteLine("RemoveName(\"" + strName + "\") :> ...");
			 }
			 
			 // check if name is in list
			 for (int i = 0; i < m_Name.length; i++)
			 {
				 if (m_Name[i] != null && m_Name[i].equals(strName))
				 {
					 // if group Leave
					 if (DebugLevel >= LOG_DEBUG) {
						 XPSystem.Out.WriteLine("RemoveName(\"" + strName + "\") :> leaving multicast group " + m_NameSig[i].MakeIP());
					 }
					 
					 if(XPSystem.IsRunningInDotNet())
					 {
						 if(_recvSocket == null)
						 {
							 _recvSocket = new PmbReceiveSocket(UDPPort);
						 }
					 }
					 {
						 PmbIPAddress pmbaddr = m_NameSig[i].MakeIP();
						 _recvSocket.LeaveGroup(pmbaddr);
					 }
					 // Clearing the name frees the slot for _AddName; clearing the signature stops
					 // _GetAlloc matching the left name.
					 m_Name[i] = null;
					 m_NameSig[i] = null;
					 return true;	// return true
				 }
			 }	 
			 
			 /* the program won't reach here unless the name to remove is not in the list */
			 return false;	
		 }
		 catch (Exception ex)
		 {
			 if (DebugLevel >= LOG_ERROR) 
			 {
				 new XPException(ex).PrintStackTrace();
			 }
			 XPThread.Sleep(50);
		 }
		 return false;
	 }

	 
	 /**
	  * receives the next message addressed to one of the joined names
	  *
	  * @param nTimeoutMs 	Timeout in milliseconds, -1 to wait without limit
	  * 
	  * @return 			the received message, or null on timeout, corrupt message or error
	  */
	 public static pmb_message GetAlloc(int nTimeoutMs)
	 {
		 return PMB._singleton._GetAlloc(nTimeoutMs);
	 }
	 
	 /**
	  * receives the next message addressed to one of the joined names
	  *
	  * @param nTimeoutMs 	Timeout in milliseconds, -1 to wait without limit
	  * 
	  * @return 			the received message, or null on timeout, corrupt message or error
	  */
	 private pmb_message _GetAlloc(int nTimeoutMs)
	 {
		 byte[] recvData = null;
		 int recvLen = 0;
		 String fromAddress = null;
		 try
		 {
			 if(XPSystem.IsRunningInDotNet())
			 {
				 if(_recvSocket == null)
				 {
					 _recvSocket = new PmbReceiveSocket(UDPPort);
				 }
			 }
			 else
			 {
			     _recvSocket.Bind(UDPPort);
			 }
			 
			 if (DebugLevel >= LOG_DEBUG) {
					XPSystem.Out.WriteLine("GetAlloc(" + nTimeoutMs + ") :> ...");
			 }
	
			 // -1 means no deadline. For example, nTimeoutMs=500 at time T gives a deadline of
			 // T+500, and each pass waits only for the remainder.
			 long EndofWait = -1;
			 if (nTimeoutMs != -1) {
				 EndofWait = XPSystem.GetCurrentTimeMilliSec() + nTimeoutMs;
			 }

			
				 
				 // loop until we get a data for a group we're interested in
				 // (unless we timeout) or we run out of timeout
				 while (true) {
					 if (EndofWait != -1 && XPSystem.GetCurrentTimeMilliSec() >= EndofWait) {
						return null;
					 }

					 // The remainder is clamped to 0 when the deadline passes between the check
					 // above and this one.
					 int nEffTimeout = -1 ;
					 if (nTimeoutMs != -1) {
						 nEffTimeout = (int)(EndofWait - XPSystem.GetCurrentTimeMilliSec());
						 if (nEffTimeout < 0) {
							 nEffTimeout = 0;
						 }
					 }
					 
	
					 // Change UDP socket timeout, if necessary
					 if(DefaultRecvTo != nEffTimeout)
					 {
						 DefaultRecvTo = nEffTimeout;
					     _recvSocket.setSoTimeout(nEffTimeout);
					 }
					 
					 // receive UDP message, on timeout handled by catch block below
					 PmbReceiveDatagram recvDP = _recvSocket.Receive();
					 if (recvDP == null){
							return null;
					 }
					 
					 recvData = recvDP._recvData;
					 recvLen = recvDP._recvLen;
					 fromAddress = recvDP._fromAddress;
							
					 if (DebugLevel >= LOG_DEBUG)
					 {
						 XPSystem.Out.WriteLine("GetAlloc() :> Received message " + recvLen + " bytes long from " + fromAddress);
					 }
	
					 // A datagram needs at least 8 bytes and must start with '>' then byte 28.
					 // Anything else returns null instead of waiting for the next datagram.
					 if(recvLen < 8 || recvData[0] != (byte)'>' || recvData[1] != (byte)28){
						if (DebugLevel >= LOG_DEBUG)
						{
							XPSystem.Out.WriteLine("GetAlloc() :> Received corrupt message");
						}
						return null;
					 }
					 
	
					 
						// name length is an unsigned big-endian 16-bit value
						int numNameBytes = 256*(recvData[2] & 0xFF)+(recvData[3] & 0xFF);
						// The name length must be at least 1, and the name plus 6 framing bytes
						// must fit in recvLen. For example, numNameBytes=10 requires recvLen of at
						// least 16.
						if(numNameBytes < 1 || numNameBytes + 6 > recvLen || recvLen > recvData.length){
							if (DebugLevel >= LOG_DEBUG)
							{
								XPSystem.Out.WriteLine("GetAlloc() :> Received corrupt message");
							}
							return null;
						}
						// The name starts at offset 4, spans numNameBytes-1 bytes and ends at
						// index 2+numNameBytes, where a trailing zero byte is dropped. With
						// numNameBytes=5, indices 4..7 are copied, or 4..6 when index 7 is 0; the
						// body then starts at 11.
						int indexOfLastNameByte = 2+numNameBytes;
						int numValidNameBytes = numNameBytes-1;
						if(recvData[indexOfLastNameByte] == 0){
							numValidNameBytes--;
						}
						// This is reached only when numNameBytes is 1 and its single byte is zero.
						if(numValidNameBytes < 0){
							if (DebugLevel >= LOG_DEBUG)
							{
								XPSystem.Out.WriteLine("GetAlloc() :> Received corrupt message");
							}
							return null;
						}
						byte[] namebytes = new byte[numValidNameBytes];
						XPArray.Copy(recvData,4,namebytes,0,numValidNameBytes);
	
					 String DestAddress   	= XPEncoding.GetString(namebytes, null);
					 // Names are compared by signature Match, not string equality; the first
					 // matching slot wins.
					 namesignature DestSig       	= new namesignature(DestAddress);
		
					 // loop through signature list to find match
					 for (int i = 0 ; i < m_NameSig.length ; i++)
					 {
						 if (m_NameSig[i] != null && m_NameSig[i].Match(DestSig))
						 {
							 // The length is not negative thanks to the check above. For example,
							 // recvLen=30 and numNameBytes=10 give a 14-byte body.
							 byte[] Message = new byte [recvLen-(numNameBytes+6)];
		
							 // copy the message body that follows the header and name
							 XPArray.Copy(recvData,numNameBytes+6,Message,0,Message.length);
		
							 if (DebugLevel >= LOG_DEBUG)
							 {
								 XPSystem.Out.WriteLine("GetAlloc() :> Received matched message from " + fromAddress + " to " + DestAddress);
							 }
								  
							 return new pmb_message(Message, fromAddress, DestAddress);
						 }
					 }
					 // received message, but it was not one wanted
					 if (DebugLevel >= LOG_DEBUG)
					 {
						 XPSystem.Out.WriteLine("GetAlloc() :> Received unmatched message from " + fromAddress + " to " + DestAddress);
					 }
				 }
	
			 
			 
		 }
		 catch (OKSocketTimeoutException toe)
		 {
			 if (DebugLevel >= LOG_DEBUG) {
				 XPSystem.Out.WriteLine("GetAlloc() :> Timed out waiting for message");
			 }
			 return null;
		 }
		 catch (Exception e)
		 {
			 if (DebugLevel >= LOG_ERROR) {
				 new XPException(e).PrintStackTrace();
			 }
			 XPThread.Sleep(50);
		 }
		 return null;
	 }
}
