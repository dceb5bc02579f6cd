/*
 * Covers the dashboard. Its buttons and menu items start their screens; a draft count stored in
 * LocalData appears in the upload button and the upload prompt. One test keeps an exception
 * offline through FieldCheckActivity and lets the start-up prompt upload it; another syncs
 * locations and recommendations from the backend into the local tables. Logout is checked to clear
 * those tables, the offline store, the scheduled alarm and the current user. setUp points the
 * network check at the local backend through a system property before any dashboard is built.
 */
package com.beldeno.android.ergonomics;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.data.OfflineDataManager;
import com.beldeno.android.ergonomics.manager.RecommendationManager;
import com.beldeno.android.ergonomics.model.SBNException;
import com.beldeno.android.ergonomics.model.SBNLocation;
import com.beldeno.android.ergonomics.model.SBNLocationManager;
import com.beldeno.android.ergonomics.model.SBNRecommendation;
import com.beldeno.android.ergonomics.model.sqlite.SQLiteLocationDataSource;
import com.beldeno.android.ergonomics.pager.stretch.AtAGlanceActivity;
import com.beldeno.android.ergonomics.pager.stretch.StretchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard: buttons, upload prompt and menu (sync from cloud needs stubs/parse-server). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Robolectric's application, used for LocalData, system services and the backend sign-up.
	 */
	private Context mApp;

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		System.setProperty("ergonomics.networkCheckUrl", "http://localhost:1337/parse/functions/networkCheck");
	}

	/**
	 * Clicks the button and returns the class name of the next activity it started.
	 */
	private static String startedScreen(MainActivity main, int button) {
		main.findViewById(button).performClick();
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void buttonsAndMenuOpenTheirScreens() {
		// With a draft count of 2, the upload button reads "Upload Evaluations (2)" and the sync
		// prompt says 2 items.
		LocalData.setInt(mApp, "draftCount", 2);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Upload Evaluations (2)", ((Button) main.findViewById(R.id.sync_btn)).getText().toString());
		assertEquals(StretchActivity.class.getName(), startedScreen(main, R.id.manage_btn));
		assertEquals(AtAGlanceActivity.class.getName(), startedScreen(main, R.id.activate_btn));
		assertEquals(HelperActivity.class.getName(), startedScreen(main, R.id.help_btn));
		// Each click consumes its started intent, so every check here reads only its own button's
		// screen.
		assertEquals(ViewDraftsActivity.class.getName(), startedScreen(main, R.id.sync_btn));
		assertEquals(ViewCompletedListActivity.class.getName(), startedScreen(main, R.id.retrieve_btn));
		shadowOf(main).clickMenuItem(R.id.menu_about);
		assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.menu_sync_to_cloud);
		assertEquals("You have 2 items on this device which need to be uploaded to the server.  Would you like to upload now?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void anExceptionKeptOfflinePromptsTheUploadAtStartWhichSendsIt() throws Exception {
		BackendUsers.signUp(mApp);
		SafetyScreens.addLocalLocation(mApp, "loc-" + UUID.randomUUID(), "Dock");
		FieldCheckActivity check = Robolectric.buildActivity(FieldCheckActivity.class).setup().get();
		FieldCheckActivityTest.locate(check, "Dock");
		String desc = "Spill " + UUID.randomUUID();
		// Reuses the field-check helpers to build a valid check with a location and a random
		// description.
		FieldCheckActivityTest.describe(check, desc);
		ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With the network removed just for the save, the exception goes to the offline store. The
		// network info is restored straight after, so the dashboard upload can reach the backend.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		check.findViewById(R.id.save_btn).performClick();
		shadowOf(connectivity).setActiveNetworkInfo(network);

		Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You have no unsaved evaluations on this device which need to be uploaded to the server.",
				shadowOf(prompt).getMessage().toString());
		// The negative button of the start-up prompt is the one that starts the upload.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		final OfflineDataManager offline = new OfflineDataManager(mApp);
		// The test polls until the offline store is empty.
		BackendUsers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return offline.getExceptions().isEmpty();
			}
		});
		// Exactly one backend row carries the random description.
		assertEquals(1, new ParseQuery<ParseObject>("Exception").whereEqualTo("description", desc).count());
	}

	@Test
	public void syncFromCloudFillsTheLocationAndRecommendationTables() throws Exception {
		BackendUsers.signUp(mApp);
		String name = "loc-" + UUID.randomUUID();
		ParseObject location = new ParseObject("Location");
		location.put("primary", name);
		location.put("secondary", "Floor 2");
		// Only the active location should reach the local table; the inactive one is saved too, so
		// the test can check it is left out.
		location.put("active", true);
		ParseObject inactive = new ParseObject("Location");
		inactive.put("primary", name + "-closed");
		inactive.put("active", false);
		ParseObject recommendation = new ParseObject("Recommendation");
		// The title carries the random name so this run's recommendation can be found among
		// others.
		recommendation.put("recommendationTitle", "0 " + name);
		recommendation.put("recommendationText", "Raise the monitor");
		recommendation.put("recommendationCategory", "Monitor");
		ParseObject.saveAll(Arrays.asList(location, inactive, recommendation));

		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_sync_from_cloud);
		// Polls until LocalData holds a nonzero long under key "12", which this test treats as the
		// end of the sync.
		BackendUsers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return LocalData.getLong(main, "12") != 0;
			}
		});

		List<String> primaries = new ArrayList<String>();
		for (SBNLocation l : new SBNLocationManager(main).allLocations()) {
			// A level the backend did not set comes out as an empty string, so the active location
			// reads name|Floor 2| with nothing after the last bar.
			primaries.add(l.getPrimary() + "|" + l.getSecondary() + "|" + l.getTertiary());
		}
		assertTrue(primaries.contains(name + "|Floor 2|"));
		assertFalse(primaries.contains(name + "-closed||"));
		List<String> texts = new ArrayList<String>();
		for (SBNRecommendation r : new RecommendationManager(main).getRecommendations()) {
			texts.add(r.getTitle() + "|" + r.getText() + "|" + r.getCategory());
		}
		assertTrue(texts.contains("0 " + name + "|Raise the monitor|Monitor"));
	}

	@Test
	public void syncFromCloudWithoutNetworkOnlyWarns() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The network is removed after setup, just before the menu item is used.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf(main).clickMenuItem(R.id.menu_sync_from_cloud);
		assertEquals("In order to upload Exceptions you need to be on the wireless network.",
				ShadowToast.getTextOfLatestToast());
		// Key "12" stays 0, so no sync ran.
		assertEquals(0, LocalData.getLong(main, "12"));
	}

	@Test
	public void logoutEmptiesTheLocalDataAndReturnsToLogin() throws Exception {
		BackendUsers.signUp(mApp);
		// With a user logged in, LoginActivity starts the dashboard at once; that intent builds
		// the MainActivity, which schedules one alarm.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent dashboard = shadowOf(login).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, dashboard).setup().get();
		AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		ContentValues row = new ContentValues();
		// Raw column names, in place of SBNSQLiteHelper's constants, for one local location row.
		row.put("p_object_id", "L1");
		row.put("primary_loc", "Plant");
		row.put("secondary_loc", "");
		row.put("tertiary_loc", "");
		new SQLiteLocationDataSource(main).runLocationInserts(Arrays.asList(row));
		// An empty SBNException, so the offline store has one entry for the logout to clear.
		new OfflineDataManager(main).addException(new SBNException());

		shadowOf(main).clickMenuItem(R.id.menu_logout);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button confirms the logout; idling the main looper lets the posted work
		// finish before the checks.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, new SBNLocationManager(main).countLocations());
		assertEquals(0, new OfflineDataManager(main).getExceptions().size());
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		// Key "11" is true after logout.
		assertTrue(LocalData.getBoolean(main, "11"));
		assertNull(ParseUser.getCurrentUser());
		assertTrue(main.isFinishing());
		// The login screen is not finishing, while the dashboard is.
		assertFalse(login.isFinishing());
	}
}
