/*
 * Configuration whose default port is the inherited UDPPort value.
 */
package com.lansadex.pmb.impl;

class sig_config extends OKPmbConfig
{
    public sig_config()
    {
        super();
    }
    public int GetDefaultPort()
    {
        return UDPPort;
    }
}
