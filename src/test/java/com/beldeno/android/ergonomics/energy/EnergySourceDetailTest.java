/*
 * Robolectric tests of EnergySourceDetail's magnitude rows and of MagnitudeManager's lookups. The
 * first test opens the screen for compressed air and clicks each row to get the latest
 * AlertDialog. It fills that dialog's R.id.form view, presses a button and drains the main looper,
 * then reads the row's shown value. The second test checks that every energy source in the app's
 * string array has an entry in MagnitudeManager.map, and that getFormType gives the expected form
 * type for six magnitude names.
 */
package com.beldeno.android.ergonomics.energy;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldeno.android.ergonomics.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The magnitude rows of an energy source: each opens the form its name calls for, and the value
 * saved there is shown on the row.
 */
@RunWith(RobolectricTestRunner.class)
public class EnergySourceDetailTest {

	private static String value(LinearLayout rows, int row) {
		// Each row is a LinearLayout whose second child is the TextView with the shown value; an
		// unset row shows "*".
		return ((TextView) ((LinearLayout) rows.getChildAt(row)).getChildAt(1)).getText().toString();
	}

	private static AlertDialog openRow(LinearLayout rows, int row) {
		rows.getChildAt(row).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Draining the main looper lets anything the click posted run before the row is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void magnitudeDialogsSetTheRowValues() {
		EnergySourceDetail detail = Robolectric.buildActivity(EnergySourceDetail.class,
				new Intent().putExtra("energy_source", "COMPRESSED AIR/GASES")).setup().get();
		LinearLayout rows = (LinearLayout) detail.findViewById(R.id.magnitude_group);
		// Compressed air has three rows, in this order: a typed value, a unit spinner and a gas
		// type.
		assertEquals(3, rows.getChildCount());

		AlertDialog psi = openRow(rows, 0);
		((EditText) psi.findViewById(R.id.form)).setText("120");
		press(psi, AlertDialog.BUTTON_POSITIVE);
		assertEquals("120", value(rows, 0));

		AlertDialog unit = openRow(rows, 1);
		Spinner units = (Spinner) unit.findViewById(R.id.form);
		// Position 1 rather than the default 0, so the row has to show the chosen unit and not
		// just the first one.
		units.setSelection(1);
		press(unit, AlertDialog.BUTTON_POSITIVE);
		assertEquals(units.getItemAtPosition(1).toString(), value(rows, 1));

		// an empty gas type leaves its row unset
		press(openRow(rows, 2), AlertDialog.BUTTON_POSITIVE);
		assertEquals("*", value(rows, 2));

		// cancel clears the value shown
		press(openRow(rows, 0), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("*", value(rows, 0));
	}

	@Test
	public void everyListedSourceHasMagnitudesAndEachNameItsForm() {
		for (String source : RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.energy_sources)) {
			assertNotNull(source, MagnitudeManager.map.get(source));
		}
		// Six names, each mapped to a different form type constant.
		assertEquals(MagnitudeManager.DECIMAL, MagnitudeManager.getFormType(MagnitudeManager.Volts));
		assertEquals(MagnitudeManager.NUMERIC, MagnitudeManager.getFormType(MagnitudeManager.Temp));
		assertEquals(MagnitudeManager.PRESSURE_UOM, MagnitudeManager.getFormType(MagnitudeManager.PSIType));
		assertEquals(MagnitudeManager.TEMP_UOM, MagnitudeManager.getFormType(MagnitudeManager.TempType));
		assertEquals(MagnitudeManager.RANGE_1_3, MagnitudeManager.getFormType(MagnitudeManager.Phase));
		assertEquals(MagnitudeManager.STRING, MagnitudeManager.getFormType(MagnitudeManager.Hg));
	}
}
