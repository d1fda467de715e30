/*
 * Holds one message's application name, group name, type, body bytes and optional source and
 * destination names, all fixed at construction and read back through getters. The four-argument
 * constructor leaves source and destination null. Application and group objects are not stored;
 * they are rebuilt from the stored names on each call.
 */
package com.lansadex.pmb.impl;

import com.lansadex.openkernel.pmb.IOKPmbApplication;
import com.lansadex.openkernel.pmb.IOKPmbGroup;
import com.lansadex.openkernel.pmb.IOKPmbMessage;

public class PmbMessage implements IOKPmbMessage
{
    public PmbMessage(String strApplicationName, String strGroupName, String strMessageType, byte[] arrbyteMessageBody)
    {
        m_strApplicationName = strApplicationName;

        m_strGroupName = strGroupName;

        m_strMessageType = strMessageType;

        m_arrbyteMessage = arrbyteMessageBody;

        m_SrcName = null;
        m_DstName = null;
     
    }
    
    public PmbMessage(String strApplicationName, String strGroupName, String strMessageType, byte[] arrbyteMessageBody, String strSrcName, String strDstName)
    {
        m_strApplicationName = strApplicationName;

        m_strGroupName = strGroupName;

        m_strMessageType = strMessageType;

        m_arrbyteMessage = arrbyteMessageBody;
        
        m_SrcName = strSrcName;
        
        m_DstName = strDstName;
    }

    public IOKPmbApplication GetApplication()
    {
        // Each call builds a new PmbApplication, so two calls return distinct objects carrying the
        // same name.
        return new PmbApplication(m_strApplicationName);
    }

    public IOKPmbGroup GetGroup()
    {
        PmbApplication app = new PmbApplication(m_strApplicationName);

        return new PmbGroup(m_strGroupName, app);
    }

    public String GetMessageType()
    {
        return m_strMessageType;
    }



    public byte[] GetMessage()
    {
        // The body array is stored and returned without copying, so changes made through it are
        // seen by every holder of this message.
        return m_arrbyteMessage;
    }
    
    public String GetDestinationName()
    { 
        return m_DstName;
    }
    public String GetSourceName()
    { 
        return m_SrcName;
    }
    
   private String m_strApplicationName;
   private String m_strGroupName;
   private String m_strMessageType;
   private String m_SrcName;
   private String m_DstName;

   private byte[] m_arrbyteMessage;
}
