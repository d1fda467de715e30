/*
 * Exercises OKPmb directly, below the application and group layer: listeners registered with a
 * parameter on composite names, sends over names with port, zip and crypt options, names built
 * from settings, unique names, and refusals that leave text in GetErrorInfo. The listener stores
 * each delivery as a message-and-parameter pair in a blocking queue, and Next waits up to the
 * given seconds for one, returning null if none came.
 */
package com.lansadex.pmb.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.lansadex.openkernel.config.IOKComponent;
import com.lansadex.openkernel.pmb.IOKPmbApplication;
import com.lansadex.openkernel.pmb.IOKPmbGroup;
import com.lansadex.openkernel.pmb.IOKPmbListener;
import com.lansadex.pmb.PmbService;

public class OKPmbTest
{
	private final OKPmb pmb = new OKPmb();
	private final LinkedBlockingQueue<Object[]> received = new LinkedBlockingQueue<Object[]>();
	/**
	 * The param given at registration comes back as the second element, which the tests compare.
	 */
	private final IOKPmbListener listener = (message, param) -> received.add(new Object[] { message, param });

	private static byte[] Bytes(String text)
	{
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private Object[] Next(int seconds) throws InterruptedException
	{
		return received.poll(seconds, TimeUnit.SECONDS);
	}

	@Test
	public void wildcardListenerHearsUntilUnregistered() throws Exception
	{
		// Machine "*" with a port option and message type "*"; the wildcard type catches the send
		// to type hello below.
		String name = "//Ok@g/*|port=31400/*";
		assertTrue(pmb.RegisterHandler(name, listener, "param"));
		assertTrue(pmb.SendTo("//Ok@g/*|port=31400/hello", Bytes("body")));
		Object[] got = Next(5);
		assertArrayEquals(Bytes("body"), ((PmbMessage)got[0]).GetMessage());
		assertEquals("//Ok@g/*|port=31400/hello", ((PmbMessage)got[0]).GetDestinationName());
		assertEquals("param", got[1]);
		assertTrue(pmb.UnRegisterHandler(name, listener, "param"));
		pmb.SendTo("//Ok@g/*|port=31400/hello", Bytes("body"));
		assertNull(Next(1));
	}

	@Test
	public void zippedEncryptedAndPortedNamesCarryTheSameBytes() throws Exception
	{
		// Each name has its own group and options; using the name as param tells which
		// registration heard the send, and the non-ASCII character in the payload must survive
		// zipping and encryption byte for byte.
		for (String name : new String[] { "//Ok@z/*|port=31401;zip=1/t", "//Ok@c/*|port=31401;crypt=1/t", "//Ok@p/*|port=31402/t", "//Ok@zc/*|port=31401;zip=1;crypt=1/t" })
		{
			assertTrue(pmb.RegisterHandler(name, listener, name));
			// The third argument picks the SendTo overload that takes a TTL.
			assertTrue(pmb.SendTo(name, Bytes("payload \u00fc " + name), 1));
			Object[] got = Next(5);
			assertEquals(name, got[1]);
			assertArrayEquals(Bytes("payload \u00fc " + name), ((PmbMessage)got[0]).GetMessage());
		}
	}

	/**
	 * Any string setting but pmb:netname answers hostname, every boolean answers flags, and an int
	 * answers its default when number is negative, else number for pmb:port and number + 1 for
	 * anything else; with 5 that gives port=5 and ttl=6 below.
	 */
	private static IOKComponent Config(String netname, String hostname, boolean flags, int number)
	{
		return new IOKComponent()
		{
			public String getSettingValue(String name, String defaultValue)
			{
				return name.equals("pmb:netname") ? netname : hostname;
			}

			public boolean getSettingValue(String name, boolean defaultValue)
			{
				return flags;
			}

			public int getSettingValue(String name, int defaultValue)
			{
				return number < 0 ? defaultValue : name.equals("pmb:port") ? number : number + 1;
			}
		};
	}

	@Test
	public void compositeNamesFollowTheSettings()
	{
		// No config leaves the machine as "*" with no options; a non-empty netname takes the
		// machine place and drops the options even with flags on.
		assertEquals("//App@grp/*/type", pmb.GenCompName(null, "App", "grp", "type"));
		assertEquals("//App@grp/net/type", pmb.GenCompName(Config("net", "host", true, 5), "App", "grp", "type"));
		assertEquals("//App@grp/host|port=5;ttl=6;zip=1;crypt=1/type", pmb.GenCompName(Config("", "host", true, 5), "App", "grp", "type"));
		// Default ints and false flags add no option suffix at all.
		assertEquals("//App@grp/host/type", pmb.GenCompName(Config("", "host", false, -1), "App", "grp", "type"));
	}

	@Test
	public void uniqueNamesDiffer()
	{
		String first = pmb.GenUniqName("//App@group/*");
		assertTrue(first.startsWith("//App@group/*/"));
		assertNotEquals(first, pmb.GenUniqName("//App@group/*"));
	}

	@Test
	public void mistakesAreRefused() throws Exception
	{
		assertFalse(pmb.RegisterHandler("no-slashes", listener, null));
		assertTrue(pmb.GetErrorInfo().contains("RegisterHandler(no-slashes)"));
		assertFalse(pmb.SendTo("no-slashes", Bytes("x")));
		assertTrue(pmb.GetErrorInfo().contains("SendTo(no-slashes"));
		// 60 * 1024 = 61440 bytes is refused as too large.
		assertFalse(pmb.SendTo("//Ok@big/*|port=31403/t", new byte[60 * 1024]));
		assertTrue(pmb.GetErrorInfo().contains("exceeds maximum"));

		assertTrue(pmb.RegisterHandler("//Ok@dup/*|port=31403/t", listener, "p"));
		assertFalse(pmb.RegisterHandler("//Ok@dup/*|port=31403/t", listener, "p"));
		// Unregistering an unknown name fails both on a port already in use and on one never used.
		assertFalse(pmb.UnRegisterHandler("//Ok@unknown/*|port=31403/t", listener, "p"));
		assertFalse(pmb.UnRegisterHandler("//Ok@unknown/*|port=31404/t", listener, "p"));
		assertTrue(pmb.GetErrorInfo().contains("Name not found"));

		// the 32 name slots are shared by the whole process, and the system lets a socket join only so many groups
		IOKPmbApplication app = new PmbService().createApplication("Full");
		ArrayList<IOKPmbGroup> groups = new ArrayList<IOKPmbGroup>();
		IOKPmbGroup group;
		// Join is called before the size check, so the loop ends at the first null or after 33
		// groups; in the second case group is not null and the assertNull below fails.
		while ((group = app.Join("g" + groups.size())) != null && groups.size() <= 32)
			groups.add(group);
		// each group that Join gave hears its messages
		IOKPmbGroup last = groups.get(groups.size() - 1);
		last.RegisterHandler("t", message -> received.add(new Object[] { message }));
		last.Send("t", Bytes("last"));
		assertArrayEquals(Bytes("last"), ((PmbMessage)Next(5)[0]).GetMessage());
		for (IOKPmbGroup joined : groups)
			joined.Leave();
		assertNull(group);
		// Join succeeds again once the groups are left, so Leave gives back what the loop used up.
		assertNotEquals(null, app.Join("again"));
		app.Leave("again");
	}
}
