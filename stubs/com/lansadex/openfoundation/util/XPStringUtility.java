// Stand-in for the maker's foundation library (com.lansadex.openfoundation), which is not served: only the members that PMB calls.
package com.lansadex.openfoundation.util;

public class XPStringUtility
{
	public static byte[] GetBytes(String s)
	{
		return XPEncoding.GetBytes(s, null);
	}
}
