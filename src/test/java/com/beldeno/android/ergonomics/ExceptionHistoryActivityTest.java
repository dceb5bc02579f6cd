/*
 * Exercises the exception history screens against a running backend through the Parse SDK. Before
 * each test a user is signed up with BackendUsers, and the test writes exceptions with the SDK. It
 * then builds ExceptionHistoryActivity and polls until its list receives an adapter, because the
 * list is filled asynchronously. From a row it opens the details screen and checks the fields, the
 * action log dialog, the map intent, the photo viewer and the mailed report. Another test records
 * a status change through the action and status screens and polls the backend until it appears.
 * The last test covers a user who has no exceptions.
 */
package com.beldeno.android.ergonomics;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.model.SBNException;
import com.beldeno.android.ergonomics.selectors.StatusSelector;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import static com.beldeno.android.ergonomics.SafetyScreens.open;
import static com.beldeno.android.ergonomics.SafetyScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The exceptions the user created, listed from the backend (stubs/parse-server, which must be
 * running), and one of them in detail: its actions, its photo, its map and its report.
 */
@RunWith(RobolectricTestRunner.class)
public class ExceptionHistoryActivityTest {

	private Application mApp;

	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		// Signing up makes ParseUser.getCurrentUser the user whose objectId the exceptions are
		// given as owner.
		BackendUsers.signUp(mApp);
		// the user's name, as the login leaves it
		LocalData.setString(mApp, "4", "Ann Lee");
	}

	private ExceptionHistoryActivity history() throws Exception {
		final ExceptionHistoryActivity history = Robolectric.buildActivity(ExceptionHistoryActivity.class).setup().get();
		// The adapter is only set once the backend query has returned, so its presence signals
		// that the list is filled.
		BackendUsers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) history.findViewById(R.id.jobs)).getAdapter() != null;
			}
		});
		return history;
	}

	@Test
	public void listsTheUsersExceptionAndShowsItsActionsPhotoMapAndReport() throws Exception {
		// The location is saved first so it has an objectId for setLocationId. Its three names
		// appear joined with " / " in both the row and the details.
		ParseObject location = new ParseObject("Location");
		location.put("primary", "Plant");
		location.put("secondary", "Line 2");
		location.put("tertiary", "Press");
		location.save();
		File photo = new File(mApp.getCacheDir(), "leak.png");
		FileOutputStream out = new FileOutputStream(photo);
		// A 4x4 PNG written to the cache gives the details screen a real image file to load.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// A random suffix keeps the description distinct from exceptions left on the backend by
		// earlier runs.
		String desc = "Oil leak " + UUID.randomUUID();
		SBNException exception = new SBNException();
		exception.setDescription(desc);
		exception.setLocationId(location.getObjectId());
		exception.setOwnerId(ParseUser.getCurrentUser().getObjectId());
		exception.setOwnerName("Ann Lee");
		exception.setPriority("1");
		exception.setLat(36.8);
		exception.setLon(-119.7);
		exception.setPhotoPath(photo.getPath());
		// The returned objectId is used to add a history action to the same backend row.
		String id = exception.saveToParseForeground(mApp);
		ParseObject saved = ParseObject.createWithoutData("Exception", id);
		Map<String, Object> action = new HashMap<String, Object>();
		action.put("actionDate", new Date());
		action.put("userName", "Bo Ray");
		action.put("modifiedFields", Collections.singletonMap("status", "CLOSED"));
		// add appends the map to the "history" array. Its modifiedFields entry is what the action
		// dialog shows as "status=CLOSED".
		saved.add("history", action);
		saved.save();

		ExceptionHistoryActivity history = history();
		ListView list = (ListView) history.findViewById(R.id.jobs);
		assertEquals(1, list.getAdapter().getCount());
		// getView with a null convertView builds the row straight from the adapter, without
		// waiting for the ListView to lay out.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(desc, text(row, R.id.description));
		assertEquals("Plant / Line 2 / Press", text(row, R.id.location));

		list.performItemClick(row, 0, 0);
		ExceptionHistoryDetailsActivity details = open(history, ExceptionHistoryDetailsActivity.class);
		assertEquals(desc, text(details, R.id.description));
		assertEquals("Plant / Line 2 / Press", text(details, R.id.location));
		assertEquals("Ann Lee", text(details, R.id.owner));
		assertEquals("1", text(details, R.id.priority));

		details.findViewById(R.id.list_btn).performClick();
		ListView actions = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.exception_action_list);
		// Only the end is compared because each entry starts with the action's date.
		assertTrue(actions.getAdapter().getItem(0).toString().endsWith(" Bo Ray: status=CLOSED"));

		details.findViewById(R.id.gps_btn).performClick();
		Intent map = SafetyScreens.started(details, Intent.ACTION_VIEW);
		// The map intent's geo URI begins with the exception's latitude and longitude.
		assertTrue(map.getData().toString().startsWith("geo:36.8,-119.7"));

		details.findViewById(R.id.camera_btn).performClick();
		final ImageView viewer = (ImageView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// The photo is decoded in the background, so the test polls until the viewer has a
		// drawable.
		BackendUsers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return viewer.getDrawable() != null;
			}
		});

		details.findViewById(R.id.send_btn).performClick();
		final ExceptionHistoryDetailsActivity sender = details;
		final Intent[] mail = new Intent[1];
		// The report is prepared asynchronously, so the started intents are polled until an
		// ACTION_SEND one appears. The one-element array lets the anonymous Callable hand it out.
		BackendUsers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				mail[0] = SafetyScreens.started(sender, Intent.ACTION_SEND);
				return mail[0] != null;
			}
		});
		EvaluationBackendTest.toMailApps(mail[0]);
		// The mail's EXTRA_STREAM points at a report file that must exist on disk.
		assertTrue(new File(((Uri) mail[0].getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());
	}

	@Test
	public void createClosesTheExceptionOnTheBackendWithOneAction() throws Exception {
		SBNException exception = new SBNException();
		exception.setDescription("Worn belt " + UUID.randomUUID());
		exception.setOwnerId(ParseUser.getCurrentUser().getObjectId());
		final String id = exception.saveToParseForeground(mApp);
		ExceptionHistoryActivity history = history();
		ListView list = (ListView) history.findViewById(R.id.jobs);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ExceptionHistoryDetailsActivity details = open(history, ExceptionHistoryDetailsActivity.class);

		details.findViewById(R.id.create_btn).performClick();
		ExceptionActionActivity action = open(details, ExceptionActionActivity.class);
		// A new action starts from the status OPEN.
		assertEquals("OPEN", text(action, R.id.set_status_label));
		action.findViewById(R.id.set_status).performClick();
		StatusSelector status = open(action, StatusSelector.class);
		((Spinner) status.findViewById(R.id.spinner_status)).setSelection(1);
		status.findViewById(R.id.save_btn).performClick();
		// Returning the status screen's result updates the action screen before the action itself
		// is saved.
		SafetyScreens.back(action, status);
		action.findViewById(R.id.save_btn).performClick();
		SafetyScreens.back(details, action);
		assertEquals("CLOSED", text(details, R.id.status));

		final ParseObject row = ParseObject.createWithoutData("Exception", id);
		// The backend row is updated after the screen returns, so it is fetched repeatedly until
		// its status reads CLOSED.
		BackendUsers.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				row.fetch();
				return "CLOSED".equals(row.getString("status"));
			}
		});
		List<Map<String, Object>> actions = row.getList("history");
		// Exactly one action is recorded, carrying only the status change and the user name stored
		// under LocalData key "4".
		assertEquals(1, actions.size());
		assertEquals(Collections.singletonMap("status", "CLOSED"), actions.get(0).get("modifiedFields"));
		assertEquals("Ann Lee", actions.get(0).get("userName"));
	}

	@Test
	public void theNextUserWithoutExceptionsIsToldAndTheListCloses() throws Exception {
		SBNException exception = new SBNException();
		exception.setDescription("Loose rail " + UUID.randomUUID());
		exception.saveToParseForeground(mApp);
		assertEquals(1, ((ListView) history().findViewById(R.id.jobs)).getAdapter().getCount());

		// A second sign-up makes a user with no exceptions current. The list then shows a toast
		// and finishes itself.
		BackendUsers.signUp(mApp);
		ExceptionHistoryActivity history = history();
		assertEquals("You have no completed exceptions.", ShadowToast.getTextOfLatestToast());
		assertTrue(history.isFinishing());
	}
}
