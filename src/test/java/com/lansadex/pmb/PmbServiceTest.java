/*
 * Drives the public service end to end: an application joins a group, registers a handler per
 * message type and sends, and each test checks what reaches the handler. Handlers push into one
 * blocking queue and Next waits on it with a timeout, so a lost message shows up as null instead
 * of a hang.
 */
package com.lansadex.pmb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.lansadex.openkernel.pmb.IOKPmbApplication;
import com.lansadex.openkernel.pmb.IOKPmbGroup;
import com.lansadex.openkernel.pmb.IOKPmbMessage;

public class PmbServiceTest
{
	/**
	 * Thread-safe, so handlers can add from whatever thread delivers while the test thread waits
	 * in poll.
	 */
	private final LinkedBlockingQueue<IOKPmbMessage> received = new LinkedBlockingQueue<IOKPmbMessage>();

	private static byte[] Bytes(String text)
	{
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private IOKPmbMessage Next(int seconds) throws InterruptedException
	{
		// Returns null once the timeout passes; leftGroupHearsNothing relies on that with a
		// one-second wait.
		return received.poll(seconds, TimeUnit.SECONDS);
	}

	@Test
	public void joinRegisterAndSendReachTheHandler() throws Exception
	{
		PmbService service = new PmbService();
		service.init();
		IOKPmbApplication app = service.createApplication("Build");
		IOKPmbGroup group = app.Join("chat");
		group.RegisterHandler("text", received::add);
		group.Send("text", Bytes("hello"));
		IOKPmbMessage message = Next(5);
		// The message reports the application and group it was sent under, not just its bytes.
		assertArrayEquals(Bytes("hello"), message.GetMessage());
		assertEquals("text", message.GetMessageType());
		assertEquals("Build", message.GetApplication().GetApplicationName());
		assertEquals("chat", message.GetGroup().GetGroupName());

		// a handler that throws does not stop the messages after it
		group.RegisterHandler("fails", failing -> { received.add(failing); throw new IllegalStateException("handler fails"); });
		// The handler adds before it throws, so both sends land in the queue; had the throw
		// stopped delivery, the second Next would return null and GetMessage would throw.
		group.Send("fails", Bytes("first"));
		group.Send("fails", Bytes("second"));
		assertArrayEquals(Bytes("first"), Next(5).GetMessage());
		assertArrayEquals(Bytes("second"), Next(5).GetMessage());
	}

	@Test
	public void groupJoinedUnderAnAddressHearsThatName() throws Exception
	{
		IOKPmbApplication app = new PmbService().createApplication("Address");
		app.Join("g", "nowhere");
		app.RegisterHandler("g", "t", received::add);
		app.SendToMachine("g", "nowhere", "t", Bytes("to the name"));
		// Destination names read //application@group/address/type.
		assertEquals("//Address@g/nowhere/t", Next(5).GetDestinationName());
	}

	@Test
	public void sendToLocalhostAndToAnAddressArrive() throws Exception
	{
		IOKPmbGroup group = new PmbService().createApplication("Machine").Join("g");
		group.RegisterHandler("t", received::add);
		group.SendToMachine("localhost", "t", Bytes("multicast"));
		assertEquals("//Machine@g/localhost/t", Next(5).GetDestinationName());
		group.SendToMachine("127.0.0.1", "t", Bytes("unicast"));
		IOKPmbMessage message = Next(5);
		assertEquals("//Machine@g/127.0.0.1/t", message.GetDestinationName());
		// The source name begins with the sending address followed by a colon.
		assertTrue(message.GetSourceName().startsWith("127.0.0.1:"));
	}

	@Test
	public void leftGroupHearsNothing() throws Exception
	{
		IOKPmbGroup group = new PmbService().createApplication("Leaving").Join("g");
		group.RegisterHandler("t", received::add);
		group.Send("t", Bytes("before"));
		assertArrayEquals(Bytes("before"), Next(5).GetMessage());
		group.Leave();
		group.Send("t", Bytes("after"));
		group.SendToMachine("127.0.0.1", "t", Bytes("after"));
		assertNull(Next(1));
	}
}
