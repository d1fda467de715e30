// Stand-in for the maker's foundation library (com.lansadex.openfoundation), which is not served: only the members that PMB calls.
package com.lansadex.openfoundation.util;

public class XPStringBuilder
{
	private StringBuilder m_sb;

	public XPStringBuilder(int capacity)
	{
		m_sb = new StringBuilder(capacity);
	}

	public void Append(String s)
	{
		m_sb.append(s);
	}

	public void Append(int i)
	{
		m_sb.append(i);
	}

	public String toString()
	{
		return m_sb.toString();
	}
}
