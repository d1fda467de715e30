/*
 * Runs the receiver on one named thread, marked as background, calling its Run method with 10000
 * in an endless loop once Start is called.
 */
package com.lansadex.pmb.impl;

import com.lansadex.openfoundation.util.IXPRunnable;
import com.lansadex.openfoundation.util.XPThread;

class WorkThread implements IXPRunnable
{
    private XPThread _myThread;
    private OKPmbReceiver m_rcvr;
    public WorkThread(OKPmbReceiver rcvr)
    {
        m_rcvr = rcvr;
        _myThread = new XPThread(this);
        _myThread.SetName("PMB Message Processor");
        _myThread.SetBackground(true);
    }
    public void Start()
    {
        _myThread.Start();
    }
    public void run()
    {
        // The loop has no exit condition; each call to Run gets 10000.
        while (true)
            m_rcvr.Run(10000);
    }
}
