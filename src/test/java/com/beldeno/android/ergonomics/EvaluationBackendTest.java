package com.beldeno.android.ergonomics;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;

import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.data.LocalEvalDraftsData;
import com.beldeno.android.ergonomics.parse.EvaluationMassSaverTest;
import com.beldeno.android.ergonomics.reports.ReportsTest;
import com.beldeno.android.ergonomics.util.ScrapsTest;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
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

	private MainActivity mMain;
	private ErgoEvalActivity mHub;

	/** Logs in as a new backend user, then opens a new evaluation from the dashboard. */
	@Before
	public void setUp() throws Exception {
		String username = BackendUsers.signUp(RuntimeEnvironment.getApplication());
		ParseUser.logOut();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(username);
		((EditText) login.findViewById(R.id.password)).setText(BackendUsers.PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		BackendUsers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(login).peekNextStartedActivity() != null;
			}
		});
		mMain = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		mMain.findViewById(R.id.create_btn).performClick();
		mHub = EvaluationScreensTest.opened(mMain, ErgoEvalActivity.class);
	}

	/** Opens a dashboard screen. */
	private <T extends android.app.Activity> T dashboard(int button, Class<T> screen) {
		mMain.findViewById(button).performClick();
		Intent started = shadowOf(mMain).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	private static void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (up) {
			shadowOf(cm).setDefaultNetworkActive(true);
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
				return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
			}
		});
	}

	/** This user's evaluations on the backend, newest first. */
	private static List<ParseObject> saved() throws Exception {
		ParseQuery<ParseObject> q = new ParseQuery<ParseObject>("ErgonomicEvaluation");
		q.whereEqualTo("evaluator", ParseUser.getCurrentUser());
		q.addDescendingOrder("createdAt");
		return q.find();
	}

	@Test
	public void savedEvaluationLandsInTheBackendWithPhotosAndReport() throws Exception {
		// an older draft on the device must survive this save
		EvaluationScreensTest.fillAnswers(mHub, "Old Operator");
		mHub.saveBackupDraftOfCurrent();
		EvaluationScreensTest.fillAnswers(mHub, "Jane Doe");
		mHub.findViewById(R.id.save_btn).performClick();
		waitForDialog("Report generated!");

		List<ParseObject> evals = saved();
		assertEquals(1, evals.size());
		ParseObject eval = evals.get(0);
		assertEquals("Jane Doe", eval.getString("operator"));
		assertEquals(new File(LocalData.getString(mHub, "photo1path")).length(),
				eval.getParseFile("sideView").getData().length);
		assertTrue(eval.getParseFile("backView").getData().length > 0);
		File pdf = File.createTempFile("report", ".pdf");
		FileOutputStream out = new FileOutputStream(pdf);
		out.write(eval.getParseFile("pdf").getData());
		out.close();
		assertTrue(ReportsTest.text(pdf.getPath()).contains("Jane Doe"));
		assertEquals(1, LocalData.getInt(mHub, "draftCount", 0));
		assertEquals("Old Operator", LocalEvalDraftsData.getString(mHub, 1, "operatorName", ""));
	}

	@Test
	public void offlineSaveLeavesADraftThatUploadingClears() throws Exception {
		EvaluationScreensTest.fillAnswers(mHub, "Jane Doe");
		network(false);
		mHub.findViewById(R.id.save_btn).performClick();
		waitForDialog("Could not save report to cloud!");
		assertEquals(1, LocalData.getInt(mHub, "draftCount", 0));

		network(true);
		final ViewDraftsActivity drafts = dashboard(R.id.sync_btn, ViewDraftsActivity.class);
		ListView list = (ListView) drafts.findViewById(android.R.id.list);
		assertEquals(1, list.getCount());
		assertTrue(String.valueOf(list.getItemAtPosition(0)).startsWith("Jane Doe - "));
		drafts.findViewById(R.id.upload_all_btn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitForDialog("Report generated!");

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
		LocalEvalDraftsData.setString(mMain, 1, "photo1path", damaged.getPath());
		ScrapsTest.endSession();
		ViewDraftsActivity drafts = dashboard(R.id.sync_btn, ViewDraftsActivity.class);
		drafts.findViewById(R.id.upload_all_btn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitForDialog("Couldn't save a report to the cloud!");

		assertEquals(1, LocalData.getInt(drafts, "draftCount", 0));
		assertEquals(operator, LocalEvalDraftsData.getString(drafts, 1, "operatorName", ""));
	}

	@Test
	public void retryingOneDraftUploadsThatDraftOnly() throws Exception {
		network(false);
		EvaluationScreensTest.fillAnswers(mHub, "First Operator");
		mHub.saveBackupDraftOfCurrent();
		EvaluationScreensTest.fillAnswers(mHub, "Second Operator");
		mHub.saveBackupDraftOfCurrent();
		network(true);
		ViewDraftsActivity drafts = dashboard(R.id.sync_btn, ViewDraftsActivity.class);
		ListView list = (ListView) drafts.findViewById(android.R.id.list);
		shadowOf(list).performItemClick(0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForDialog("Report generated!");

		assertEquals("First Operator", saved().get(0).getString("operator"));
		assertEquals(1, LocalData.getInt(drafts, "draftCount", 0));
		assertEquals("Second Operator", LocalEvalDraftsData.getString(drafts, 1, "operatorName", ""));
	}

	@Test
	public void completedListShowsTheSavedEvaluationAndOpensItsReport() throws Exception {
		EvaluationScreensTest.fillAnswers(mHub, "Jane Doe");
		mHub.findViewById(R.id.save_btn).performClick();
		waitForDialog("Report generated!");

		final ViewCompletedListActivity completed = dashboard(R.id.retrieve_btn, ViewCompletedListActivity.class);
		final ListView list = (ListView) completed.findViewById(android.R.id.list);
		BackendUsers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 1 && String.valueOf(list.getItemAtPosition(0)).startsWith("Jane Doe - ");
			}
		});
		shadowOf(list).performItemClick(0);
		AlertDialog report = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("View Report", String.valueOf(shadowOf(report).getTitle()));
		report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		EvaluationScreensTest.idle();

		Intent view = shadowOf(completed).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertTrue(ReportsTest.text(view.getData().getPath()).contains("Jane Doe"));
	}
}
