// Stand-in for the maker's foundation library (com.lansadex.openfoundation), which is not served: only the members that PMB calls.
package com.lansadex.openfoundation.util;

import java.util.ArrayList;

// Synchronized; an enumeration walks a snapshot, so the list may change meanwhile.
public class XPArrayList
{
	private ArrayList<Object> m_list = new ArrayList<Object>();

	public synchronized void Add(Object o)
	{
		m_list.add(o);
	}

	public synchronized void Remove(Object o)
	{
		m_list.remove(o);
	}

	public synchronized int GetSize()
	{
		return m_list.size();
	}

	public synchronized Object GetElement(int index)
	{
		return m_list.get(index);
	}

	public synchronized IXPEnumerator GetEnumerator()
	{
		return Enumerate(m_list.toArray());
	}

	// walks the given snapshot
	static IXPEnumerator Enumerate(final Object[] items)
	{
		return new IXPEnumerator()
		{
			private int m_index = -1;

			public boolean MoveNext()
			{
				return ++m_index < items.length;
			}

			public Object GetCurrent()
			{
				return items[m_index];
			}
		};
	}
}
