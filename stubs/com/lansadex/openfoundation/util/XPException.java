// Stand-in for the maker's foundation library (com.lansadex.openfoundation), which is not served: only the members that PMB calls.
package com.lansadex.openfoundation.util;

public class XPException extends RuntimeException
{
	public XPException()
	{
		super();
	}

	public XPException(Exception e)
	{
		super(e);
	}

	public void PrintStackTrace()
	{
		printStackTrace();
	}
}
