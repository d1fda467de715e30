// Stand-in for the maker's foundation library (com.lansadex.openfoundation), which is not served: only the members that PMB calls.
package com.lansadex.openfoundation.util;

public class XPDateTime
{
	private long m_ms;

	public XPDateTime()
	{
		this(System.currentTimeMillis());
	}

	public XPDateTime(long ms)
	{
		m_ms = ms;
	}

	public long GetTimeInMilliSeconds()
	{
		return m_ms;
	}
}
