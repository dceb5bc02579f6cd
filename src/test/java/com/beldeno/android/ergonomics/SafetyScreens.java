package com.beldeno.android.ergonomics;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.beldeno.android.ergonomics.model.LocationTree;
import com.beldeno.android.ergonomics.model.sqlite.SBNSQLiteHelper;
import com.beldeno.android.ergonomics.model.sqlite.SQLiteLocationDataSource;
import com.beldeno.android.ergonomics.selectors.LocationSelector;
import com.beldeno.android.ergonomics.selectors.PhotoCaptureActivityOld;
import com.beldeno.android.ergonomics.selectors.camera.PhotoPreview;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Joins the screens of the safety tests as the app does: a screen started for a result is built
 * with its caller's intent, and its result goes back to the caller.
 */
public class SafetyScreens {

	private static final Map<Activity, Intent> STARTED = new IdentityHashMap<Activity, Intent>();

	/** The screen the caller started last, checked to be of the expected class. */
	public static <T extends Activity> T open(Activity caller, Class<T> expected) {
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(expected.getName(), started.intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(expected, started.intent).setup().get();
		STARTED.put(screen, started.intent);
		return screen;
	}

	/** The finished screen's result, handed to its caller. */
	public static void back(Activity caller, Activity screen) {
		assertTrue(screen.isFinishing());
		shadowOf(caller).receiveResult(STARTED.remove(screen), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	/** A started (not for result) intent of the given action, skipping the others. */
	public static Intent started(Activity activity, String action) {
		Intent intent;
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
			if (action.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** A row "primary / Line 2 / Press" of the local location table, as the location download leaves it. */
	public static void addLocalLocation(Context context, String objectId, String primary) {
		ContentValues cv = new ContentValues();
		cv.put(SBNSQLiteHelper.COLUMN_OBJ_ID, objectId);
		cv.put(SBNSQLiteHelper.COLUMN_PRIMARY, primary);
		cv.put(SBNSQLiteHelper.COLUMN_SECONDARY, "Line 2");
		cv.put(SBNSQLiteHelper.COLUMN_TERTIARY, "Press");
		new SQLiteLocationDataSource(context).runLocationInserts(Collections.singletonList(cv));
		LocationTree.getInstance().refreshTree(context);
	}

	/** Opens the rows of that location down to its third level and checks its radio button. */
	public static void chooseLocation(LocationSelector selector, String primary) {
		View list = selector.findViewById(R.id.location_list);
		list.findViewWithTag("P-" + primary).performClick();
		list.findViewWithTag("S-" + primary + "|Line 2").performClick();
		View row = list.findViewWithTag("T-" + primary + "|Line 2|Press");
		((RadioButton) row.findViewById(R.id.radio_btn)).setChecked(true);
	}

	public static void takePicture(PhotoCaptureActivityOld camera) {
		PhotoPreview preview = (PhotoPreview) ((FrameLayout) camera.findViewById(R.id.preview)).getChildAt(0);
		preview.surfaceCreated(preview.getHolder());
		camera.findViewById(R.id.capture_btn).performClick();
	}
}
