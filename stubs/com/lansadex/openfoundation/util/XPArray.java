// Stand-in for the maker's foundation library (com.lansadex.openfoundation), which is not served: only the members that PMB calls.
package com.lansadex.openfoundation.util;

public class XPArray
{
	public static void Copy(Object src, int srcIndex, Object dst, int dstIndex, int length)
	{
		System.arraycopy(src, srcIndex, dst, dstIndex, length);
	}
}
