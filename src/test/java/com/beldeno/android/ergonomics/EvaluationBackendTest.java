/*
 * Exercises saving ergonomic evaluations for a user created fresh on the backend for each test.
 * setUp signs that user up, logs out, and logs in again through LoginActivity's fields. It waits
 * for the login to start the dashboard, then opens the evaluation hub, leaving both in fields that
 * every test uses. Helpers control the shared state the screens see: network toggles the shadow
 * ConnectivityManager, pausedTasks holds AsyncTasks until the test runs them, and waitForDialog
 * polls the newest AlertDialog. saved queries the backend for this user's evaluations so results
 * can be checked there rather than only on screen.
 */
package com.beldeno.android.ergonomics;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldeno.android.ergonomics.adapters.SearchEvalsAdapter;
import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.callbacks.RequestCallback;
import com.beldeno.android.ergonomics.data.LocalEvalDraftsData;
import com.beldeno.android.ergonomics.model.SBNErgoEvaluation;
import com.beldeno.android.ergonomics.parse.EvaluationMassSaverTest;
import com.beldeno.android.ergonomics.util.EvaluationUtils;
import com.beldeno.android.ergonomics.reports.ReportsTest;
import com.beldeno.android.ergonomics.util.ScrapsTest;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Saving an evaluation to the backend (stubs/parse-server, started before the tests) as a user
 * made there: from the hub, offline into a draft that the drafts screen uploads, one draft
 * retried, and the completed list that downloads and opens the report.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EvaluationBackendTest {

	/**
	 * Dashboard built from the intent the login started; dashboard() clicks its buttons to open
	 * the other screens.
	 */
	private MainActivity mMain;
	/**
	 * Evaluation hub opened from the dashboard's create button; tests fill and save evaluations
	 * through it.
	 */
	private ErgoEvalActivity mHub;

	/** Logs in as a new backend user, then opens a new evaluation from the dashboard. */
	@Before
	public void setUp() throws Exception {
		// signUp leaves the new user logged in, so it is logged out next and the login screen
		// performs a real login with its name and password.
		String username = BackendUsers.signUp(RuntimeEnvironment.getApplication());
		ParseUser.logOut();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(username);
		((EditText) login.findViewById(R.id.password)).setText(BackendUsers.PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		// The login answers off the main thread, so the main looper is idled until it has started
		// its next screen.
		BackendUsers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(login).peekNextStartedActivity() != null;
			}
		});
		// getNextStartedActivity consumes the intent the wait above only peeked at.
		mMain = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		mMain.findViewById(R.id.create_btn).performClick();
		mHub = EvaluationScreensTest.opened(mMain, ErgoEvalActivity.class);
	}

	/** Opens a dashboard screen. */
	private <T extends android.app.Activity> T dashboard(int button, Class<T> screen) {
		mMain.findViewById(button).performClick();
		Intent started = shadowOf(mMain).getNextStartedActivity();
		// Checking the class before building the screen makes a wrong button fail here rather than
		// in a later cast or lookup.
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	private static void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (up) {
			shadowOf(cm).setDefaultNetworkActive(true);
			// A connected Wi-Fi NetworkInfo marks the device online; setting null below leaves it
			// with no active network.
			shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
					android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
					android.net.NetworkInfo.State.CONNECTED));
		} else {
			shadowOf(cm).setActiveNetworkInfo(null);
		}
	}

	private static void waitForDialog(final String title) throws Exception {
		BackendUsers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
				// isShowing excludes a dismissed earlier dialog with the same title;
				// String.valueOf turns a null title into "null", which never matches.
				return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
			}
		});
	}

	/** The screens' AsyncTasks, run on a background thread only when the test runs them. */
	private static PausedExecutorService pausedTasks() {
		PausedExecutorService background = new PausedExecutorService();
		// From here the screens' AsyncTasks queue on background until runAll, letting the test
		// check a screen between a task's start and its end.
		ShadowPausedAsyncTask.overrideExecutor(background);
		return background;
	}

	/** Taps the completed list's only row, once listed, and returns its report dialog. */
	private static AlertDialog report(final ListView list, final String row) throws Exception {
		BackendUsers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The list fills asynchronously, so the wait needs exactly one row whose text
				// starts with the given prefix.
				return list.getCount() == 1 && String.valueOf(list.getItemAtPosition(0)).startsWith(row);
			}
		});
		shadowOf(list).performItemClick(0);
		// Relies on the row click having shown a dialog, which becomes the latest one.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** A mail that keeps its type and attachment and is offered to mail apps only. */
	public static void toMailApps(Intent mail) {
		assertEquals("text/plain", mail.getType());
		assertEquals(Intent.ACTION_SENDTO, mail.getSelector().getAction());
		assertEquals("mailto:", mail.getSelector().getDataString());
		assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);
	}

	/** This user's evaluations on the backend, newest first. */
	private static List<ParseObject> saved() throws Exception {
		// Each setUp makes a new user, so filtering by evaluator sees only this test's saves;
		// descending createdAt puts the latest save at index 0.
		ParseQuery<ParseObject> q = new ParseQuery<ParseObject>("ErgonomicEvaluation");
		q.whereEqualTo("evaluator", ParseUser.getCurrentUser());
		q.addDescendingOrder("createdAt");
		return q.find();
	}

	@Test
	public void savedEvaluationLandsInTheBackendWithPhotosAndReport() throws Exception {
		// an older draft on the device must survive this save
		EvaluationScreensTest.fillAnswers(mHub, "Old Operator");
		// Stores "Old Operator" as draft 1 before the hub is refilled and saved.
		mHub.saveBackupDraftOfCurrent();
		EvaluationScreensTest.fillAnswers(mHub, "Jane Doe");
		mHub.findViewById(R.id.save_btn).performClick();
		waitForDialog("Report generated!");

		List<ParseObject> evals = saved();
		assertEquals(1, evals.size());
		ParseObject eval = evals.get(0);
		assertEquals("Jane Doe", eval.getString("operator"));
		// Equal lengths show the side photo was uploaded with the same byte count as the local
		// file.
		assertEquals(new File(LocalData.getString(mHub, "photo1path")).length(),
				eval.getParseFile("sideView").getData().length);
		assertTrue(eval.getParseFile("backView").getData().length > 0);
		File pdf = File.createTempFile("report", ".pdf");
		// The PDF bytes are written to a temporary file because ReportsTest.text reads from a
		// path.
		FileOutputStream out = new FileOutputStream(pdf);
		out.write(eval.getParseFile("pdf").getData());
		out.close();
		assertTrue(ReportsTest.text(pdf.getPath()).contains("Jane Doe"));
		// Draft count stays 1 with "Old Operator" in slot 1, so a successful save neither adds a
		// draft nor overwrites the older one.
		assertEquals(1, LocalData.getInt(mHub, "draftCount", 0));
		assertEquals("Old Operator", LocalEvalDraftsData.getString(mHub, 1, "operatorName", ""));

		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		EvaluationScreensTest.idle();
		Intent mail = SafetyScreens.started(mHub, Intent.ACTION_SEND);
		toMailApps(mail);
		assertTrue(new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());
	}

	@Test
	public void aPhotoThatCannotBeUploadedFailsTheSave() throws Exception {
		EvaluationScreensTest.fillAnswers(mHub, "Jane Doe");
		// the side photo is gone from the device, so its upload is refused
		assertTrue(new File(LocalData.getString(mHub, "photo1path")).delete());
		mHub.findViewById(R.id.save_btn).performClick();
		waitForDialog("Could not save report to cloud!");
		assertTrue(saved().isEmpty());
		// The failed save leaves exactly one draft behind.
		assertEquals(1, LocalData.getInt(mHub, "draftCount", 0));
	}

	@Test
	public void anEvaluationWithALocationCommentIsSavedAsANewRecord() throws Exception {
		EvaluationScreensTest.fillAnswers(mHub, "Jane Doe");
		// Copies the hub's answers into a new evaluation and saves it directly, without the hub's
		// save button.
		SBNErgoEvaluation evaluation = EvaluationUtils.populateFields(mHub, new SBNErgoEvaluation());
		evaluation.setLocationComment("By the window");
		// 0 means pending, 1 success, 2 error; an AtomicInteger lets the callback's thread and the
		// test's thread share the value.
		final AtomicInteger result = new AtomicInteger();
		evaluation.saveToParse(mHub, new RequestCallback() {
			public void success() {
				result.set(1);
			}

			public void error() {
				result.set(2);
			}
		});
		BackendUsers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return result.get() != 0;
			}
		});
		assertEquals(1, result.get());
		assertEquals("Jane Doe", saved().get(0).getString("operator"));
	}

	@Test
	public void offlineSaveLeavesADraftThatUploadingClears() throws Exception {
		EvaluationScreensTest.fillAnswers(mHub, "Jane Doe");
		network(false);
		mHub.findViewById(R.id.save_btn).performClick();
		waitForDialog("Could not save report to cloud!");
		// With no active network the save fails and becomes draft 1.
		assertEquals(1, LocalData.getInt(mHub, "draftCount", 0));

		network(true);
		final ViewDraftsActivity drafts = dashboard(R.id.sync_btn, ViewDraftsActivity.class);
		ListView list = (ListView) drafts.findViewById(android.R.id.list);
		assertEquals(1, list.getCount());
		// Draft rows start with the operator name followed by " - ".
		assertTrue(String.valueOf(list.getItemAtPosition(0)).startsWith("Jane Doe - "));
		drafts.findViewById(R.id.upload_all_btn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitForDialog("Report generated!");

		// After a successful upload no drafts remain.
		assertEquals(0, LocalData.getInt(drafts, "draftCount", 0));
		assertEquals("Jane Doe", saved().get(0).getString("operator"));
	}

	@Test
	public void uploadingAllThatFailsKeepsEachDraftOnce() throws Exception {
		// a draft whose side photo does not decode, so its report fails, for a user whose session
		// the backend has ended, so its saves fail
		String operator = EvaluationMassSaverTest.writeDraft(mMain, 1);
		File damaged = File.createTempFile("img", ".jpg");
		FileOutputStream out = new FileOutputStream(damaged);
		out.write("not a picture".getBytes("US-ASCII"));
		out.close();
		// Only draft 1's photo path is replaced with the bytes "not a picture", so only its report
		// fails.
		LocalEvalDraftsData.setString(mMain, 1, "photo1path", damaged.getPath());
		ScrapsTest.endSession();
		ViewDraftsActivity drafts = dashboard(R.id.sync_btn, ViewDraftsActivity.class);
		drafts.findViewById(R.id.upload_all_btn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitForDialog("Couldn't save a report to the cloud!");

		// After the failure, draft 1 is kept once: the count is still 1 and the operator
		// unchanged.
		assertEquals(1, LocalData.getInt(drafts, "draftCount", 0));
		assertEquals(operator, LocalEvalDraftsData.getString(drafts, 1, "operatorName", ""));
	}

	@Test
	public void retryingOneDraftUploadsThatDraftOnly() throws Exception {
		ViewDraftsActivity drafts = twoDrafts();
		ListView list = (ListView) drafts.findViewById(android.R.id.list);
		// Row 0 is First Operator, the draft the retry should upload.
		shadowOf(list).performItemClick(0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForDialog("Report generated!");

		assertEquals("First Operator", saved().get(0).getString("operator"));
		assertEquals(1, LocalData.getInt(drafts, "draftCount", 0));
		// The remaining draft, Second Operator, moves from slot 2 to slot 1.
		assertEquals("Second Operator", LocalEvalDraftsData.getString(drafts, 1, "operatorName", ""));
		// the list keeps one row per draft
		assertEquals(1, list.getCount());
		assertTrue(String.valueOf(list.getItemAtPosition(0)).startsWith("Second Operator - "));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		EvaluationScreensTest.idle();
		toMailApps(SafetyScreens.started(drafts, Intent.ACTION_SEND));
	}

	/** Two offline drafts, First and Second Operator, listed on the drafts screen. */
	private ViewDraftsActivity twoDrafts() throws Exception {
		network(false);
		// Both drafts are saved while offline and the network is restored before the drafts screen
		// opens.
		EvaluationScreensTest.fillAnswers(mHub, "First Operator");
		mHub.saveBackupDraftOfCurrent();
		EvaluationScreensTest.fillAnswers(mHub, "Second Operator");
		mHub.saveBackupDraftOfCurrent();
		network(true);
		return dashboard(R.id.sync_btn, ViewDraftsActivity.class);
	}

	@Test
	public void aFilteredDraftListRetriesTheDraftItShows() throws Exception {
		ViewDraftsActivity drafts = twoDrafts();
		final ListView list = (ListView) drafts.findViewById(android.R.id.list);
		((SearchEvalsAdapter) list.getAdapter()).getFilter().filter("Second");
		BackendUsers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 1;
			}
		});
		// Row 0 of the filtered list is draft 2, so uploading Second Operator shows the click
		// follows the shown row, not the draft slot.
		shadowOf(list).performItemClick(0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForDialog("Report generated!");

		assertEquals("Second Operator", saved().get(0).getString("operator"));
		assertEquals(1, LocalData.getInt(drafts, "draftCount", 0));
		// First Operator stays in slot 1 after draft 2 is removed.
		assertEquals("First Operator", LocalEvalDraftsData.getString(drafts, 1, "operatorName", ""));
	}

	@Test
	public void aFailedRetryKeepsTheDraftOnce() throws Exception {
		ViewDraftsActivity drafts = twoDrafts();
		// the user is gone from the backend, so the cloud save fails
		ParseUser.getCurrentUser().delete();
		ListView list = (ListView) drafts.findViewById(android.R.id.list);
		shadowOf(list).performItemClick(0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForDialog("Couldn't save report to cloud!");
		assertEquals("Could not save evaluation to the cloud due to an error with the network. \nPlease try again in another network.",
				ShadowToast.getTextOfLatestToast());

		// After the failed retry, both drafts are kept in their original slots, with neither
		// duplicated nor dropped.
		assertEquals(2, LocalData.getInt(drafts, "draftCount", 0));
		assertEquals("First Operator", LocalEvalDraftsData.getString(drafts, 1, "operatorName", ""));
		assertEquals("Second Operator", LocalEvalDraftsData.getString(drafts, 2, "operatorName", ""));
	}

	@Test
	public void completedListShowsTheSavedEvaluationAndOpensItsReport() throws Exception {
		EvaluationScreensTest.fillAnswers(mHub, "Jane Doe");
		mHub.findViewById(R.id.save_btn).performClick();
		waitForDialog("Report generated!");

		// The executor is swapped only after the hub's save, so only the completed list's tasks
		// wait for runAll.
		PausedExecutorService background = pausedTasks();
		ViewCompletedListActivity completed = dashboard(R.id.retrieve_btn, ViewCompletedListActivity.class);
		// the list loads in the background while its progress dialog shows; the dialog's view is
		// changed on the UI thread only
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TextView progress = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		background.runAll();
		// The background task ran without the main looper being idled, so the dialog still shows
		// its first message.
		assertEquals("Connecting to cloud.", progress.getText().toString());
		AlertDialog report = report((ListView) completed.findViewById(android.R.id.list), "Jane Doe - ");
		assertEquals("View Report", String.valueOf(shadowOf(report).getTitle()));
		report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		EvaluationScreensTest.idle();
		// the download waits on the network off the UI thread
		assertNull(SafetyScreens.started(completed, Intent.ACTION_VIEW));
		background.runAll();
		// Idling after runAll delivers the finished download to the UI thread, which starts the
		// viewer.
		EvaluationScreensTest.idle();

		Intent view = SafetyScreens.started(completed, Intent.ACTION_VIEW);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertTrue(ReportsTest.text(view.getData().getPath()).contains("Jane Doe"));
	}

	@Test
	public void completedListOpensWhenTheUserLookupFails() throws Exception {
		// the user is gone from the backend, so looking it up finds no one
		ParseUser.getCurrentUser().delete();
		ViewCompletedListActivity completed = dashboard(R.id.retrieve_btn, ViewCompletedListActivity.class);
		final ListView list = (ListView) completed.findViewById(android.R.id.list);
		BackendUsers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The screen still opens, showing a single placeholder row instead of results.
				return list.getCount() == 1 && "No results matching your ID".equals(list.getItemAtPosition(0));
			}
		});
		// the lookup's answer comes to the UI thread too
		Thread.sleep(1000);
		EvaluationScreensTest.idle();
	}

	@Test
	public void aReportThatCannotBeDownloadedIsReported() throws Exception {
		ParseObject eval = new ParseObject("ErgonomicEvaluation");
		eval.put("operator", "Gone Report");
		eval.put("completionDate", new Date());
		eval.put("evaluator", ParseUser.getCurrentUser());
		// a report file that the backend does not have
		eval.put("pdf", new JSONObject("{\"__type\": \"File\", \"name\": \"missing-report.pdf\"}"));
		eval.save();

		PausedExecutorService background = pausedTasks();
		ViewCompletedListActivity completed = dashboard(R.id.retrieve_btn, ViewCompletedListActivity.class);
		background.runAll();
		report((ListView) completed.findViewById(android.R.id.list), "Gone Report - ")
				.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		EvaluationScreensTest.idle();
		// The first runAll loads the list; this one runs the failing download, and the idle then
		// shows its toast.
		background.runAll();
		EvaluationScreensTest.idle();
		assertEquals("Sorry, the PDF could not be downloaded", ShadowToast.getTextOfLatestToast());
		assertNull(SafetyScreens.started(completed, Intent.ACTION_VIEW));
	}
}
