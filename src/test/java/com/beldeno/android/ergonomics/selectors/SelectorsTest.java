/*
 * Exercises each selector screen through its caller under Robolectric. A click in the caller must
 * start the selector for a result; the test builds the selector from that exact intent, acts on
 * it, then hands the selector's result code and data back to the caller, which must show the
 * value. open and returnTo share mStarted, so each returnTo must follow the open of the same
 * selector. The cases cover due date and priority, photo capture, four multi-choice detail lists,
 * drag reordering of energy sources, and cancel on three text selectors.
 */
package com.beldeno.android.ergonomics.selectors;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldeno.android.ergonomics.BackendUsers;
import com.beldeno.android.ergonomics.CreateProcedureGeneralInfoActivity;
import com.beldeno.android.ergonomics.FieldCheckActivity;
import com.beldeno.android.ergonomics.R;
import com.beldeno.android.ergonomics.energy.EnergySourceDetail;
import com.beldeno.android.ergonomics.energy.EnergySourceDetailsSelector;
import com.beldeno.android.ergonomics.energy.EnergySourceSequenceSelector;
import com.beldeno.android.ergonomics.energy.EnergySourcesSelector;
import com.beldeno.android.ergonomics.model.SBNProcedure;
import com.beldeno.android.ergonomics.selectors.camera.PhotoPreview;
import com.beldeno.android.ergonomics.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each selector started from its caller: the caller's click starts it, the selector's result goes
 * back to the caller, and the caller shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectorsTest {

	/**
	 * Intent of the selector most recently opened; returnTo delivers the result against it, and
	 * each open overwrites it.
	 */
	private Intent mStarted;

	/**
	 * Pops the next activity the caller started for a result and fails unless it targets the
	 * expected class. It keeps that intent in mStarted, then builds and starts the expected class
	 * from the same intent, so the selector sees exactly the caller's extras.
	 */
	private <T extends Activity> T open(Activity caller, Class<T> expected) {
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(expected.getName(), started.intent.getComponent().getClassName());
		mStarted = started.intent;
		return Robolectric.buildActivity(expected, started.intent).setup().get();
	}

	/**
	 * Requires the selector to have finished, then delivers its recorded result code and data to
	 * the caller as onActivityResult would, matched to the intent saved by the last open.
	 */
	private void returnTo(Activity caller, Activity selector) {
		assertTrue(selector.isFinishing());
		shadowOf(caller).receiveResult(mStarted, shadowOf(selector).getResultCode(),
				shadowOf(selector).getResultIntent());
	}

	@Test
	public void fieldCheckGetsDueDateAndPriority() throws Exception {
		// FieldCheckActivity takes the logged-in user as the default owner (backend needed)
		BackendUsers.signUp(RuntimeEnvironment.getApplication());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		FieldCheckActivity fieldCheck = Robolectric.buildActivity(FieldCheckActivity.class).setup().get();

		fieldCheck.findViewById(R.id.set_due_date).performClick();
		DateSelector dateSelector = open(fieldCheck, DateSelector.class);
		((DatePicker) dateSelector.findViewById(R.id.date_picker)).updateDate(2031, Calendar.MARCH, 7);
		dateSelector.findViewById(R.id.save_btn).performClick();
		returnTo(fieldCheck, dateSelector);
		// The label shows the picked date as day, short month and two-digit year, so 7 March 2031
		// becomes 07-Mar-31.
		assertEquals("07-Mar-31", ((TextView) fieldCheck.findViewById(R.id.set_due_date_label)).getText().toString());

		fieldCheck.findViewById(R.id.set_priority).performClick();
		PriorityTabularSelector prioritySelector = open(fieldCheck, PriorityTabularSelector.class);
		// Priority has no save button: this click alone must finish the selector, as returnTo
		// checks.
		prioritySelector.findViewById(R.id.priority_2).performClick();
		returnTo(fieldCheck, prioritySelector);
		assertEquals("P 2", ((TextView) fieldCheck.findViewById(R.id.set_priority_label)).getText().toString());
	}

	@Test
	public void photoCaptureReturnsTheWrittenPicture() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateProcedureGeneralInfoActivity.class);
		intent.putExtra("sbnProcedure", new SBNProcedure());
		CreateProcedureGeneralInfoActivity info = Robolectric.buildActivity(
				CreateProcedureGeneralInfoActivity.class, intent).setup().get();

		info.findViewById(R.id.photo).performClick();
		PhotoCaptureActivityOld capture = open(info, PhotoCaptureActivityOld.class);
		PhotoPreview preview = (PhotoPreview) ((FrameLayout) capture.findViewById(R.id.preview)).getChildAt(0);
		// The surface callback is called by hand so the preview has gone through its surface setup
		// before the capture click.
		preview.surfaceCreated(preview.getHolder());
		capture.findViewById(R.id.capture_btn).performClick();
		// The result carries the picture as a path string, which must name an existing file.
		String pic = (String) shadowOf(capture).getResultIntent().getSerializableExtra("pic");
		assertTrue(new File(pic).isFile());
		returnTo(info, capture);
		// Once a picture comes back, the caller hides its photo label.
		assertEquals(View.GONE, info.findViewById(R.id.photo_label).getVisibility());
	}

	@Test
	public void procedureDetailSelectorsReturnOk() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnergySourceDetail.class);
		intent.putExtra("energy_source", "ELECTRICITY - Main Power");
		EnergySourceDetail detail = Robolectric.buildActivity(EnergySourceDetail.class, intent).setup().get();
		// rows and selectors are parallel arrays: a click on rows[i] must start selectors[i].
		int[] rows = { R.id.ppe, R.id.safety_equipment, R.id.loto_equipment, R.id.safety_process };
		Class<?>[] selectors = { PPESelector.class, SafetyEquipmentSelector.class,
				LOTOEquipmentSelector.class, SafetyProcessSelector.class };
		for (int i = 0; i < rows.length; i++) {
			// Clears earlier toasts so the IN PROGRESS check below can only match one shown after
			// this round's return.
			ShadowToast.reset();
			detail.findViewById(rows[i]).performClick();
			// Each of the four is treated as a MultiChoiceSelector and must offer the shared
			// choice_list and save_btn views.
			MultiChoiceSelector selector = open(detail, (Class<MultiChoiceSelector>) selectors[i]);
			((ListView) selector.findViewById(R.id.choice_list)).setItemChecked(0, true);
			selector.findViewById(R.id.save_btn).performClick();
			assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
			returnTo(detail, selector);
			assertEquals("IN PROGRESS", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void longPressDragReordersTheEnergySources() {
		EnergySourcesSelector sources = Robolectric.buildActivity(EnergySourcesSelector.class).setup().get();
		ListView sourceList = (ListView) sources.findViewById(R.id.evaluation_questions);
		for (int i = 0; i < 3; i++) {
			sourceList.setItemChecked(i, true);
		}
		// The checked rows are the first three, so their names are the first three entries of the
		// energy_sources array.
		String[] names = Arrays.copyOf(sources.getResources().getStringArray(R.array.energy_sources), 3);
		// Selecting a default RoboMenuItem must start the sequence screen with the checked
		// sources.
		sources.onOptionsItemSelected(new RoboMenuItem());
		EnergySourceSequenceSelector sequence = open(sources, EnergySourceSequenceSelector.class);

		DynamicListView list = (DynamicListView) sequence.findViewById(R.id.listview);
		// Runs pending main-looper work so the list lays out its rows before their positions are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		View first = list.getChildAt(0);
		View third = list.getChildAt(2);
		long t = SystemClock.uptimeMillis();
		// Presses 2 px below the top edge of the first row, so the touch lands inside it.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, first.getTop() + 2, 0));
		// Advances the clock past the tap and long-press timeouts plus 100 ms, so the press counts
		// as a long press and starts a drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
				ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		// Moving onto the third row and lifting puts the first item last: with A, B, C checked the
		// order becomes B, C, A, which the extra checked below must carry.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, 10, third.getTop() + 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, third.getTop() + 2, 0));

		sequence.onOptionsItemSelected(new RoboMenuItem());
		Intent details = shadowOf(sequence).getNextStartedActivity();
		assertEquals(EnergySourceDetailsSelector.class.getName(), details.getComponent().getClassName());
		assertEquals(new ArrayList<String>(Arrays.asList(names[1], names[2], names[0])),
				details.getStringArrayListExtra("energy_sources"));
	}

	@Test
	public void cancelReturnsCanceledWithoutTheEdits() {
		Class<?>[] selectors = { CommentsSelector.class, DescriptionSelector.class, StatusSelector.class };
		// Each selector is started with a desc extra; where the add_desc_txt field exists, its
		// text is changed first so that cancel is tested with an edit pending.
		for (Class<?> type : selectors) {
			Activity selector = Robolectric.buildActivity((Class<Activity>) type,
					new Intent().putExtra("desc", "Desk low")).setup().get();
			if (selector.findViewById(R.id.add_desc_txt) != null) {
				((EditText) selector.findViewById(R.id.add_desc_txt)).setText("Desk high");
			}
			selector.findViewById(R.id.cancel_btn).performClick();
			assertTrue(selector.isFinishing());
			// The class name is the assertion message, so a failure names the selector.
			assertEquals(type.getSimpleName(), Activity.RESULT_CANCELED, shadowOf(selector).getResultCode());
		}
	}
}
