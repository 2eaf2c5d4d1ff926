/*
 * Checks the local bracelet tables for steps, heart rate and sleep. Each service stores at most
 * one row per bracelet address and hour; the first value written is kept. Its not-uploaded query
 * returns only rows from the last seven days, up to the limit it is given. targetUploaded takes a
 * row's id and removes that row from later not-uploaded queries.
 */
package com.obdetra.health.data.db.service;

import static org.junit.Assert.assertEquals;

import com.obdetra.health.data.db.entity.HeartRate;
import com.obdetra.health.data.db.entity.Sleep;
import com.obdetra.health.data.db.entity.Sport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

/** The bracelet's local records: one row per bracelet and time, the last seven days not yet uploaded, marking uploaded. */
@RunWith(RobolectricTestRunner.class)
public class DBServicesTest {
	private static final String MAC = "C4:7C:8D:00:00:02";
	private static final long HOUR = 3600 * 1000L;

	/**
	 * Rounds the current time down to a whole hour before subtracting, so two calls give equal
	 * Dates. At 10:37, hoursAgo(1) is 09:00. Without the rounding, the repeated inserts would
	 * differ by milliseconds and would not count as the same hour, and the equals check below
	 * would fail.
	 */
	private static Date hoursAgo(int hours) {
		return new Date((System.currentTimeMillis() / HOUR - hours) * HOUR);
	}

	/**
	 * Clears all three tables before every test, so the exact row counts asserted below start from
	 * zero.
	 */
	@Before
	public void empty() {
		new SportDBService().clear();
		new HeartRateDBService().clear();
		new SleepDBService().clear();
	}

	@Test
	public void stepsAreKeptOncePerBraceletAndHourAndOnlyTheLastWeekWaitsForUpload() {
		SportDBService sports = new SportDBService();
		sports.addSport(MAC, hoursAgo(1), 500, 20000, 350);
		sports.addSport(MAC, hoursAgo(1), 900, 30000, 630);
		sports.addSport("C4:7C:8D:00:00:03", hoursAgo(1), 100, 4000, 70);
		sports.addSport(MAC, hoursAgo(2), 300, 12000, 210);
		sports.addSport(MAC, hoursAgo(8 * 24), 700, 28000, 490);
		List<Sport> waiting = sports.getSportNotUploaded(20);
		// The three rows are MAC at one hour ago with its first value, the other bracelet at the
		// same hour, and MAC two hours ago. The eight-day-old row is past the seven-day window.
		assertEquals(3, waiting.size());
		// The argument caps how many rows come back.
		assertEquals(2, sports.getSportNotUploaded(2).size());
		for (Sport s : waiting)
			if (s.getTime().equals(hoursAgo(1)) && s.getMacAddress().equals(MAC))
				assertEquals(500, s.getStep());
		// Marking one row uploaded leaves the other two waiting.
		sports.targetUploaded(waiting.get(0).getId());
		assertEquals(2, sports.getSportNotUploaded(20).size());
	}

	@Test
	public void heartRatesAndSleepFollowTheSameBookkeeping() {
		HeartRateDBService heart = new HeartRateDBService();
		heart.addHeartRate(MAC, hoursAgo(3), 72);
		heart.addHeartRate(MAC, hoursAgo(3), 90);
		heart.addHeartRate(MAC, hoursAgo(9 * 24), 60);
		List<HeartRate> rates = heart.getHearRateNotUploaded(50);
		// The second write for the same hour adds no row, and the nine-day-old value is outside
		// the window, so one row remains, holding the first value, 72.
		assertEquals(1, rates.size());
		assertEquals(72, rates.get(0).getNumber());
		heart.targetUploaded(rates.get(0).getId());
		assertEquals(0, heart.getHearRateNotUploaded(50).size());

		SleepDBService sleep = new SleepDBService();
		sleep.addSleep(MAC, hoursAgo(6), 1, 120);
		sleep.addSleep(MAC, hoursAgo(4), 2, 90);
		List<Sleep> stretches = sleep.getSleepNotUploaded(30);
		assertEquals(2, stretches.size());
		sleep.targetUploaded(stretches.get(1).getId());
		assertEquals(1, sleep.getSleepNotUploaded(30).size());
	}
}
