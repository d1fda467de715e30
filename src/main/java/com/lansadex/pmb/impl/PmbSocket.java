/*
 * Wraps a MulticastSocket with address reuse turned on and offers TTL, outgoing interface, send
 * and a bind that runs at most once. Subclasses use the socket and the page-size constants
 * directly.
 */
package com.lansadex.pmb.impl;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;

//-----------------------------------------------------------------------------
//	PmbSocket
//-----------------------------------------------------------------------------
public class PmbSocket {

	protected PmbSocket() throws IOException
	{
		_socket = new MulticastSocket();
        _socket.setReuseAddress(true);
    }

	public PmbSocket(int port) throws IOException {
		_socket = new MulticastSocket(port);
        _socket.setReuseAddress(true);
    }

	public void SetTTL(int ttl) throws IOException {
		_socket.setTimeToLive(ttl);
	}

    public int Send(byte[] buf, PmbIPAddress destIP, int destPort) throws IOException
	{
		DatagramPacket dp = new DatagramPacket(buf, buf.length, destIP.GetAddress(), destPort);
		_socket.send(dp);
		// The packet always covers the whole array, so the result is simply buf.length.
		return buf.length;
	}

	public void SetInterface(PmbIPAddress lif) throws Exception {
        _socket.setInterface(lif.GetAddress());
	}

    public void Bind(int port) throws Exception
    {
        if ( !_isBound )
        {
            try
            {
                // A socket opened by the port constructor is already bound, so isBound makes bind
                // a no-op in that case.
                _isBound = _socket.isBound();
                if ( !_isBound )
                {
                    // The flag is set before bind, and the catch below resets it, so a failed bind
                    // can be tried again.
                    _isBound = true;
                    _socket.bind(new InetSocketAddress(port));
                }
            }
            catch (Exception e)
            {
                _isBound = false;
                throw e;
            }
        }
    }

    //class fields

	protected final int MAX_DATAGRAM = 64*1024;
	protected static final int PAGE_SIZE = 4096;
	protected static final int MIN_BUF_PAGES = 2;

	// Multicast Socket for this instance of pmb
	protected MulticastSocket _socket;
    private boolean _isBound = false;
}
