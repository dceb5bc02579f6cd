/*
 * Writes evaluation drafts into numbered local slots and signs up a user. It then runs
 * EvaluationMassSaver.saveToParse and waits for either RequestCallback method. The stored
 * evaluation is read back by querying "ErgonomicEvaluation" for the draft's unique operator. The
 * second test shows that one failing draft makes the run report exactly one error and no success,
 * while the good draft still reaches the server.
 */
package com.beldeno.android.ergonomics.parse;

import android.app.Activity;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.beldeno.android.ergonomics.BackendUsers;
import com.beldeno.android.ergonomics.callbacks.RequestCallback;
import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.data.LocalEvalDraftsData;
import com.beldeno.android.ergonomics.model.SBNErgoEvaluation;
import com.beldeno.android.ergonomics.util.EvaluationDraftUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The mass upload of the local drafts to Parse (needs stubs/parse-server). */
@RunWith(RobolectricTestRunner.class)
public class EvaluationMassSaverTest {

	/**
	 * Writes draft slot n with the code's own test answers, a unique operator and two photos (short
	 * paths: the upload name is the path without slashes), and the user name that login stores.
	 */
	public static String writeDraft(Activity activity, int n) throws Exception {
		// Fills slot n with the answers the code provides for tests, starting from an empty
		// evaluation.
		EvaluationDraftUtils.populateDraftWithTestFields(activity, n, new SBNErgoEvaluation());
		// A random UUID makes the operator unique, so a later query by operator finds only this
		// run's evaluation.
		String operator = "operator-" + UUID.randomUUID();
		LocalEvalDraftsData.setString(activity, n, "operatorName", operator);
		for (String key : new String[] {"photo1path", "photo2path"}) {
			File photo = File.createTempFile("img", ".jpg");
			// ImageIO writes an 8 by 8 RGB JPEG, so each photo file holds a decodable image.
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
			LocalEvalDraftsData.setString(activity, n, key, photo.getPath());
		}
		// The draft count is set to n; with slots 1 and 2 written in the second test, it ends at
		// 2.
		LocalData.setInt(activity, "draftCount", n);
		LocalData.setString(activity, "4", "Test User");
		return operator;
	}

	@Test
	public void draftsAreUploadedAsEvaluations() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BackendUsers.signUp(activity);
		String operator = writeDraft(activity, 1);
		// AtomicInteger keeps the count visible to the polling thread, whichever thread runs the
		// callback.
		final AtomicInteger done = new AtomicInteger();
		EvaluationMassSaver.saveToParse(activity, new RequestCallback() {
			public void success() {
				done.incrementAndGet();
			}

			public void error() {
			}
		});
		// Waits until at least one callback has run.
		BackendUsers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done.get() > 0;
			}
		});
		ParseObject saved = new ParseQuery<ParseObject>("ErgonomicEvaluation").whereEqualTo("operator", operator).getFirst();
		// Answer index 7 of the measurements' questions array must be "8", taken from the test
		// answers written into the draft.
		assertEquals("8", saved.getJSONObject("measurements").getJSONArray("questions").getJSONObject(7).getString("answer"));
		assertNotNull(saved.getParseFile("pdf"));
		assertNotNull(saved.getParseFile("sideView"));
		assertNotNull(saved.getParseFile("backView"));
	}

	@Test
	public void aDraftThatFailsToUploadIsReportedAsAnError() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BackendUsers.signUp(activity);
		String uploaded = writeDraft(activity, 1);
		writeDraft(activity, 2);
		// the second draft's side photo is gone from the device, so its upload is refused
		new File(LocalEvalDraftsData.getString(activity, 2, "photo1path", "")).delete();
		final AtomicInteger successes = new AtomicInteger();
		final AtomicInteger errors = new AtomicInteger();
		EvaluationMassSaver.saveToParse(activity, new RequestCallback() {
			public void success() {
				successes.incrementAndGet();
			}

			public void error() {
				errors.incrementAndGet();
			}
		});
		BackendUsers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return successes.get() + errors.get() > 0;
			}
		});
		// The first draft was uploaded, yet the run reports no success at all: one failing draft
		// turns the outcome into a single error.
		assertEquals(0, successes.get());
		assertEquals(1, errors.get());
		// The good draft's evaluation is still on the server despite the error.
		assertNotNull(new ParseQuery<ParseObject>("ErgonomicEvaluation").whereEqualTo("operator", uploaded).getFirst());
	}
}
