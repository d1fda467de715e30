/*
 * Wraps the inherited socket for receiving: the constructor asks for a large receive buffer,
 * JoinGroup and LeaveGroup manage group membership, and Receive blocks for one datagram and
 * returns its bytes, length and sender.
 */
package com.lansadex.pmb.impl;

import com.lansadex.openkernel.exceptions.OKException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketTimeoutException;

public class PmbReceiveSocket extends PmbSocket
{
	private static final int MAX_BUF_PAGES = 128;

	public PmbReceiveSocket(int theport) throws IOException
	{
		super(theport);
		_socket.setReceiveBufferSize(MAX_BUF_PAGES*PAGE_SIZE);
		// If the operating system capped the request, sizes are retried upward from MIN_BUF_PAGES,
		// stopping at the first one refused.
		if (_socket.getReceiveBufferSize()<(MAX_BUF_PAGES*PAGE_SIZE))
		{
			//grow page by page until the socket refuses a larger buffer
			for(int i = MIN_BUF_PAGES;i < MAX_BUF_PAGES;i++)
			{
				_socket.setReceiveBufferSize(i*PAGE_SIZE);
				if (_socket.getReceiveBufferSize()<(i*PAGE_SIZE))
					return;
			}
        }
	}

	public void JoinGroup(PmbIPAddress pmbaddr) throws IOException
	{
		_socket.joinGroup(pmbaddr.GetAddress());
	}

	public void LeaveGroup(PmbIPAddress pmbaddr) throws IOException
	{
		_socket.leaveGroup(pmbaddr.GetAddress());
	}

	public PmbReceiveDatagram Receive()
	{
		try
		{
			PmbReceiveDatagram recvDP = new PmbReceiveDatagram(MAX_DATAGRAM);
			DatagramPacket dp = new DatagramPacket(recvDP._recvData, recvDP._recvData.length);
			_socket.receive(dp);
			recvDP._recvLen = dp.getLength();
			String sourceIP = dp.getAddress().toString();
			if (sourceIP.startsWith("/"))
				sourceIP = sourceIP.substring(1);
			recvDP._fromAddress = sourceIP + ":" + dp.getPort();
			return(recvDP);
		}
		catch(Exception ex)
		{
			// A timeout gets its own exception type, so a caller using setSoTimeout can tell an
			// idle wait from a real failure.
			if (ex instanceof SocketTimeoutException)
				throw new OKSocketTimeoutException(ex);
			throw new OKException(ex);
		}
	}

	public void setSoTimeout(int timeout) throws Exception 
	{
		_socket.setSoTimeout(timeout);
	}

}
