/*
 * Holds one listener registration: the listener, its parameter and a namesignature.
 */
package com.lansadex.pmb.impl;

import com.lansadex.openkernel.pmb.IOKPmbListener;

class _CBGroup
{
    public IOKPmbListener m_PmbL;
    public Object m_Parm;
    public namesignature m_ns;
    _CBGroup(IOKPmbListener D, Object o, namesignature ns)
    {
        m_PmbL = D;
        m_Parm = o;
        m_ns = ns;
    }
    /**
     * Compares listener and parameter by reference only, so m_ns does not affect the match.
     */
    public boolean Equals(_CBGroup o)
    {
        return o.m_PmbL == m_PmbL && o.m_Parm == m_Parm;
    }
}
