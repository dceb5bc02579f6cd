package com.beldeno.android.ergonomics;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Help: the questions list, and a tapped question's answer. */
@RunWith(RobolectricTestRunner.class)
public class HelperActivityTest {

	@Test
	public void tappingAQuestionShowsItsAnswer() {
		HelperActivity help = Robolectric.buildActivity(HelperActivity.class).setup().get();
		ListView list = help.getListView();
		assertEquals(HelpConstants.HELP_QUESTIONS.length, list.getAdapter().getCount());
		int last = HelpConstants.HELP_QUESTIONS.length - 1;
		shadowOf(list).performItemClick(last);
		assertEquals(HelpConstants.HELP_ANSWERS[last] + "\n",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
