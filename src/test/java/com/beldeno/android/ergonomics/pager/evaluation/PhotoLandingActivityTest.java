/*
 * Follows the photo flow from ErgoEvalActivity through Robolectric shadows. Each click that starts
 * an activity for a result is picked up with getNextStartedActivityForResult. The started screen
 * is built from that intent, and its result is handed back to the caller with receiveResult. At
 * the end the evaluation screen gets both photo paths, stores the back photo path in LocalData,
 * and counts the photos in its label.
 */
package com.beldeno.android.ergonomics.pager.evaluation;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beldeno.android.ergonomics.ErgoEvalActivity;
import com.beldeno.android.ergonomics.R;
import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.selectors.camera.PhotoPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo section of an evaluation: ErgoEvalActivity opens the landing screen, which takes the
 * side and back photos and hands both paths back.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoLandingActivityTest {

	/**
	 * Asserts that the next activity started for a result is the expected class and builds it from
	 * that intent. When takePhoto is set, it calls surfaceCreated so the preview is ready, presses
	 * capture, expects the screen to be finishing, and passes its result code and intent back to
	 * the caller.
	 */
	private <T extends Activity> T runStarted(Activity caller, Class<T> expected, boolean takePhoto) {
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(expected.getName(), started.intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(expected, started.intent).setup().get();
		if (takePhoto) {
			PhotoPreview preview = (PhotoPreview) ((FrameLayout) screen.findViewById(R.id.preview)).getChildAt(0);
			preview.surfaceCreated(preview.getHolder());
			screen.findViewById(R.id.capture_btn).performClick();
			assertTrue(screen.isFinishing());
			shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(),
					shadowOf(screen).getResultIntent());
		}
		return screen;
	}

	@Test
	public void evaluationGetsTheSideAndBackPhotos() {
		// Declares a camera on the shadow package manager, so the screens see one available.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		ErgoEvalActivity eval = Robolectric.buildActivity(ErgoEvalActivity.class).setup().get();

		eval.findViewById(R.id.photos).performClick();
		PhotoLandingActivity landing = runStarted(eval, PhotoLandingActivity.class, false);
		landing.findViewById(R.id.photo_side_view).performClick();
		runStarted(landing, Photo1Activity.class, true);
		landing.findViewById(R.id.photo_back_view).performClick();
		runStarted(landing, Photo2Activity.class, true);
		landing.findViewById(R.id.save_btn).performClick();

		Intent result = shadowOf(landing).getResultIntent();
		// The landing screen's result is given to the evaluation screen as if it came from
		// PhotoLandingActivity.
		shadowOf(eval).receiveResult(new Intent(eval, PhotoLandingActivity.class),
				shadowOf(landing).getResultCode(), result);
		assertNotNull(result.getStringExtra("photo1path"));
		assertNotNull(result.getStringExtra("photo2path"));
		// The evaluation screen copies the returned back photo path into LocalData under the same
		// key.
		assertEquals(result.getStringExtra("photo2path"), LocalData.getString(eval, "photo2path"));
		// The label counts the photos taken out of the two required.
		assertEquals("2 of 2", ((TextView) eval.findViewById(R.id.photos_label)).getText().toString());
	}
}
