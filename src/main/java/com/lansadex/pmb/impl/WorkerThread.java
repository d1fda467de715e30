/*
 * Periodically runs naming maintenance: after a 500 ms pause it sets the shared static
 * PmbNaming.m_Pmb to a new OKPmb, then calls Maintain on the given PmbNaming every 1736 ms.
 */
package com.lansadex.pmb.impl;

import com.lansadex.openfoundation.util.IXPRunnable;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPThread;

class WorkerThread implements IXPRunnable
{
    public static final int WORKER_PERIOD_MS = 1736; // Maintain period
    private PmbNaming m_Namer;
    public WorkerThread(PmbNaming Namer)
    {
        m_Namer = Namer;
    }
    public void run()
    {
        XPThread.Sleep(500);
        PmbNaming.m_Pmb = new OKPmb();
        while (true)
        {
            try
            {
                XPThread.Sleep(WORKER_PERIOD_MS);
                m_Namer.Maintain();
            }
            catch (Exception e)
            {
                // Any exception from the sleep or from Maintain is wrapped and printed, and the
                // loop goes on, so one failed pass does not stop later ones.
                XPException ex = new XPException(e);
                ex.PrintStackTrace();
            }
        }
    }
}
