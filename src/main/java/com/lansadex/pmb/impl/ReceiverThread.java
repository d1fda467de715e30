package com.lansadex.pmb.impl;

import com.lansadex.openfoundation.util.IXPRunnable;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPThread;
import com.lansadex.openkernel.pmb.IOKPmbMessageListener;

class ReceiverThread implements IXPRunnable
{
	private XPThread _myThread = new XPThread(this);

	public ReceiverThread()
	{
		_myThread.SetName("PMB Message Receiver");
		_myThread.SetBackground(true);
	}

	public void Start()
	{
		_myThread.Start();
	}

	public void run()
	{
		while (true)
		{
			// A null result means nothing arrived, and the loop simply polls again.
			pmb_message message = PMB.GetAlloc(200);
			if (message != null)
			{
				// Errors are printed and the loop goes on, so one failed message does not stop receiving.
				try
				{
					String strChannel = message.GetDestinationName();
					Channel channel = new Channel(strChannel);
					ProcessMessage(channel.GetApplicationName(), channel.GetGroupName(), channel.GetUserSpecified(), message.GetMessage(), message.GetSenderName(), strChannel);
				}
				catch (Exception e)
				{
					new XPException(e).PrintStackTrace();
				}
			}
		}
	}

	private void ProcessMessage(String strApplicationName, String strGroupName, String strMessageType, byte[] arrbMessage, String strSrcName, String strDstName)
	{
		IOKPmbMessageListener handler = HandlerMap.LookupHandler(strApplicationName, strGroupName, strMessageType);
		if (handler != null)
		{
			PmbMessage message = new PmbMessage(strApplicationName, strGroupName, strMessageType, arrbMessage, strSrcName, strDstName);
			// Handlers run on this thread, one at a time; run() prints an exception thrown here.
			// Messages with no handler are dropped.
			handler.OnMessageReceived(message);
		}
		return;
	}
}
