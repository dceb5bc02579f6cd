package com.beldeno.android.ergonomics;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.beldeno.android.ergonomics.data.LocalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Saving the recommendations report writes it as HTML and mails its PDF, or says the PDF could
 * not be attached.
 */
@RunWith(RobolectricTestRunner.class)
public class ErgoReportActivityTest {

	@Before
	public void logIn() {
		// the user's name, as the login leaves it
		LocalData.setString(RuntimeEnvironment.getApplication(), "4", "Ann Lee");
	}

	@Test
	public void saveWritesTheReportAndMailsItsPdf() {
		ErgoReportActivity report = Robolectric.buildActivity(ErgoReportActivity.class).setup().get();
		report.findViewById(R.id.save_btn).performClick();
		File[] saved = new File(Environment.getExternalStorageDirectory(), "saved_reports").listFiles();
		assertEquals(1, saved.length);
		Intent mail = SafetyScreens.started(report, Intent.ACTION_SEND);
		EvaluationBackendTest.toMailApps(mail);
		assertTrue(new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());
	}

	@Test
	public void withoutItsPdfTheUserIsTold() throws Exception {
		// a file where the PDF folder goes, so the PDF cannot be written
		assertTrue(new File(Environment.getExternalStorageDirectory(), "saved_pdfs").createNewFile());
		ErgoReportActivity report = Robolectric.buildActivity(ErgoReportActivity.class).setup().get();
		report.findViewById(R.id.save_btn).performClick();
		assertEquals("The PDF report could not be attached", ShadowToast.getTextOfLatestToast());
	}
}
