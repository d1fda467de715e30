package com.lansadex.pmb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.lansadex.openkernel.pmb.IOKPmbApplication;
import com.lansadex.openkernel.pmb.IOKPmbGroup;
import com.lansadex.openkernel.pmb.IOKPmbMessage;

public class PmbServiceTest
{
	@Test
	public void joinRegisterAndSendReachTheHandler() throws Exception
	{
		PmbService service = new PmbService();
		service.init();
		IOKPmbApplication app = service.createApplication("Build");
		IOKPmbGroup group = app.Join("chat");
		LinkedBlockingQueue<IOKPmbMessage> received = new LinkedBlockingQueue<IOKPmbMessage>();
		group.RegisterHandler("text", received::add);
		group.Send("text", "hello".getBytes("UTF-8"));
		IOKPmbMessage message = received.poll(5, TimeUnit.SECONDS);
		assertArrayEquals("hello".getBytes("UTF-8"), message.GetMessage());
		assertEquals("text", message.GetMessageType());
		assertEquals("Build", message.GetApplication().GetApplicationName());
		assertEquals("chat", message.GetGroup().GetGroupName());
	}
}
