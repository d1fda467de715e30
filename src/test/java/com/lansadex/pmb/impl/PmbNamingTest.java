/*
 * Tests the naming service that OKPmb hands out: names reach GetVisibleNames after a Join or
 * PublishName and leave after RecallName. Its state is static and reached by reflection here, so
 * each test sees what the others left behind.
 */
package com.lansadex.pmb.impl;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.pmb.PmbService;

public class PmbNamingTest
{
	private final PmbNaming naming = (PmbNaming)new OKPmb().GetNamingService();

	/**
	 * Polls every 200 ms until the name's presence matches wanted, checking at least once; 25000
	 * ms allows about 125 checks.
	 */
	private boolean Visible(String name, boolean wanted, long ms) throws Exception
	{
		long end = System.currentTimeMillis() + ms;
		do
		{
			if (Arrays.asList(naming.GetVisibleNames("*")).contains(name) == wanted)
				return true;
			Thread.sleep(200);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	@Test
	public void joinedNameIsVisibleUntilRecalled() throws Exception
	{
		// Listing first means the polls below are not the first listing, which the next test shows
		// waits for replies.
		naming.GetVisibleNames("*");
		new PmbService().createApplication("Naming").Join("seen");
		assertTrue(Visible("//Naming@seen/*", true, 25000));
		naming.RecallName("//Naming@seen/*");
		assertTrue(Visible("//Naming@seen/*", false, 25000));
	}

	@Test
	public void firstListingHasTheRepliesThatArriveWhileItWaits() throws Exception
	{
		while (PmbNaming.m_Pmb == null)
			Thread.sleep(100);
		// as if no listing had been made yet
		Field seen = PmbNaming.class.getDeclaredField("m_fSeenNames");
		seen.setAccessible(true);
		seen.set(null, false);
		Thread lister = Thread.currentThread();
		new Thread(() -> {
			// Sends the reply on the publish channel once the lister thread enters a timed wait,
			// so the listing must pick up a reply that arrives while it waits.
			while (lister.getState() != Thread.State.TIMED_WAITING)
				Thread.onSpinWait();
			new OKPmb().SendTo(PmbNaming.m_PublishName, "//Naming@reply/*".getBytes(StandardCharsets.UTF_8));
		}).start();
		assertTrue(Arrays.asList(naming.GetVisibleNames("*")).contains("//Naming@reply/*"));
	}

	@Test
	public void requestAndCheckMakeTheNextPassPublish() throws Exception
	{
		String name = "//Naming@again/*";
		naming.GetVisibleNames("*");
		naming.PublishName(name);
		assertTrue(Visible(name, true, 25000));
		Field field = PmbNaming.class.getDeclaredField("m_vRegNames");
		field.setAccessible(true);
		IXPEnumerator tuples = ((XPArrayList)field.get(null)).GetEnumerator();
		Tuple tuple = null;
		while (tuples.MoveNext())
			if (Arrays.equals(((Tuple)tuples.GetCurrent()).m_Str, name.getBytes("UTF-8")))
				tuple = (Tuple)tuples.GetCurrent();
		for (String channel : new String[] { PmbNaming.m_RequestNames, PmbNaming.m_CheckName })
		{
			// at the slowest rate, just published: the next pass would not publish again
			tuple.m_ExpSlowdown = 32;
			// Then the name goes out on the channel, gets half a second for delivery, is dropped
			// from the visible list and has its m_TimeExp set to 0 ms before Maintain runs; it
			// must be visible again within 3 s for each channel.
			tuple.m_PassCount = 32;
			new OKPmb().SendTo(channel, name.getBytes("UTF-8"));
			Thread.sleep(500);
			naming.RemoveName(name);
			tuple.m_TimeExp = new XPDateTime(0);
			naming.Maintain();
			assertTrue(channel, Visible(name, true, 3000));
		}
	}
}
