package com.beldeno.android.ergonomics.util;

import android.app.Activity;

import com.parse.ParseObject;
import com.parse.ParseQuery;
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
		BackendUsers.signUp(mActivity);
	}

	@Test
	public void completeDraftIsUploadedAndRemoved() throws Exception {
		String operator = EvaluationMassSaverTest.writeDraft(mActivity, 1);
		Scraps.saveAllDrafts(mActivity, 1);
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
		LocalEvalDraftsData.setString(mActivity, 1, "measurement-3", "");
		Scraps.saveAllDrafts(mActivity, 1);
		assertEquals("Error in Draft #1\n" + EvaluationValidator.MISSING_TEXT[3], ShadowToast.getTextOfLatestToast());
		assertEquals(1, LocalData.getInt(mActivity, "draftCount"));
	}
}
