/*
 * Builds the evaluation PDF with ErgoEvaluationPDF from values stored in LocalData, and the
 * exception PDF through ReportEmailer. The text of each PDF is read back with PdfReader and
 * PdfTextExtractor. The tests read callback results right after createPDF or send returns, so they
 * expect those callbacks to run before the call returns. Native graphics mode lets Bitmap.compress
 * write real JPEG bytes. Failure cases cover undecodable images, a missing photo file and the
 * absence of a mail app.
 */
package com.beldeno.android.ergonomics.reports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.beldeno.android.ergonomics.EvaluationBackendTest;
import com.beldeno.android.ergonomics.callbacks.Callback;
import com.beldeno.android.ergonomics.callbacks.RequestCallback;
import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.model.SBNException;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The text of the evaluation report and of the exception report that ReportEmailer attaches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportsTest {

	/** A real JPEG, as the camera leaves one. */
	public static String photo(Context c, String name) throws Exception {
		// A 40 by 30 solid blue bitmap, compressed as JPEG at quality 90 into the app's external
		// files directory.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		File f = new File(c.getExternalFilesDir(null), name);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f.getPath();
	}

	/** All pages' text, with runs of white space made single spaces. */
	public static String text(String pdfPath) throws Exception {
		// Pages are numbered from 1, so the loop runs through getNumberOfPages inclusive. The
		// space added after each page keeps words on adjacent pages apart. Collapsing white space
		// lets the contains checks match phrases the extractor splits across lines.
		PdfReader reader = new PdfReader(pdfPath);
		StringBuilder sb = new StringBuilder();
		PdfTextExtractor extractor = new PdfTextExtractor(reader);
		for (int p = 1; p <= reader.getNumberOfPages(); p++) {
			sb.append(extractor.getTextFromPage(p)).append(' ');
		}
		return sb.toString().replaceAll("\\s+", " ");
	}

	@Test
	public void evaluationReportShowsOperatorDateMeasurementsPhotosRecommendationsAndComments() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// the user's name, which the login stores under "4", signs the report
		LocalData.setString(c, "4", "Test User");
		LocalData.setString(c, "operatorName", "Jane Doe");
		// The stored completion time includes a clock time, but the report must print only the
		// date, as the checks below require.
		LocalData.setString(c, "completionDate", "Mar 05, 2024, 13:45:10");
		LocalData.setString(c, "measurement-3", "27");
		// A "Yes" to the first evaluation question must put its seat pan recommendation into the
		// report.
		LocalData.setString(c, "evaluation-1", "Yes");
		LocalData.setString(c, "photo1path", photo(c, "side.jpg"));
		LocalData.setString(c, "photo2path", photo(c, "back.jpg"));
		// Comments and their sections are stored as "|"-separated lists, here one entry each.
		LocalData.setString(c, "commentsText", "Chair wobbles|");
		LocalData.setString(c, "commentsSections", "Seat|");
		final String[] path = new String[1];
		// path[0] is read right after createPDF, so the callback must have run before createPDF
		// returns.
		new ErgoEvaluationPDF(c, new SBNException()).createPDF(new Callback() {
			public void result(Object data) {
				path[0] = (String) data;
			}
		});

		// The report path is also stored under "reportPDFPath".
		assertEquals(path[0], LocalData.getString(c, "reportPDFPath"));
		String text = text(path[0]);
		assertTrue(text, text.contains("Jane Doe"));
		assertTrue(text, text.contains("Mar 05, 2024"));
		// No clock time may appear, only the date.
		assertFalse(text, text.contains("13:45"));
		assertTrue(text, text.contains("27"));
		assertTrue(text, text.contains("Side Photo") && text.contains("Back Photo"));
		assertTrue(text, text.contains("ADJUST SEAT PAN TILT TO LEVEL"));
		assertTrue(text, text.contains("Chair wobbles"));
	}

	@Test
	public void exceptionReportIsMailedWithItsPdf() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LocalData.setString(activity, "4", "Test User");
		SBNException exception = new SBNException();
		exception.setLocationName("Plant 2 / Line 4");
		exception.setDescription("Guard rail loose");
		exception.setPriority("2");
		exception.setOwnerName("Sam Lee");
		exception.setDueDate(new Date());
		final boolean[] sent = new boolean[1];
		ReportEmailer emailer = new ReportEmailer(activity, exception);
		// skipDialog lets send go ahead without a dialog.
		emailer.skipDialog();
		emailer.send(new RequestCallback() {
			public void success() {
				sent[0] = true;
			}
			public void error() {
			}
		});

		// sent is checked right after send, so success must be reported before send returns.
		assertTrue(sent[0]);
		Intent mail = shadowOf(activity).getNextStartedActivity();
		EvaluationBackendTest.toMailApps(mail);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Description: Guard rail loose"));
		// The attached PDF is found through the Uri in the mail intent's EXTRA_STREAM.
		String text = text(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(text, text.contains("Plant 2 / Line 4"));
		assertTrue(text, text.contains("Guard rail loose"));
		assertTrue(text, text.contains("Sam Lee"));
	}

	/** A file that is not an image, as a damaged photo leaves one. */
	private static String notAnImage(Context c) throws Exception {
		// The file has a .jpg name but holds ASCII text, so decoding it as an image fails.
		File f = new File(c.getExternalFilesDir(null), "damaged.jpg");
		FileOutputStream out = new FileOutputStream(f);
		out.write("not a picture".getBytes("US-ASCII"));
		out.close();
		return f.getPath();
	}

	private static SBNException exception(String photoPath) {
		SBNException exception = new SBNException();
		exception.setLocationName("Plant 2 / Line 4");
		exception.setDescription("Guard rail loose");
		exception.setPhotoPath(photoPath);
		return exception;
	}

	/** Sends the exception's report straight to mail, as the user "4" names; gives the outcomes reported. */
	private static String mail(Activity activity, SBNException exception) {
		LocalData.setString(activity, "4", "Test User");
		// Both outcomes append, so a run that reported both would return "successerror", and one
		// that reported neither would return "".
		final StringBuilder outcome = new StringBuilder();
		ReportEmailer emailer = new ReportEmailer(activity, exception);
		emailer.skipDialog();
		emailer.send(new RequestCallback() {
			public void success() {
				outcome.append("success");
			}
			public void error() {
				outcome.append("error");
			}
		});
		return outcome.toString();
	}

	@Test
	public void evaluationReportThatFailsLeavesNoFile() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		LocalData.setString(c, "4", "Test User");
		LocalData.setString(c, "photo1path", notAnImage(c));
		final String[] path = new String[1];
		new ErgoEvaluationPDF(c, new SBNException()).createPDF(new Callback() {
			public void result(Object data) {
				path[0] = (String) data;
			}
		});
		// The callback still receives a path, but no file may remain at it.
		assertFalse(new File(path[0]).exists());
	}

	@Test
	public void exceptionReportWithUndecodableImagesKeepsTitleAndDetails() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The path stored under "10" is also given a file that is not an image, so this stored
		// path and the exception's photo both fail to decode.
		LocalData.setString(activity, "10", notAnImage(activity));
		// The report must still be mailed successfully despite both images failing to decode.
		assertEquals("success", mail(activity, exception(notAnImage(activity))));
		String text = text(((Uri) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(text, text.contains("Inspection Report") && text.contains("Guard rail loose"));
	}

	@Test
	public void failedReportOrMissingMailAppIsAnError() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A photo path with no file behind it makes send report an error without starting any
		// activity.
		assertEquals("error", mail(activity, exception("/nonexistent/photo.jpg")));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// With checkActivities on, Robolectric refuses to start an intent that no registered
		// activity handles. With no mail app present, sending a report that has no photo must also
		// report an error.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertEquals("error", mail(activity, exception(null)));
	}
}
