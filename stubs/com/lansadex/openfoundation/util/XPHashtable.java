// Stand-in for the maker's foundation library (com.lansadex.openfoundation), which is not served: only the members that PMB calls.
package com.lansadex.openfoundation.util;

import java.util.HashMap;

// Synchronized and keyed by equals/hashCode; GetKeys walks a snapshot.
public class XPHashtable
{
	private HashMap<Object, Object> m_map = new HashMap<Object, Object>();

	public synchronized Object GetElement(Object key)
	{
		return m_map.get(key);
	}

	public synchronized void PutElement(Object key, Object value)
	{
		m_map.put(key, value);
	}

	public synchronized void RemoveElement(Object key)
	{
		m_map.remove(key);
	}

	public synchronized boolean ContainsKey(Object key)
	{
		return m_map.containsKey(key);
	}

	public synchronized IXPEnumerator GetKeys()
	{
		return XPArrayList.Enumerate(m_map.keySet().toArray());
	}
}
