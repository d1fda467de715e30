/*
 * An XPException subtype that adds no state of its own and can be created empty or around another
 * exception.
 */
package com.lansadex.pmb.impl;

import com.lansadex.openfoundation.util.XPException;

public class OKSocketTimeoutException extends XPException
{
    public OKSocketTimeoutException()
    {
        super();
    }

    public OKSocketTimeoutException(Exception e)
    {
        super(e);
    }
}
