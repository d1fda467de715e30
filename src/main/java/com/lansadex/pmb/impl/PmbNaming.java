package com.lansadex.pmb.impl;

import java.util.Arrays;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPEncoding;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPThread;
import com.lansadex.openkernel.pmb.IOKPmbNaming;

/*
    Class Naming Service.
 
    Allows PMBEnabled applications to publish the names they've joined
    and discover other PMB addresses they can send messages to.

 */

public class PmbNaming implements IOKPmbNaming
{
	
	/**
	 * On the first call this registers the four naming handlers, requests names, and waits 500 ms
	 * for replies to fill m_vSeenNames. It waits up to 100 × 100 ms = 10 s for m_Pmb to be set.
	 * Later calls return only a snapshot of the keys.
	 */
	public String [] GetVisibleNames(String strFilter)
	{
		XPArrayList DynArray = new  XPArrayList();
		synchronized(m_vSeenNames)
		{
            if (!m_fSeenNames) {
                int cnt = 0;
                while (m_Pmb == null && cnt < 100) {
                    cnt++;
                    XPThread.Sleep(100);
                }
                
                m_Pmb.RegisterHandler(m_PublishName, new NamingHandler(this), "NAME_VISIBLE");	// someone publishing a name
                m_Pmb.RegisterHandler(m_RevokeName, new NamingHandler(this), "NAME_REVOKED");	// someone saying they revoked a name. this is for information only
                m_Pmb.RegisterHandler(m_CheckName, new NamingHandler(this), "NAME_CHECK"); 	// confirms our name is still alive and we can reset our refresh time
                m_Pmb.RegisterHandler(m_RequestNames, new NamingHandler(this), "NAME_RQ");
                
                m_Pmb.SendTo(m_RequestNames, XPEncoding.GetBytes("Requesting Naming Data for a new PMB instance..", "UTF-8"));
                
                // give a moment for the names to roll in; waiting lets go of the lock, so the
                // naming handlers can add them meanwhile
                m_fSeenNames = true;
                try {
                    m_vSeenNames.wait(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
	
			IXPEnumerator iterator = m_vSeenNames.GetKeys(); 
			while (iterator.MoveNext()) {
				DynArray.Add(iterator.GetCurrent());
			}
		}

		// convert to string array
		int count = DynArray.GetSize();
		String [] retArray = new String[count];
		for (int i = 0; i < count; i++)
		{
			retArray[i] = (String)DynArray.GetElement(i);
		}
		
		return retArray;
	}
	
	public boolean PublishName(String s)
	{
		synchronized(m_vRegNames)
		{
			// The four naming-service channels themselves are never registered. The TTL comes from
			// the name's signature, and is -1 if parsing the name throws.
			if (!m_PublishName.equals(s) && !m_RevokeName.equals(s) && !m_CheckName.equals(s) && !m_RequestNames.equals(s))
			{
				int ttl = -1;
				try {
					namesignature ns = new namesignature(s);
					ttl = ns.m_TTL;
				}
				catch (Exception ex) {}
				m_vRegNames.Add(new Tuple(XPEncoding.GetBytes(s, "UTF-8"), new XPDateTime(), ttl));
			}
		}
		return true;
	}
	
	/**
	 * Marks only the first match for removal and revokes it now when m_Pmb is set. Maintain
	 * revokes it again and drops it once the 20 s expiry passes.
	 */
	public boolean RecallName(String s)
	{
		byte[] b_s = XPEncoding.GetBytes(s, "UTF-8");
        synchronized(m_vRegNames)
		{
			IXPEnumerator iterator = m_vRegNames.GetEnumerator(); 
			while (iterator.MoveNext()) {
				Tuple tuple = (Tuple)iterator.GetCurrent();
				if (Arrays.equals(tuple.m_Str, b_s))
				{
					tuple.m_Remove = true;
					XPDateTime dt = new XPDateTime(); 
					tuple.m_TimeExp = new XPDateTime(dt.GetTimeInMilliSeconds() + Tuple.ADVERTISEMENT_PERIOD_MS);
                    if (m_Pmb != null) {
                        m_Pmb.SendTo(m_RevokeName, tuple.m_Str, tuple.m_ttl);
                    }
                    return true;
				}
			}
		}
		return false;
	}
	
	public void AddNameSeen(String s)
	{
		synchronized(m_vSeenNames)
		{
			m_vSeenNames.PutElement(s, new XPDateTime());			
		}
	}
	
	public void RemoveName(String s)
	{
		synchronized(m_vSeenNames)
		{
			if (m_vSeenNames.ContainsKey(s)) {
				m_vSeenNames.RemoveElement(s);
			}
		}
	}
	
	/**
	 * Only the pass counter is changed, so that the next expiry pass publishes. ExpSlowdown stays
	 * the same, so the publish interval keeps its length and only its phase moves.
	 */
	public void GetNames(String s)
	{
		synchronized(m_vRegNames)
		{		
			IXPEnumerator iterator = m_vRegNames.GetEnumerator(); 
			while (iterator.MoveNext()) {
				Tuple tuple = (Tuple)iterator.GetCurrent();
				if (tuple.m_ExpSlowdown < Naming_Exp_Ratio)
				{
					tuple.m_PassCount = tuple.m_ExpSlowdown;
				}
				else
				{
					tuple.m_PassCount = tuple.m_ExpSlowdown - 1;
				}
			}
		}
		return;
	}
	
	public void CheckName(String s)
	{
		byte[] b_s = XPEncoding.GetBytes(s, "UTF-8");
		synchronized(m_vRegNames)
		{		
			IXPEnumerator iterator = m_vRegNames.GetEnumerator(); 
			while (iterator.MoveNext()) {
				Tuple tuple = (Tuple)iterator.GetCurrent();
				if (Arrays.equals(tuple.m_Str, b_s))
				{
					if (tuple.m_ExpSlowdown < Naming_Exp_Ratio)
					{
						tuple.m_PassCount = tuple.m_ExpSlowdown;
					}
					else
					{
						tuple.m_PassCount = tuple.m_ExpSlowdown - 1;
					}
				}
			}
		}
		return;
	}
	
	/**
	 * Each expired name that is not being removed gets a new 20 s expiry. It is republished
	 * whenever PassCount is divisible by ExpSlowdown, and ExpSlowdown grows by one per expiry up
	 * to 32. At the cap, a name is republished once per 32 expiries, about 32 × 20 s = 640 s.
	 */
	public void Maintain()
	{
		XPDateTime dt = new XPDateTime(); 
		
		XPArrayList vRemoveTuples = new XPArrayList();
		
		synchronized(m_vRegNames)
		{					
			IXPEnumerator iterator = m_vRegNames.GetEnumerator(); 
			while (iterator.MoveNext()) {
				Tuple tuple = (Tuple)iterator.GetCurrent();
				if (tuple.m_TimeExp.GetTimeInMilliSeconds() < dt.GetTimeInMilliSeconds())
				{
					if (tuple.m_Remove) {
						vRemoveTuples.Add(tuple);
						m_Pmb.SendTo(m_RevokeName, tuple.m_Str, tuple.m_ttl);
					}
					else {
						tuple.m_TimeExp = new XPDateTime(dt.GetTimeInMilliSeconds() + Tuple.ADVERTISEMENT_PERIOD_MS);
						tuple.m_PassCount++;
						//	exponentially slow down publishing a name. reset the counter if a check for the name shows up
						if (tuple.m_ExpSlowdown < Naming_Exp_Ratio) {
							tuple.m_ExpSlowdown++;
						}
						if ((tuple.m_PassCount % tuple.m_ExpSlowdown) == 0)
						{
							m_Pmb.SendTo(m_PublishName, tuple.m_Str, tuple.m_ttl);
						}
					}
				}
			}
			
			// Removal waits until the enumeration above is finished, so the list is not modified
			// while it is being walked.
			iterator = vRemoveTuples.GetEnumerator(); 
			// drop the revoked names
			while (iterator.MoveNext()) {
				Tuple tuple = (Tuple)iterator.GetCurrent();
				m_vRegNames.Remove(tuple);
			}
		}
		
		// we're not sending a message now, so don't need m_vRegNames anymore
		
		XPDateTime now = new XPDateTime();
		long now_ms = now.GetTimeInMilliSeconds();
		XPArrayList vRemoveNames = new XPArrayList();
		
		// The m_vRegNames lock is released before this one is taken, so the two locks are never
		// held together here.
		synchronized(m_vSeenNames)
		{
			IXPEnumerator iterator = m_vSeenNames.GetKeys();
			while (iterator.MoveNext()) {
				String sName = (String)iterator.GetCurrent();
				// 740 s is longer than the roughly 640 s slowest republish interval, so a name
				// still published by its owner is seen again before it ages out.
				if ((now_ms - ((XPDateTime)m_vSeenNames.GetElement(sName)).GetTimeInMilliSeconds()) > Naming_Seen_Expiry_Ms)
				{
					vRemoveNames.Add(sName);
				}
			}
			
			iterator = vRemoveNames.GetEnumerator(); 
            while (iterator.MoveNext()) {
				if (m_vSeenNames.ContainsKey(iterator.GetCurrent()))
				{
					m_vSeenNames.RemoveElement(iterator.GetCurrent());
				}
			}
		}
		return;
	}
	
	// Constructor
	PmbNaming()
	{
		// Only the first instance starts the worker thread; m_fInitialized is checked and set
		// under the m_vSeenNames lock.
		synchronized(m_vSeenNames)
		{
			if (!m_fInitialized)
			{
				m_fInitialized = true;
				ms_workerThread = new XPThread(new WorkerThread(this));
				ms_workerThread.SetName("PMB Naming worker");
				ms_workerThread.SetBackground(true);
				ms_workerThread.Start();
			}
		}
	}
	
    /* constants */
    private final static int Naming_Exp_Ratio = 32;
    
    /**
     * Reserved channel names: PublishName refuses to register them, and GetVisibleNames registers
     * its handlers on them.
     */
    public static String	m_PublishName	= "//NS@N&D/*|port=31319/NAME_VISIBLE";
    public static String	m_RevokeName	= "//NS@N&D/*|port=31319/NAME_REVOKED";
    public static String	m_CheckName		= "//NS@N&D/*|port=31319/NAME_CHECK";
    public static String	m_RequestNames	= "//NS@N&D/*|port=31319/NAME_RQ";
    
    // age after which a seen name is dropped
    private final static long Naming_Seen_Expiry_Ms = 740*1000;

    /* static member variables */
    private static XPHashtable m_vSeenNames = new XPHashtable();       // seen names and when they were last seen
    private static XPArrayList m_vRegNames = new XPArrayList();        // list of Tuples
    private static boolean       m_fSeenNames = false;
    /**
     * GetVisibleNames waits up to 10 s for this to become non-null.
     */
    public static OKPmb m_Pmb;
    /**
     * Also read by PmbApplication.GetNamingService.
     */
    public static boolean		 m_fInitialized = false;

    private static XPThread ms_workerThread;
}
