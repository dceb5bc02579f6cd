/*
 * Checks the help list built from HelpConstants: one row per question, and tapping a row opens an
 * alert with that question's answer. It also feeds SearchEvalsAdapter its own strings to show how
 * a row's text is split around the hyphen into a name and a sub line.
 */
package com.beldeno.android.ergonomics;

import android.view.View;
import android.widget.ListView;

import com.beldeno.android.ergonomics.adapters.SearchEvalsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static com.beldeno.android.ergonomics.SafetyScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Help: the questions list (SearchEvalsAdapter), and a tapped question's answer. */
@RunWith(RobolectricTestRunner.class)
public class HelperActivityTest {

	@Test
	public void tappingAQuestionShowsItsAnswer() {
		HelperActivity help = Robolectric.buildActivity(HelperActivity.class).setup().get();
		ListView list = help.getListView();
		// One row for each entry of HELP_QUESTIONS.
		assertEquals(HelpConstants.HELP_QUESTIONS.length, list.getAdapter().getCount());
		int last = HelpConstants.HELP_QUESTIONS.length - 1;
		// The last row, so the test uses the highest valid index of the answers array.
		shadowOf(list).performItemClick(last);
		// The alert message is the answer with one newline added.
		assertEquals(HelpConstants.HELP_ANSWERS[last] + "\n",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aRowEndingInAHyphenShowsAnEmptySubLine() {
		HelperActivity help = Robolectric.buildActivity(HelperActivity.class).setup().get();
		// For "Chair - Lumbar" the name keeps the trailing space ("Chair ") and the sub line is
		// "Lumbar". For "Desk -" the name is "Desk " and the sub line is empty.
		SearchEvalsAdapter adapter = new SearchEvalsAdapter(help, R.layout.list_breakdown_item,
				Arrays.asList("Chair - Lumbar", "Desk -"), true);
		View row = adapter.getView(0, null, help.getListView());
		assertEquals("Chair ", text(row, R.id.field_name));
		assertEquals("Lumbar", text(row, R.id.field_sub_name));
		row = adapter.getView(1, null, help.getListView());
		assertEquals("Desk ", text(row, R.id.field_name));
		assertEquals("", text(row, R.id.field_sub_name));
	}
}
