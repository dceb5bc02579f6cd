/*
 * Drives HeightSelector under Robolectric. An incoming height extra of 70 inches must show as 5
 * feet and 10 inches. An empty inch field must block saving with a toast and keep the screen open.
 * Saving 6 ft 1 in must return RESULT_OK with 73 inches. A second test checks that a picked
 * recommendation leaves no height to save.
 */
package com.beldeno.android.ergonomics.selectors;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.beldeno.android.ergonomics.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The height arrives and leaves in inches and is edited as feet and inches.
 */
@RunWith(RobolectricTestRunner.class)
public class HeightSelectorTest {

	@Test
	public void splitsTheHeightIntoFeetAndInchesAndJoinsThemBack() {
		HeightSelector selector = Robolectric.buildActivity(HeightSelector.class,
				new Intent().putExtra("height", 70)).setup().get();
		EditText feet = (EditText) selector.findViewById(R.id.height_entry_ft);
		EditText inches = (EditText) selector.findViewById(R.id.height_entry_in);
		assertEquals("5", feet.getText().toString());
		assertEquals("10", inches.getText().toString());

		// Clearing only the inch field is enough to trip the both-values check.
		inches.setText("");
		selector.findViewById(R.id.save_btn).performClick();
		assertEquals("Please enter both feet and inch values for height!", ShadowToast.getTextOfLatestToast());
		assertFalse(selector.isFinishing());

		feet.setText("6");
		inches.setText("1");
		selector.findViewById(R.id.save_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		// 6 feet times 12 plus 1 gives 73; the extra is read back as a Serializable, so it must be
		// a boxed Integer to equal 73.
		assertEquals(73, shadowOf(selector).getResultIntent().getSerializableExtra("height"));
	}

	@Test
	public void aPickedRecommendationIsNoHeightToSave() {
		HeightSelector selector = Robolectric.buildActivity(HeightSelector.class,
				new Intent().putExtra("height", 70).putExtra("useRecommendations", true)).setup().get();
		selector.findViewById(R.id.recommendation_btn).performClick();
		// Hands a recommendation result straight back to the selector, as if the screen it started
		// had returned OK, without running that screen.
		shadowOf(selector).receiveResult(shadowOf(selector).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("recommendationText", "Raise the desk"));
		selector.findViewById(R.id.save_btn).performClick();
		// The save is refused: the result code stays at its default RESULT_CANCELED and the same
		// missing-values toast appears.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(selector).getResultCode());
		assertEquals("Please enter both feet and inch values for height!", ShadowToast.getTextOfLatestToast());
	}
}
