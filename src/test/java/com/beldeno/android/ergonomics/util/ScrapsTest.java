/*
 * Runs Scraps.saveAllDrafts against a live backend after signing up a user. Drafts are written by
 * EvaluationMassSaverTest.writeDraft into numbered slots, and the tests wait for the local
 * draftCount to settle. A complete draft must reach ErgonomicEvaluation with a pdf file and leave
 * the store. An incomplete draft must be toasted by number and kept. In a mix, only the incomplete
 * draft must remain, moved to slot 1. After endSession, a refused upload must keep the draft once.
 */
package com.beldeno.android.ergonomics.util;

import android.app.Activity;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.beldeno.android.ergonomics.CONFIG;
import com.beldeno.android.ergonomics.BackendUsers;
import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.data.LocalEvalDraftsData;
import com.beldeno.android.ergonomics.parse.EvaluationMassSaverTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Scraps.saveAllDrafts: the older bulk upload of the drafts (needs stubs/parse-server). */
@RunWith(RobolectricTestRunner.class)
public class ScrapsTest {

	private Activity mActivity;

	@Before
	public void setUp() throws Exception {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// Each test signs up a fresh user, so saves run under a session of their own.
		BackendUsers.signUp(mActivity);
	}

	@Test
	public void completeDraftIsUploadedAndRemoved() throws Exception {
		String operator = EvaluationMassSaverTest.writeDraft(mActivity, 1);
		Scraps.saveAllDrafts(mActivity, 1);
		// Polls until the draft count reaches zero before querying the backend for the evaluation
		// saved under this operator.
		BackendUsers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return LocalData.getInt(mActivity, "draftCount") == 0;
			}
		});
		ParseObject saved = new ParseQuery<ParseObject>("ErgonomicEvaluation").whereEqualTo("operator", operator).getFirst();
		assertNotNull(saved.getParseFile("pdf"));
	}

	@Test
	public void incompleteDraftIsReportedAndKept() throws Exception {
		EvaluationMassSaverTest.writeDraft(mActivity, 1);
		// Blanking measurement 3 makes draft 1 incomplete; the toast must name the draft number
		// and the missing-field text at index 3.
		LocalEvalDraftsData.setString(mActivity, 1, "measurement-3", "");
		Scraps.saveAllDrafts(mActivity, 1);
		assertEquals("Error in Draft #1\n" + EvaluationValidator.MISSING_TEXT[3], ShadowToast.getTextOfLatestToast());
		assertEquals(1, LocalData.getInt(mActivity, "draftCount"));
	}

	private void waitForDraftCount(final int count) throws Exception {
		BackendUsers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return LocalData.getInt(mActivity, "draftCount") == count;
			}
		});
	}

	@Test
	public void theUploadedDraftsAreTheOnesRemoved() throws Exception {
		EvaluationMassSaverTest.writeDraft(mActivity, 1);
		EvaluationMassSaverTest.writeDraft(mActivity, 2);
		String incomplete = EvaluationMassSaverTest.writeDraft(mActivity, 3);
		// Only draft 3 is made incomplete, so drafts 1 and 2 should upload while it stays behind.
		LocalEvalDraftsData.setString(mActivity, 3, "measurement-3", "");
		Scraps.saveAllDrafts(mActivity, 3);
		waitForDraftCount(1);
		// The kept draft must have moved from slot 3 to slot 1, so its operator name is read back
		// from slot 1.
		assertEquals(incomplete, LocalEvalDraftsData.getString(mActivity, 1, "operatorName", ""));
	}

	/** Ends the user's session on the backend, so each save of the app is refused. */
	public static void endSession() throws Exception {
		// Posts a logout carrying the app id, client key and current session token, so the backend
		// ends that session; anything but a 200 reply fails the test.
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:1337/parse/logout").openConnection();
		c.setRequestMethod("POST");
		c.setRequestProperty("X-Parse-Application-Id", CONFIG.PARSE_INITIAL_APPLICATION_ID);
		c.setRequestProperty("X-Parse-Client-Key", CONFIG.PARSE_INITIAL_CLIENT_ID);
		c.setRequestProperty("X-Parse-Session-Token", ParseUser.getCurrentUser().getSessionToken());
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void aFailedUploadKeepsTheDraftOnce() throws Exception {
		String operator = EvaluationMassSaverTest.writeDraft(mActivity, 1);
		// With the session ended, the upload that follows must be refused.
		endSession();
		Scraps.saveAllDrafts(mActivity, 1);
		BackendUsers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Could not save evaluation");
			}
		});
		// The extra second lets any work still running after the failure toast finish, so a draft
		// stored twice would show up as a count of 2.
		Thread.sleep(1000);
		assertEquals(1, LocalData.getInt(mActivity, "draftCount"));
		assertEquals(operator, LocalEvalDraftsData.getString(mActivity, 1, "operatorName", ""));
	}
}
