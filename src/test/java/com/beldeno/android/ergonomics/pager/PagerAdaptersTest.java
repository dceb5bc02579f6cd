package com.beldeno.android.ergonomics.pager;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldeno.android.ergonomics.R;
import com.beldeno.android.ergonomics.model.SBNErgoEvaluation;
import com.beldeno.android.ergonomics.pager.evaluation.EvaluationActivity;
import com.beldeno.android.ergonomics.pager.evaluation.MeasurementsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The question pagers' PagerFragmentAdapters (basechoicepager, baseinputpager) in the screens that
 * use them: one page per question, each page its package's fragment. The stretch and tips screens
 * (baserespager) are tested with their jobs.
 */
@RunWith(RobolectricTestRunner.class)
public class PagerAdaptersTest {

	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static ViewPager pager(Class<? extends android.app.Activity> screen) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("sbnEvaluation", new SBNErgoEvaluation());
		return (ViewPager) Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.pager);
	}

	@Test
	public void questionPagersShowOnePagePerQuestion() {
		String[] evaluation = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.evaluation_questions);
		ViewPager choice = pager(EvaluationActivity.class);
		assertEquals(evaluation.length, choice.getAdapter().getCount());
		assertTrue(shows(choice, evaluation[0]));

		String[] measurement = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.measurement_questions);
		ViewPager input = pager(MeasurementsActivity.class);
		assertEquals(measurement.length, input.getAdapter().getCount());
		assertTrue(shows(input, measurement[0]));
	}
}
