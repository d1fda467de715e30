// Stand-in for the maker's foundation library (com.lansadex.openfoundation), which is not served: only the members that PMB calls.
package com.lansadex.openfoundation.util;

import java.nio.charset.StandardCharsets;

public class XPStringUtility
{
	public static byte[] GetBytes(String s)
	{
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
