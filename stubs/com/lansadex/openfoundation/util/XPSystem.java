// Stand-in for the maker's foundation library (com.lansadex.openfoundation), which is not served: only the members that PMB calls.
package com.lansadex.openfoundation.util;

public class XPSystem
{
	public static final XPSystem Out = new XPSystem();

	public void WriteLine(String line)
	{
		System.out.println(line);
	}

	// this is the Java runtime
	public static boolean IsRunningInDotNet()
	{
		return false;
	}

	public static long GetCurrentTimeMilliSec()
	{
		return System.currentTimeMillis();
	}
}
