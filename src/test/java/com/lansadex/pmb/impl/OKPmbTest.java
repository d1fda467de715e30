package com.lansadex.pmb.impl;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OKPmbTest
{
	private final OKPmb pmb = new OKPmb();

	@Test
	public void uniqueNamesDiffer()
	{
		String first = pmb.GenUniqName("//App@group/*");
		assertTrue(first.startsWith("//App@group/*/"));
		assertNotEquals(first, pmb.GenUniqName("//App@group/*"));
	}
}
