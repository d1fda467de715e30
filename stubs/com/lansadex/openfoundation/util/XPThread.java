// Stand-in for the maker's foundation library (com.lansadex.openfoundation), which is not served: only the members that PMB calls.
package com.lansadex.openfoundation.util;

public class XPThread
{
	private Thread m_thread;

	public XPThread(IXPRunnable runnable)
	{
		m_thread = new Thread(runnable::run);
	}

	public void SetName(String name)
	{
		m_thread.setName(name);
	}

	public void SetBackground(boolean background)
	{
		m_thread.setDaemon(background);
	}

	public void Start()
	{
		m_thread.start();
	}

	public static void Sleep(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
