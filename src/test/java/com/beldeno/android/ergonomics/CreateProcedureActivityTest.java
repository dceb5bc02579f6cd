/*
 * Builds a lock-out procedure through its child screens and checks what comes back to it from
 * each. Each child screen is taken from the screen that started it with open, and back hands its
 * result to its parent. Child screens are closed innermost first, so every result reaches the
 * procedure. The first test chooses three energy sources and reorders them by a simulated drag.
 * The second sets a location, a signature photo and a general-info name, and reads the labels the
 * procedure shows.
 */
package com.beldeno.android.ergonomics;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;

import com.beldeno.android.ergonomics.energy.EnergySourceDetailsSelector;
import com.beldeno.android.ergonomics.energy.EnergySourceSequenceSelector;
import com.beldeno.android.ergonomics.energy.EnergySourcesSelector;
import com.beldeno.android.ergonomics.selectors.DescriptionSelector;
import com.beldeno.android.ergonomics.selectors.LocationSelector;
import com.beldeno.android.ergonomics.selectors.PhotoCaptureActivityOld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

import static com.beldeno.android.ergonomics.SafetyScreens.back;
import static com.beldeno.android.ergonomics.SafetyScreens.open;
import static com.beldeno.android.ergonomics.SafetyScreens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A lock-out procedure built row by row: its energy sources come back from the selector chain in
 * the order dragged, its location from the location tree, its signature from the camera and its
 * general info from its own screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateProcedureActivityTest {

	@Test
	public void gathersItsEnergySourcesInTheOrderDragged() {
		// setup() runs the activity through create, start and resume, so its views exist and can
		// be clicked.
		CreateProcedureActivity procedure = Robolectric.buildActivity(CreateProcedureActivity.class).setup().get();
		procedure.findViewById(R.id.evaluation_questions).performClick();
		EnergySourcesSelector sources = open(procedure, EnergySourcesSelector.class);
		ListView choices = (ListView) sources.findViewById(R.id.evaluation_questions);
		// Rows 0, 2 and 3 are checked, so the chosen order starts as names[0], names[2], names[3].
		choices.setItemChecked(0, true);
		choices.setItemChecked(2, true);
		choices.setItemChecked(3, true);
		String[] names = sources.getResources().getStringArray(R.array.energy_sources);
		// A bare RoboMenuItem confirms the selection and moves on to the sequence screen.
		sources.onOptionsItemSelected(new RoboMenuItem());

		EnergySourceSequenceSelector sequence = open(sources, EnergySourceSequenceSelector.class);
		// long press on the first row, then drag it onto the last
		ListView list = (ListView) sequence.findViewById(R.id.listview);
		// Runs pending main-looper work so the list has laid out its rows before getChildAt reads
		// them.
		shadowOf(Looper.getMainLooper()).idle();
		// Two pixels below a row's top keeps the touch inside that row rather than on its edge.
		int from = list.getChildAt(0).getTop() + 2;
		int to = list.getChildAt(2).getTop() + 2;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
		// Advancing past tap timeout plus long-press timeout, with 100 ms to spare, lets the long
		// press fire while the finger is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
				ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		// Moving to the third row carries names[0] to the end, giving names[2], names[3],
		// names[0].
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, 10, to, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, to, 0));
		sequence.onOptionsItemSelected(new RoboMenuItem());

		EnergySourceDetailsSelector details = open(sequence, EnergySourceDetailsSelector.class);
		// Confirms the details screen without changing anything.
		details.onOptionsItemSelected(new RoboMenuItem());
		back(sequence, details);
		back(sources, sequence);
		back(procedure, sources);
		// The label shows how many sources were chosen: 3.
		assertEquals("3", text(procedure, R.id.evaluation_questions_label));
		// The result intent of the sources screen carries the names in the dragged order.
		assertArrayEquals(new String[] { names[2], names[3], names[0] },
				shadowOf(sources).getResultIntent().getStringArrayExtra("energy_sources"));
	}

	@Test
	public void takesItsLocationSignatureAndGeneralInfo() {
		Application app = RuntimeEnvironment.getApplication();
		// The location is stored before the procedure opens so the selector can list it.
		SafetyScreens.addLocalLocation(app, "loc-1", "Boiler House");
		CreateProcedureActivity procedure = Robolectric.buildActivity(CreateProcedureActivity.class).setup().get();

		procedure.findViewById(R.id.photos).performClick();
		LocationSelector locations = open(procedure, LocationSelector.class);
		SafetyScreens.chooseLocation(locations, "Boiler House");
		back(procedure, locations);
		// The label shortens "Boiler House" (12 characters) to its first 8, "Boiler H", followed
		// by "...".
		assertEquals("Boiler H...", text(procedure, R.id.photos_label));

		procedure.findViewById(R.id.preparer_name_signature).performClick();
		PhotoCaptureActivityOld camera = open(procedure, PhotoCaptureActivityOld.class);
		SafetyScreens.takePicture(camera);
		back(procedure, camera);
		// Once a picture is taken, the signature label is hidden.
		assertEquals(View.GONE, procedure.findViewById(R.id.preparer_name_signature_label).getVisibility());

		procedure.findViewById(R.id.initial_evaluation).performClick();
		CreateProcedureGeneralInfoActivity info = open(procedure, CreateProcedureGeneralInfoActivity.class);
		info.findViewById(R.id.equipment_name).performClick();
		DescriptionSelector name = open(info, DescriptionSelector.class);
		((EditText) name.findViewById(R.id.add_desc_txt)).setText("Boiler 7");
		name.findViewById(R.id.save_btn).performClick();
		back(info, name);
		assertEquals("Boiler 7", text(info, R.id.equipment_name_label));
		info.onOptionsItemSelected(new RoboMenuItem());
		back(procedure, info);
		// After the info screen is confirmed, the procedure shows "OK" for its general info.
		assertEquals("OK", text(procedure, R.id.initial_evaluation_label));
	}
}
