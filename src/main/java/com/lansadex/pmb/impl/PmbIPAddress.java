/*
 * Wraps an InetAddress built from an existing address, a host name or literal, or raw bytes; PMB
 * uses it to test for multicast and to compare addresses.
 */
package com.lansadex.pmb.impl;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class PmbIPAddress
{
	private InetAddress _addr;
		
	public PmbIPAddress(InetAddress addr)
	{
		_addr = addr;
	}
	
	public PmbIPAddress(String s_addr) throws  UnknownHostException
	{
	    _addr = InetAddress.getByName(s_addr);
	}
	
	public PmbIPAddress(byte[] byteaddr)  throws UnknownHostException
	{
	    _addr = InetAddress.getByAddress(byteaddr);
	}
	
	public String toString()
	{
		return _addr.toString();
	}
	
	public InetAddress GetAddress()
	{
		return _addr;
	}
	
	public boolean IsMulticastAddress()
	{
		return _addr.isMulticastAddress();		

	}
}
