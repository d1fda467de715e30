/*
 * Checks the parsing rules on their own: namesignature matching, options and derived group
 * address, Channel name parts, and HandlerMap lookup.
 */
package com.lansadex.pmb.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.lansadex.openkernel.pmb.IOKPmbMessageListener;

public class RulesTest
{
	@Test
	public void namesignatureMatchesOptionsAndAddresses() throws Exception
	{
		namesignature joined = new namesignature("//a@b/*");
		namesignature sent = new namesignature("//a@b/m/x");
		// "*" in the joined name matches the sent machine and type; a different machine or group
		// does not match.
		assertTrue(joined.Match(sent));
		assertTrue(sent.Match(new namesignature("//a@b/m/*")));
		assertFalse(sent.Match(new namesignature("//a@b/n/x")));
		assertFalse(sent.Match(new namesignature("//a@c/m/x")));

		namesignature options = new namesignature("//a@b/*|port=5;ttl=3;zip=1;crypt=1/x");
		assertEquals(5, options.GetPort());
		assertEquals(3, options.TTL());
		assertTrue(options.m_Zip && options.m_Crypt);
		// Options after | are parsed but do not stop a match with the plain name.
		assertTrue(options.Match(new namesignature("//a@b/*/x")));

		namesignature local = new namesignature("//a@b/localhost/x");
		assertEquals(0, local.TTL());
		String group = joined.MakeIP().GetAddress().getHostAddress();
		assertTrue(group.startsWith("239.192."));
		// Here the address follows application and group only: machine "*", type x or localhost
		// give the same one, group c another.
		assertEquals(group, new namesignature("//a@b/*/x").MakeIP().GetAddress().getHostAddress());
		assertEquals(group, local.MakeIP().GetAddress().getHostAddress());
		assertNotEquals(group, new namesignature("//a@c/*").MakeIP().GetAddress().getHostAddress());
	}

	@Test
	public void channelParsesAndBuildsNames()
	{
		Channel channel = new Channel("//A@G/M/U/V");
		assertEquals("A", channel.GetApplicationName());
		assertEquals("G", channel.GetGroupName());
		assertEquals("M", channel.GetMachineName());
		// Everything after the machine part, slashes included, is the user-specified part.
		assertEquals("U/V", channel.GetUserSpecified());
		assertEquals("//A@G/M/U", new Channel("A", "G", "M", "U").GetChannelName());
		assertEquals("//A@G/*", Channel.ReceiverChannel("A", "G"));
		// Two arguments put "*" as machine; a null user part leaves a trailing slash.
		assertEquals("//A@G/M/", Channel.ReceiverChannel("A", "G", "M", null));
	}

	@Test
	public void handlerMapNeedsAllThreeKeys()
	{
		IOKPmbMessageListener handler = message -> {};
		HandlerMap.RegisterHandler("HA", "HG", "HT", handler);
		assertSame(handler, HandlerMap.LookupHandler("HA", "HG", "HT"));
		// Lookup needs all three keys to match exactly; "*" is not a wildcard here.
		assertNull(HandlerMap.LookupHandler("HA", "HG", "*"));
		assertNull(HandlerMap.LookupHandler("HA", "other", "HT"));
		assertNull(HandlerMap.LookupHandler("other", "HG", "HT"));
	}
}
