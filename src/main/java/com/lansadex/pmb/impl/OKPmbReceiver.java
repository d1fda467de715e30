/*
 * Listens on one UDP port, keeps the handlers registered for names on that port, and hands each
 * received message to the handlers whose names match. Registrations are kept per parsed
 * namesignature, and each registration for a multicast address is counted so the socket joins the
 * group on the first one and leaves it after the last. The constructor opens the socket and starts
 * the worker threads, each handed this receiver. Run receives datagrams, checks the framing
 * written by OKPmb.SendTo, unzips and decrypts as the destination name requires, and calls the
 * matching listeners.
 */
package com.lansadex.pmb.impl;

import com.lansadex.openfoundation.security.IXPCrypto;
import com.lansadex.openfoundation.security.XPCrypto;
import com.lansadex.openfoundation.security.XPCryptoType;
import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.XPArray;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPEncoding;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openfoundation.util.XPThread;
import com.lansadex.openkernel.pmb.IOKPmbListener;
import com.lansadex.openkernel.util.PTGZip;

class OKPmbReceiver extends OKPmbConfig
{
	/**
	 * Each parsed name maps to the list of _CBGroup entries (listener, parameter, signature)
	 * registered for it; an empty list is removed on unregistration.
	 */
	private XPHashtable m_mapCallbacks;//XPHashtable<namesignature,XPArrayList<_CBGroup>> 
	/**
	 * Maps a multicast address string to a MyStupidInt count of current registrations on that
	 * address.
	 */
	private XPHashtable m_mapMulticast;

	private WorkThread m_workThreads[];

	/* Socket for receiving packet from server */
	private PmbReceiveSocket _recvSocket;

	public OKPmbReceiver(int Port) throws Exception
	{
		m_mapCallbacks = new XPHashtable();
		m_mapMulticast = new XPHashtable();

		if( !BNDInterface.equals("") ) {
			_recvSocket = new PmbReceiveSocket(Port);
		} else {
			_recvSocket = new PmbReceiveSocket(Port);
		}
		// A non-empty MCInterface selects the interface used for multicast group membership.
		if( !MCInterface.equals("") ) {
			_recvSocket.SetInterface(new PmbIPAddress(MCInterface));
		}

		// Starts NUM_WORKER_THREADS WorkThread objects, each given this receiver.
		m_workThreads = new WorkThread[NUM_WORKER_THREADS];
		for( int i = 0; i < NUM_WORKER_THREADS; i++ ) {
			m_workThreads[i] = new WorkThread( this);
			m_workThreads[i].Start();
		}
	}

	/*
	 *  Adds name, handler into name listener table
	 */
	public synchronized boolean RegisterHandler(String strName, IOKPmbListener handler, Object param)
	{
		if(DebugLevel >= LOG_DEBUG) {
			XPSystem.Out.WriteLine("OKPmbReceiver.RegisterHandler(" + strName + ") : ...");
		}
		namesignature ns;
		try {
			ns = new namesignature(strName);
		} catch (Exception ex) {
			if(DebugLevel >= LOG_ERROR) {
				new XPException(ex).PrintStackTrace();
			}
			return false;
		}

		// The list is found by namesignature key, so names that produce equal signatures share one
		// list.
		XPArrayList al = (XPArrayList)m_mapCallbacks.GetElement(ns);
		if(al == null) {
			if(DebugLevel >= LOG_DEBUG) {
				XPSystem.Out.WriteLine("OKPmbReceiver.RegisterHandler(" + strName + ") : Creating a new name entry...");
			}
			al = new XPArrayList();
			m_mapCallbacks.PutElement(ns, al);
		}

		// check for duplicate
		IXPEnumerator ie = al.GetEnumerator();
		// A listener with the same parameter and signature is rejected with false and is not added
		// a second time.
		_CBGroup newgrp = new _CBGroup(handler, param,ns);
		while(ie.MoveNext())
		{
			if(newgrp.Equals((_CBGroup)ie.GetCurrent()))
			{
				if(DebugLevel > LOG_ERROR) {
					XPSystem.Out.WriteLine("OKPmbReceiver.RegisterHandler(" + strName + ") : ERROR: attempt to register duplicate callback!");
				}
				return false;
			}
		}

		// insert new receiver
		if(DebugLevel >= LOG_DEBUG) {
			XPSystem.Out.WriteLine("OKPmbReceiver.RegisterHandler(" + strName + ") : Creating a new callback entry...");
		}
		al.Add(newgrp);

		// Only multicast addresses are reference-counted; for other addresses, adding the callback
		// completes the registration.
		PmbIPAddress pmbaddr = ns.MakeIP();
		if(pmbaddr.IsMulticastAddress())	{
			String strAddr = pmbaddr.toString();
			MyStupidInt iUsage = (MyStupidInt)m_mapMulticast.GetElement(strAddr);
			if(iUsage != null)
			{
				// multicast already being used, increment usage and return true
				int newUsage = iUsage.i + 1;
				// The count is updated by replacing the entry with a new MyStupidInt holding the
				// incremented value.
				m_mapMulticast.RemoveElement(strAddr);
				m_mapMulticast.PutElement(strAddr,new MyStupidInt(newUsage) );
				return true;
			}
			// join multicast group
			try {
				if(DebugLevel >= LOG_DEBUG) {
					XPSystem.Out.WriteLine("OKPmbReceiver.RegisterHandler(" + strName + ") : joining group " + pmbaddr.GetAddress().toString());
				}
				// The first registration on an address joins the group and records a count of 1.
				_recvSocket.JoinGroup(pmbaddr);
				m_mapMulticast.PutElement(strAddr, new MyStupidInt(1));
			} catch (Exception ex) {
				if(DebugLevel >= LOG_ERROR) {
					new XPException(ex).PrintStackTrace();
				}
				// When the join fails, the callback just added is taken out again so the list and
				// the group membership agree.
				al.Remove(newgrp);
				return false;
			}
		}

		return true;
	}

	/*
	 * Removes name, handler from name listener table
	 */
	public synchronized boolean UnRegisterHandler(String strName, IOKPmbListener handler, Object param)
	{
		if(DebugLevel >= LOG_DEBUG) {
			XPSystem.Out.WriteLine("OKPmbReceiver.UnRegisterHandler(" + strName + ") : ...");
		}
		namesignature ns;
		try {
			ns = new namesignature(strName);
		} catch (Exception ex) {
			if(DebugLevel >= LOG_ERROR) {
				new XPException(ex).PrintStackTrace();
			}
			return false;
		}

		// Unregistering needs the same name, listener and parameter as the matching registration.
		XPArrayList al = (XPArrayList)m_mapCallbacks.GetElement(ns);
		if(al == null) {
			if(DebugLevel >= LOG_ERROR) {
				XPSystem.Out.WriteLine("OKPmbReceiver.UnRegisterHandler(" + strName + ") : ERROR attempting to remove non-registered callback!");
			}
			return false;
		}

		// find registered group to remove
		IXPEnumerator ie = al.GetEnumerator();
		_CBGroup newgrp = new _CBGroup(handler, param,ns);
		while(ie.MoveNext())
		{
			if(newgrp.Equals((_CBGroup)ie.GetCurrent()))
			{
				if(DebugLevel >= LOG_DEBUG) {
					XPSystem.Out.WriteLine("OKPmbReceiver.UnRegisterHandler(" + strName + ") : Removing callback entry...");
				}
				// Removing inside the enumeration is followed only by returns, so the enumerator
				// is not advanced after the list has changed.
				al.Remove(ie.GetCurrent());
				// if arraylist is empty, remove from hashtable
				if(al.GetSize() == 0) {
					if(DebugLevel >= LOG_DEBUG) {
						XPSystem.Out.WriteLine("OKPmbReceiver.UnRegisterHandler(" + strName + ") : Removing name entry...");
					}
					m_mapCallbacks.RemoveElement(ns);
				}
				PmbIPAddress pmbaddr = ns.MakeIP();
				if(pmbaddr.IsMulticastAddress()) {
					String strAddr = pmbaddr.toString();

					// The count drops by one; above zero the entry is stored again and the group
					// stays joined, at zero the entry is dropped and the group is left.
					MyStupidInt iUsage = (MyStupidInt)m_mapMulticast.GetElement(strAddr);
					if(iUsage != null)
					{
						int newUsage = iUsage.i - 1;
						m_mapMulticast.RemoveElement(strAddr);
						if(newUsage > 0) {
							m_mapMulticast.PutElement(strAddr, new MyStupidInt(newUsage));
							return true;
						}

						try {
							if(DebugLevel >= LOG_DEBUG) {
								XPSystem.Out.WriteLine("OKPmbReceiver.UnRegisterHandler(" + strName + ") : leaving group " + pmbaddr.GetAddress().toString());
							}
							_recvSocket.LeaveGroup(pmbaddr);
						} catch (Exception ex) {
							if(DebugLevel >= LOG_ERROR) {
								new XPException(ex).PrintStackTrace(); 
							}
							return false;
						}
					} else {
						// The callback is already removed here, yet the call reports false when
						// the multicast address had no recorded count.
						return false;
					}

				}
				return true;
			}
		}
		return false;
	}

	/*
	 * period processing - this is where messages are received and callback is notified
	 */
	public void Run(int nTimeoutMs)
	{
		try {
			if(DebugLevel >= LOG_DEBUG) {
				XPSystem.Out.WriteLine("OKPmbReceiver.Run(" + nTimeoutMs + ") :> ...");
			}

			// A timeout of -1 means no deadline, so the loop ends only through a return or an
			// exception.
			long EndofWait = -1;
			if(nTimeoutMs != -1){
				EndofWait = XPSystem.GetCurrentTimeMilliSec() + nTimeoutMs;
			}

			while(EndofWait == -1 || XPSystem.GetCurrentTimeMilliSec() < EndofWait)
			{
				int nEffTimeout = -1;
				if(nTimeoutMs != -1) {
					// The socket timeout is the time left until the deadline, clamped to 0 once
					// the deadline has passed.
					nEffTimeout = (int)(EndofWait - XPSystem.GetCurrentTimeMilliSec());
					if(nEffTimeout < 0)	nEffTimeout = 0;
				}
				// setSoTimeout is called only when the wanted value differs from DefaultRecvTo,
				// the value recorded at the last change.
				if (DefaultRecvTo != nEffTimeout) {
					DefaultRecvTo = nEffTimeout;
					_recvSocket.setSoTimeout(nEffTimeout);
				}

				PmbReceiveDatagram recvDP = _recvSocket.Receive();
				// A null datagram ends this call without an error.
				if (recvDP == null) return;
				byte recvData[] = recvDP._recvData;
				int recvLen = recvDP._recvLen;
				// check for corrupt packet
				String fromAddress = recvDP._fromAddress;

				if(DebugLevel >= LOG_DEBUG) {
					XPSystem.Out.WriteLine("OKPmbReceiver.Run() :> Received message " + recvLen +" bytes long from " + fromAddress);
				}
				// Packets shorter than 8 bytes or not starting with the bytes '>' and 28 end the
				// call without dispatch.
				if(recvLen <8 || recvData[0] != '>' || recvData[1] != (byte)28) {
					if(DebugLevel >= LOG_DEBUG) {
						XPSystem.Out.WriteLine("OKPmbReceiver.Run() :> Received corrupt message");
					}
					return;
				}
				// name length is sent as two unsigned bytes
				int numNameBytes = 256 * (recvData[2] & 0xFF) + (recvData[3] & 0xFF);
				// Rejects a name length below 2 or one that, with the 6 framing bytes, runs past
				// the received length.
				if(numNameBytes < 2 || numNameBytes + 6 > recvLen || recvLen > recvData.length) {
					if(DebugLevel >= LOG_DEBUG) {
						XPSystem.Out.WriteLine("OKPmbReceiver.Run() :> Received corrupt message");
					}
					return;
				}
				// Index 2 + name length is the second-to-last byte of the name field. With a
				// 9-byte name the field is 10 bytes, that index holds the last character and 9
				// bytes are kept. With a 10-byte name the field is 12 bytes, that index holds the
				// terminator and 11 - 1 = 10 bytes are kept.
				int indexOfLastNameByte = 2 + numNameBytes;
				int numValidNameBytes = numNameBytes - 1;
				if(recvData[indexOfLastNameByte] == 0)
					numValidNameBytes--;

				byte namebytes[] = new byte[numValidNameBytes];
				XPArray.Copy(recvData, 4, namebytes, 0, numValidNameBytes);
				// The sender wrote the name bytes with XPStringUtility.GetBytes; here they are
				// decoded with a null encoding argument.
				String DestAddress = XPEncoding.GetString(namebytes, null);

				namesignature DestSig = new namesignature(DestAddress);

				// A message is dispatched only when its parsed destination is a key that was
				// registered on this receiver.
				XPArrayList al = (XPArrayList)m_mapCallbacks.GetElement(DestSig);
				if(al != null) {
					// The payload runs from name length + 6 to the received length, matching the
					// layout SendTo builds.
					byte Message[] = new byte[recvLen - (numNameBytes + 6)];
					XPArray.Copy(recvData, numNameBytes + 6, Message, 0, Message.length);

					if(DebugLevel >= LOG_DEBUG) {
						XPSystem.Out.WriteLine("OKPmbReceiver.Run() :> Received matched message from " + fromAddress + " to " + DestAddress);
					}
					IXPEnumerator ie = al.GetEnumerator();

					// Unzips before decrypting, the reverse of the sender's order.
					if( DestSig.m_Zip ) {
						Message = PTGZip.Unzip(Message);
					}
					if( DestSig.m_Crypt ) {
						IXPCrypto crypt = XPCrypto.GetInstance(XPCryptoType.AES_128);
						Message = XPStringUtility.GetBytes(crypt.Decrypt(XPEncoding.GetString(Message, "UTF-8"), OKPmbConfig.CryptoKey));
					}

					// One PmbMessage is built and passed to every matching listener.
					PmbMessage mesg = new PmbMessage(null, null, null,Message,fromAddress, DestAddress);

					while(ie.MoveNext())
					{	
						_CBGroup callgrp = (_CBGroup)ie.GetCurrent();
						// check to see if name matches wildcard for this callback
						if(DestSig.Match(callgrp.m_ns))
						{
							// message that message was received matches querying criteria
							// call user routine
							if(DebugLevel >= LOG_DEBUG) {
								XPSystem.Out.WriteLine("OKPmbReceiver.Run() for " + DestAddress + " : Invoking callback...");
							}
							callgrp.m_PmbL.OnMessageReceived(mesg, callgrp.m_Parm);
						}
					}
					// After dispatching one matched message the call returns; only unmatched
					// packets keep the loop waiting for more.
					return;
				}
				if(DebugLevel >= LOG_DEBUG) {
					XPSystem.Out.WriteLine("OKPmbReceiver.Run() :> Received unmatched message from " + fromAddress + " to " + DestAddress);
				}
			} // end wait loop
			return;
		} catch (OKSocketTimeoutException toe) {
			if(DebugLevel >= LOG_DEBUG) {
				XPSystem.Out.WriteLine("OKPmbReceiver.GetAlloc() :> Timed out waiting for message");
			}
			return;
		} catch (Exception e) {
			if(DebugLevel >= LOG_ERROR) {
				new XPException(e).PrintStackTrace();
			}
			XPThread.Sleep(50);
		}
	}
}
