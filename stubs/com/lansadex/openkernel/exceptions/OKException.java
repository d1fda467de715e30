// Stand-in for the maker's kernel library (com.lansadex.openkernel), which is not served: only the members that PMB calls.
package com.lansadex.openkernel.exceptions;

public class OKException extends RuntimeException
{
	public OKException(Exception e)
	{
		super(e);
	}
}
