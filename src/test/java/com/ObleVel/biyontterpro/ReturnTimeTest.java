/*
 * Checks the relative-time labels ReturnTime.ReturnStrTime gives for dates a set time before now,
 * under the US and Japanese default locales. It also checks that a date days old falls back to a
 * month/day pattern for that locale.
 */
package com.ObleVel.biyontterpro;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;

public class ReturnTimeTest {
	/**
	 * The default locale is taken when the test object is built and put back after each test,
	 * because both tests change the JVM-wide default.
	 */
	private final Locale saved = Locale.getDefault();

	@After
	public void restore() {
		Locale.setDefault(saved);
	}

	/**
	 * Subtracts from the current clock, so each label is checked for a date that many milliseconds
	 * in the past.
	 */
	private static String ago(long millis) {
		return ReturnTime.ReturnStrTime(new Date(System.currentTimeMillis() - millis));
	}

	@Test
	public void englishLabelsRoundSecondsUpAndFloorMinutesAndHours() {
		Locale.setDefault(Locale.US);
		assertEquals("Now", ago(1000));
		assertEquals("10 seconds ago or less", ago(7000));
		assertEquals("30 seconds ago", ago(25000));
		// 119000 ms is just under two minutes and gives "1 minute ago", so minutes are floored.
		// Seven seconds giving the 10-second label shows seconds round up.
		assertEquals("1 minute ago", ago(119000));
		assertEquals("5 minutes ago", ago(5 * 60000 + 500));
		assertEquals("1 hour ago", ago(3600000 + 1000));
		assertEquals("23 hours ago", ago(86400000 - 60000));
		Date old = new Date(System.currentTimeMillis() - 3L * 86400000);
		assertEquals(new SimpleDateFormat("MM'/'dd").format(old), ReturnTime.ReturnStrTime(old));
	}

	@Test
	public void japaneseLocaleGetsJapaneseLabels() {
		Locale.setDefault(Locale.JAPAN);
		assertEquals("10秒以内", ago(7000));
		assertEquals("30秒前", ago(25000));
		assertEquals("2分前", ago(150000));
		assertEquals("3時間前", ago(3 * 3600000 + 1000));
		Date old = new Date(System.currentTimeMillis() - 2L * 86400000);
		assertEquals(new SimpleDateFormat("MM'月'dd'日'").format(old), ReturnTime.ReturnStrTime(old));
	}
}
