// Stand-in for the maker's foundation library (com.lansadex.openfoundation), which is not served: only the members that PMB calls.
package com.lansadex.openfoundation.util;

import java.nio.charset.Charset;

public class XPEncoding
{
	// a null encoding means UTF-8
	private static Charset Get(String enc)
	{
		return Charset.forName(enc == null ? "UTF-8" : enc);
	}

	public static String GetString(byte[] bytes, String enc)
	{
		return new String(bytes, Get(enc));
	}

	public static byte[] GetBytes(String s, String enc)
	{
		return s.getBytes(Get(enc));
	}
}
