/*
 * Holds one byte-string entry with its expiry time, TTL, removal flag and two counters.
 */
package com.lansadex.pmb.impl;

import com.lansadex.openfoundation.util.XPDateTime;

class Tuple
{
	public static final int ADVERTISEMENT_PERIOD_MS = 20000;
	/**
	 * 37 periods of 20000 ms gives 740000 ms.
	 */
	public static final int NAME_ENTRY_TTL_MS = ADVERTISEMENT_PERIOD_MS*37;
	public static final int MAX_SLOWDOWN = 32;

	public Tuple(byte[] str, XPDateTime timeExp, int ttl)
	{
		m_Str = str;
		m_TimeExp = timeExp;
		m_Remove = false;
		m_ttl = ttl;
		m_ExpSlowdown = 0;
		m_PassCount = 0;
	}

	public byte[] m_Str;
	public XPDateTime m_TimeExp;
	public boolean m_Remove;
	public int m_ttl;
	public long m_ExpSlowdown;
	public long m_PassCount;
}
