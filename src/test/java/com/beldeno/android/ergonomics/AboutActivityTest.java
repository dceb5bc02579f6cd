/*
 * Robolectric tests of the About screen. The first seeds local settings, a logo file, SQLite rows
 * and one stored exception, launches the activity, checks the user name, title, role and logo,
 * then opens the diagnostics dialog and checks each count and the time since the last update. The
 * second points the logo setting at a file that does not exist and checks that the default header
 * image is kept.
 */
package com.beldeno.android.ergonomics;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.data.OfflineDataManager;
import com.beldeno.android.ergonomics.model.SBNException;
import com.beldeno.android.ergonomics.model.sqlite.SQLiteLocationDataSource;
import com.beldeno.android.ergonomics.model.sqlite.SQLiteRecommendationDataSource;
import com.beldeno.android.ergonomics.model.sqlite.SQLiteUserDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About: the user info, the logo and the data diagnostics counts. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	/**
	 * Takes keys and values in turn, so row("a", "1", "b", "2") maps a to 1 and b to 2; an odd
	 * count fails on the last key.
	 */
	private static ContentValues row(String... pairs) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			cv.put(pairs[i], pairs[i + 1]);
		}
		return cv;
	}

	/**
	 * Looks the view up in the dialog when one is given, else in the activity.
	 */
	private static String text(AboutActivity about, AlertDialog dialog, int id) {
		TextView view = (TextView) (dialog == null ? about.findViewById(id) : dialog.findViewById(id));
		return view.getText().toString();
	}

	@Test
	public void aboutShowsTheUserTheLogoAndTheCounts() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The value stored under "7" is later expected in the role view and the one under "8" in
		// the title view.
		LocalData.setString(app, "4", "Ann Lee");
		LocalData.setString(app, "7", "Evaluator");
		LocalData.setString(app, "8", "Ergonomist");
		// The 31-pixel width checked below tells this bitmap apart from the default image.
		File logo = new File(app.getCacheDir(), "logo.png");
		FileOutputStream out = new FileOutputStream(logo);
		Bitmap.createBitmap(31, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		LocalData.setString(app, "10", logo.getPath());
		LocalData.setInt(app, "draftCount", 3);
		// 3725000 ms is 1 h 2 min 5 s, which the last assertion expects as "01 hrs 02 min".
		LocalData.setLong(app, "12", System.currentTimeMillis() - 3725000);
		// Two locations, one recommendation and one user are the counts 2, 1 and 01 expected in
		// the dialog.
		new SQLiteLocationDataSource(app).runLocationInserts(Arrays.asList(
				row("p_object_id", "L1", "primary_loc", "Plant", "secondary_loc", "", "tertiary_loc", ""),
				row("p_object_id", "L2", "primary_loc", "Office", "secondary_loc", "", "tertiary_loc", "")));
		new SQLiteRecommendationDataSource(app).runRecommendationInserts(Arrays.asList(
				row("p_object_id", "R1", "title", "Chair", "text", "Lower the seat", "category", "Seat")));
		new SQLiteUserDataSource(app).runUserInserts(Arrays.asList(
				row("p_object_id", "U1", "first_name", "Ann", "last_name", "Lee")));
		// One stored exception is expected as an exception count of 1, with an action count of 0.
		new OfflineDataManager(app).addException(new SBNException());

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("Ann Lee", text(about, null, R.id.user_name));
		assertEquals("Ergonomist", text(about, null, R.id.user_title));
		assertEquals("Evaluator", text(about, null, R.id.role));
		assertEquals(31, ((BitmapDrawable) ((ImageView) about.findViewById(R.id.imageView)).getDrawable()).getBitmap().getWidth());

		about.findViewById(R.id.diagnostics).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("2", text(about, dialog, R.id.location_count));
		assertEquals("1", text(about, dialog, R.id.recommendation_count));
		// The user and draft counts are expected zero-padded to two digits; the other counts are
		// not.
		assertEquals("01", text(about, dialog, R.id.user_count));
		assertEquals("03", text(about, dialog, R.id.eval_draft_count));
		assertEquals("1", text(about, dialog, R.id.exception_count));
		assertEquals("0", text(about, dialog, R.id.exception_action_count));
		assertTrue(text(about, dialog, R.id.last_update).startsWith("01 hrs 02 min "));
	}

	@Test
	public void missingLogoFileKeepsTheDefaultImage() {
		LocalData.setString(RuntimeEnvironment.getApplication(), "10", "/nonexistent/logo.png");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The shadow records which resource the drawable was made from, so the default image is
		// matched by its id.
		assertEquals(R.drawable.eval_report_header,
				shadowOf(((ImageView) about.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
	}
}
