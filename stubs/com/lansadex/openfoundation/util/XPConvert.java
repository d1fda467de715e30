// Stand-in for the maker's foundation library (com.lansadex.openfoundation), which is not served: only the members that PMB calls.
package com.lansadex.openfoundation.util;

public class XPConvert
{
	public static String ToString(int i)
	{
		return Integer.toString(i);
	}

	public static int ToInteger(String s)
	{
		return Integer.parseInt(s.trim());
	}
}
