package com.lansadex.pmb.impl;

import java.net.InetAddress;
import java.net.UnknownHostException;

//-----------------------------------------------------------------------------
//	PmbUtility
//	static helper class
//-----------------------------------------------------------------------------

public class PmbUtility {

	// returns defaultValue when str is not a valid integer
	static int parseInt(String str, int defaultValue)
	{
		// A null or non-numeric string also yields defaultValue.
		int value = defaultValue;

		try
		{
			value = Integer.parseInt(str);
		} catch (java.lang.NumberFormatException e) { }

		return value;
	}


	// return the port from the PT_PMB_PORT system property, 31313 by default
	static int GetEnvPort() {
		try
		{
			// A non-numeric property value falls back to 31313 instead of failing.
			return Integer.parseInt(System.getProperty("PT_PMB_PORT", Integer.toString(OKPmbConfig.DEFAULT_PORT)));
		} catch (java.lang.NumberFormatException ex)
		{
			return OKPmbConfig.DEFAULT_PORT;
		}
	}

	// Resolve(String Name) - names containing '@' are not resolved; returns null
	// for them and for unknown hosts
	static PmbIPAddress Resolve(String Name)
	{
		// Name must not be null.
		PmbIPAddress ret = null;

		// Verify not trying to address by a Role approach
		if (Name.indexOf('@') != -1)
		{
			return ret;
		}
		// Normal ways of resolving names to addresses
		try {
			// Literal addresses need no lookup; host names may block on DNS.
			ret = new PmbIPAddress(InetAddress.getByName(Name));
		} catch (UnknownHostException ex)
		{
			// do nothing
		}

		return ret;
	}

}
