/*
 * Robolectric tests for the alarm-driven user sync and for the boot receiver, run against a local
 * Parse server. Each sync test calls AlarmReceiver.onReceive directly and polls the shadow
 * application until a broadcast has been sent. It then checks that first broadcast's extras
 * together with LocalData key "12" and the users UserManager has stored. The network check address
 * comes from a system property set in setUp, and one test overrides it to make the check fail. The
 * boot test toggles LocalData key "11" and inspects the shadow AlarmManager.
 */
package com.beldeno.android.ergonomics.alarm;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.beldeno.android.ergonomics.BackendUsers;
import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.manager.UserManager;
import com.beldeno.android.ergonomics.model.SBNUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The background user sync: AlarmReceiver (needs stubs/parse-server) and AlarmAutoStart. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

	private Application mApp;

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		// Reset before every test, because System properties last for the whole JVM and
		// failedSpeedTestLeavesTheUsersForTheNextAlarm overrides this one; without the reset,
		// later tests would inherit its address.
		System.setProperty("ergonomics.networkCheckUrl", "http://localhost:1337/parse/functions/networkCheck");
	}

	/** Sends the alarm and waits for its NEW_REPORT broadcast. */
	private Intent alarm() throws Exception {
		// The receiver is called directly rather than fired through AlarmManager, so only its
		// onReceive path runs.
		new AlarmReceiver().onReceive(mApp, new Intent(mApp, AlarmReceiver.class));
		// The sync finishes off the test thread, so this polls until something has been broadcast;
		// only the first broadcast intent is checked and returned.
		BackendUsers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !shadowOf(mApp).getBroadcastIntents().isEmpty();
			}
		});
		Intent report = shadowOf(mApp).getBroadcastIntents().get(0);
		assertEquals("com.beldeno.android.inspect.alarm.NEW_REPORT", report.getAction());
		return report;
	}

	@Test
	public void alarmSyncFillsTheUserTable() throws Exception {
		BackendUsers.signUp(mApp);
		Intent report = alarm();
		assertTrue(report.hasExtra("runtime"));
		// Key "12" is non-zero only after a successful sync, in contrast with the zero checks in
		// the two failure tests.
		assertTrue(LocalData.getLong(mApp, "12") > 0);

		// the table holds the users the backend gives for the same query, with their names
		Set<String> expected = new HashSet<String>();
		// Runs the same user query, with userInfo included, straight against the backend; users
		// without a userInfo are left out of the expected set.
		for (ParseUser u : ParseUser.getQuery().include("userInfo").find()) {
			ParseObject info = u.getParseObject("userInfo");
			if (info != null) {
				expected.add(u.getObjectId() + " " + info.getString("firstName") + " " + info.getString("lastName"));
			}
		}
		Set<String> stored = new HashSet<String>();
		for (SBNUser u : new UserManager(mApp).getUsers()) {
			stored.add(u.getObjectId() + " " + u.getFirstName() + " " + u.getLastName());
		}
		// Rules out both sets being empty, which would make the equality below pass without any
		// sync.
		assertFalse(stored.isEmpty());
		assertEquals(expected, stored);
	}

	@Test
	public void noNetworkOnlyReportsTheError() throws Exception {
		// With no active network, the err extra is the whole outcome and key "12" stays at its
		// default of 0.
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("no network data", alarm().getStringExtra("err"));
		assertEquals(0, LocalData.getLong(mApp, "12"));
	}

	@Test
	public void failedSpeedTestLeavesTheUsersForTheNextAlarm() throws Exception {
		// Points the network check at another port, so the speed test fails while the broadcast
		// still carries a runtime and no users are stored.
		System.setProperty("ergonomics.networkCheckUrl", "http://localhost:1/parse/functions/networkCheck");
		assertTrue(alarm().hasExtra("runtime"));
		assertEquals(0, LocalData.getLong(mApp, "12"));
		assertTrue(new UserManager(mApp).getUsers().isEmpty());
	}

	@Test
	public void bootArmsTheAlarmUnlessPaused() {
		AlarmManager alarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
		Intent boot = new Intent("android.intent.action.BOOT_COMPLETED");
		// Key "11" set to true keeps the boot receiver from scheduling anything.
		LocalData.setBoolean(mApp, "11", true);
		new AlarmAutoStart().onReceive(mApp, boot);
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

		LocalData.setBoolean(mApp, "11", false);
		new AlarmAutoStart().onReceive(mApp, boot);
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		// With the key false, exactly one repeating alarm is scheduled, with a half-hour interval.
		assertEquals(AlarmManager.INTERVAL_HALF_HOUR, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());

		// cancelAlarm both removes the scheduled alarm and sets key "11" back to true, so a later
		// boot will not arm it again.
		new AlarmSetter().cancelAlarm(mApp);
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		assertTrue(LocalData.getBoolean(mApp, "11"));
	}
}
