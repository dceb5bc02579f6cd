/*
 * Drives FieldCheckActivity the way a user would. Each selector screen is opened from the check's
 * button with SafetyScreens.open, filled in, and its result handed back with SafetyScreens.back,
 * so the check sees what a real selector returns. The first test uploads the check and reads the
 * Exception row back from the Parse backend to compare each field. The second refuses a blank
 * description and then stores the check through OfflineDataManager when no network is active. The
 * third runs the check inside an inspection, where the exception comes back as the result intent's
 * "exception" extra, and the last checks that location updates are removed on destroy.
 */
package com.beldeno.android.ergonomics;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.beldeno.android.ergonomics.data.OfflineDataManager;
import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.model.SBNException;
import com.beldeno.android.ergonomics.model.SBNRecommendation;
import com.beldeno.android.ergonomics.model.sqlite.SBNSQLiteHelper;
import com.beldeno.android.ergonomics.model.sqlite.SQLiteRecommendationDataSource;
import com.beldeno.android.ergonomics.model.sqlite.SQLiteUserDataSource;
import com.beldeno.android.ergonomics.selectors.DescriptionSelector;
import com.beldeno.android.ergonomics.selectors.LocationSelector;
import com.beldeno.android.ergonomics.selectors.PhotoCaptureActivityOld;
import com.beldeno.android.ergonomics.selectors.PriorityTabularSelector;
import com.beldeno.android.ergonomics.selectors.RecommendationSelector;
import com.beldeno.android.ergonomics.selectors.UserSelector;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import static com.beldeno.android.ergonomics.SafetyScreens.back;
import static com.beldeno.android.ergonomics.SafetyScreens.open;
import static com.beldeno.android.ergonomics.SafetyScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A field check exception filled through its selectors, then uploaded to the backend
 * (stubs/parse-server, which must be running) and mailed, kept on the device, refused, or handed
 * back to an inspection.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldCheckActivityTest {

	/**
	 * Robolectric's application, shared by the local SQLite tables, LocalData and the system
	 * service shadows used below; it is reset for each test.
	 */
	private Application mApp;

	/**
	 * Runs before every test, so each test starts with a signed-up current user, a stored user
	 * name and both location permissions granted, before the activity asks for location updates.
	 */
	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		// the current user is the exception's first owner
		BackendUsers.signUp(mApp);
		// the user's name, as the login leaves it
		LocalData.setString(mApp, "4", "Ann Lee");
		shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/**
	 * Shared with MainActivityTest. It opens the description selector from the check, types the
	 * text, saves and returns the result. Any text is accepted here, including the blank one the
	 * refusal test uses.
	 */
	static void describe(FieldCheckActivity check, String desc) {
		// The click must come first, because open() takes the screen the check started for a
		// result and fails if none was started.
		check.findViewById(R.id.set_desc).performClick();
		DescriptionSelector description = open(check, DescriptionSelector.class);
		((EditText) description.findViewById(R.id.add_desc_txt)).setText(desc);
		// Saving is what finishes the selector; back() asserts that it is finishing before it
		// passes the result on.
		description.findViewById(R.id.save_btn).performClick();
		back(check, description);
	}

	/**
	 * Also shared with MainActivityTest. The location row for primary must already be in the local
	 * table, added through SafetyScreens.addLocalLocation, or chooseLocation finds no row to tap.
	 */
	static void locate(FieldCheckActivity check, String primary) {
		check.findViewById(R.id.photos).performClick();
		LocationSelector locations = open(check, LocationSelector.class);
		SafetyScreens.chooseLocation(locations, primary);
		back(check, locations);
	}

	@Test
	public void savedToTheBackendWithWhatItsSelectorsReturnAndMailed() throws Exception {
		// A random suffix keeps this run's location apart from rows that earlier runs left on the
		// shared backend.
		String primary = "Plant-" + UUID.randomUUID();
		ParseObject location = new ParseObject("Location");
		location.put("primary", primary);
		location.put("secondary", "Line 2");
		location.put("tertiary", "Press");
		// save() is the blocking Parse call, so the object id exists before it is copied into the
		// local table on the next line.
		location.save();
		SafetyScreens.addLocalLocation(mApp, location.getObjectId(), primary);
		ContentValues user = new ContentValues();
		user.put(SBNSQLiteHelper.COLUMN_OBJ_ID, "owner-" + UUID.randomUUID());
		user.put(SBNSQLiteHelper.COLUMN_FIRST_NAME, "Ann");
		user.put(SBNSQLiteHelper.COLUMN_LAST_NAME, "Lee");
		// Adds one owner row, so the user list below has a row at position 0 to click.
		new SQLiteUserDataSource(mApp).runUserInserts(Arrays.asList(user));

		FieldCheckActivity check = Robolectric.buildActivity(FieldCheckActivity.class).setup().get();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(36.8);
		fix.setLongitude(-119.7);
		shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

		String desc = "Frayed cord " + UUID.randomUUID();
		describe(check, desc);
		// The label keeps the first eight characters of the description and adds "...": "Frayed
		// cord ..." becomes "Frayed c...".
		assertEquals("Frayed c...", text(check, R.id.set_desc_label));
		locate(check, primary);
		// The location label joins the three levels with " / ".
		assertEquals(primary + " / Line 2 / Press", text(check, R.id.photos_label));

		check.findViewById(R.id.change_owner).performClick();
		UserSelector users = open(check, UserSelector.class);
		((ListView) users.findViewById(R.id.users)).performItemClick(null, 0, 0);
		back(check, users);
		assertEquals("Ann Lee", text(check, R.id.change_owner_label));

		check.findViewById(R.id.set_priority).performClick();
		PriorityTabularSelector priority = open(check, PriorityTabularSelector.class);
		// The second priority button; the saved row holds the string "2" for it.
		priority.findViewById(R.id.priority_2).performClick();
		back(check, priority);

		check.findViewById(R.id.add_photo).performClick();
		PhotoCaptureActivityOld camera = open(check, PhotoCaptureActivityOld.class);
		// Calls surfaceCreated by hand, since no surface comes up under Robolectric, and then
		// presses capture.
		SafetyScreens.takePicture(camera);
		back(check, camera);
		// Robolectric's camera hands over an empty picture, which the backend refuses
		FileOutputStream picture = new FileOutputStream((String) shadowOf(camera).getResultIntent().getSerializableExtra("pic"));
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
		picture.close();

		check.findViewById(R.id.save_btn).performClick();
		// waitFor polls until the latest dialog is showing with the success message.
		BackendUsers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
				return done.isShowing() && "Upload Successful!".equals(shadowOf(done).getMessage().toString());
			}
		});
		// Confirming the success dialog starts the mail; idling the main looper runs whatever that
		// click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// started() skips any other intents the check started and returns the ACTION_SEND intent.
		Intent mail = SafetyScreens.started(check, Intent.ACTION_SEND);
		EvaluationBackendTest.toMailApps(mail);
		// The mail's EXTRA_STREAM points to a file that exists on disk.
		assertTrue(new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());
		assertTrue(check.isFinishing());

		// The random description finds exactly this run's row.
		ParseObject saved = new ParseQuery<ParseObject>("Exception").whereEqualTo("description", desc).getFirst();
		assertEquals(location.getObjectId(), saved.getParseObject("location").getObjectId());
		// The creator is the signed-up current user, while the owner is stored by name from the
		// user list.
		assertEquals(ParseUser.getCurrentUser().getObjectId(), saved.getParseObject("creator").getObjectId());
		assertEquals("Ann Lee", saved.getString("ownerName"));
		assertEquals("2", saved.getString("priority"));
		assertEquals(36.8, saved.getDouble("lat"), 1e-9);
		assertEquals(-119.7, saved.getDouble("lon"), 1e-9);
		assertNotNull(saved.getParseFile("photo").getData());
		// After a successful upload nothing is left in the offline store.
		assertTrue(new OfflineDataManager(mApp).getExceptions().isEmpty());
	}

	@Test
	public void refusedWithoutDescriptionAndKeptOnTheDeviceWithoutNetwork() {
		// Only a local row is added, with no backend Location.
		SafetyScreens.addLocalLocation(mApp, "loc-" + UUID.randomUUID(), "Dock");
		FieldCheckActivity check = Robolectric.buildActivity(FieldCheckActivity.class).setup().get();
		locate(check, "Dock");
		// Three spaces count as no description; the check shows the desc_loc_required toast and
		// stays open.
		describe(check, "   ");
		check.findViewById(R.id.save_btn).performClick();
		assertEquals(mApp.getString(R.string.desc_loc_required), ShadowToast.getTextOfLatestToast());
		assertFalse(check.isFinishing());

		describe(check, "Spill by the dock door");
		// With no active network, the save goes to the offline store instead of the backend and
		// the check finishes.
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		check.findViewById(R.id.save_btn).performClick();
		assertTrue(check.isFinishing());
		List<SBNException> kept = new OfflineDataManager(mApp).getExceptions();
		assertEquals(1, kept.size());
		assertEquals("Spill by the dock door", kept.get(0).getDescription());
		// The kept location name comes from the three levels that addLocalLocation stored.
		assertEquals("Dock / Line 2 / Press", kept.get(0).getLocationName());
	}

	@Test
	public void inAnInspectionTheDescriptionOffersTheCategoryRecommendationsAndTheExceptionGoesBack() {
		ContentValues desk = recommendation("Desk height", "Raise the desk to elbow height", "Workstation");
		ContentValues chair = recommendation("Chair", "Adjust the chair", "Seating");
		new SQLiteRecommendationDataSource(mApp).runRecommendationInserts(Arrays.asList(chair, desk));
		Intent intent = new Intent(mApp, FieldCheckActivity.class).putExtra("partOfInspection", true)
				.putExtra("location", "Dock 4").putExtra("isHasRecommendations", true)
				.putExtra("recommendationCategories", new HashSet<String>(Arrays.asList("Workstation")));
		FieldCheckActivity check = Robolectric.buildActivity(FieldCheckActivity.class, intent).setup().get();

		check.findViewById(R.id.set_desc).performClick();
		DescriptionSelector description = open(check, DescriptionSelector.class);
		// The recommendation selector is started by the description selector, so that screen is
		// the caller passed to open and back.
		description.findViewById(R.id.recommendation_btn).performClick();
		RecommendationSelector recommendations = open(description, RecommendationSelector.class);
		ListView list = (ListView) recommendations.findViewById(R.id.recs);
		// One row, the Workstation entry; show_all widens the list to both inserted rows, 2.
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(recommendations).clickMenuItem(R.id.show_all);
		assertEquals(2, list.getAdapter().getCount());
		// The test does not assume a row order: if row 0 is "Desk height" it uses 0, otherwise 1.
		int deskRow = ((SBNRecommendation) list.getAdapter().getItem(0)).getTitle().equals("Desk height") ? 0 : 1;
		list.getAdapter().getView(deskRow, null, list).findViewById(R.id.select_btn).performClick();
		back(description, recommendations);
		description.findViewById(R.id.save_btn).performClick();
		back(check, description);

		check.findViewById(R.id.save_btn).performClick();
		assertTrue(check.isFinishing());
		// In an inspection the finished check returns its SBNException as the result intent's
		// "exception" extra.
		SBNException exception = (SBNException) shadowOf(check).getResultIntent().getSerializableExtra("exception");
		assertEquals("Raise the desk to elbow height", exception.getDescription());
		assertEquals("Dock 4", exception.getLocationName());
	}

	@Test
	public void theLocationUpdatesStopWhenTheScreenIsDestroyed() {
		LocationManager locations = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
		ActivityController<FieldCheckActivity> check = Robolectric.buildActivity(FieldCheckActivity.class).setup();
		assertEquals(1, shadowOf(locations).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
		check.pause().stop().destroy();
		assertTrue(shadowOf(locations).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
	}

	/**
	 * One row for the local recommendation table. Its random object id keeps repeated inserts
	 * distinct.
	 */
	private static ContentValues recommendation(String title, String text, String category) {
		ContentValues cv = new ContentValues();
		cv.put(SBNSQLiteHelper.COLUMN_OBJ_ID, "rec-" + UUID.randomUUID());
		cv.put(SBNSQLiteHelper.COLUMN_TITLE, title);
		cv.put(SBNSQLiteHelper.COLUMN_TEXT, text);
		cv.put(SBNSQLiteHelper.COLUMN_CATEGORY, category);
		return cv;
	}
}
