// Stand-in for the maker's foundation library (com.lansadex.openfoundation), which is not served: only the members that PMB calls.
package com.lansadex.openfoundation.util;

public class XPEnvironment
{
	public static String GetEnvironmentVariable(String name)
	{
		return System.getenv(name);
	}
}
