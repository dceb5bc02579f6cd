/*
 * Opens EvaluationActivity and MeasurementsActivity with an empty SBNErgoEvaluation and checks
 * their ViewPagers. Each pager must have one page per entry of its question array and show the
 * first question. The first question must come back after the activity is recreated. A yes/no
 * switch page must read its answer from LocalData and write a changed answer back on pause. Two
 * recursive helpers search the view tree for a view by its text or by its class.
 */
package com.beldeno.android.ergonomics.pager;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.beldeno.android.ergonomics.QuestionConstants;
import com.beldeno.android.ergonomics.R;
import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.model.SBNErgoEvaluation;
import com.beldeno.android.ergonomics.pager.evaluation.EvaluationActivity;
import com.beldeno.android.ergonomics.pager.evaluation.MeasurementsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The question pagers' PagerFragmentAdapters (basechoicepager, baseinputpager) in the screens that
 * use them: one page per question, each page its package's fragment. The stretch and tips screens
 * (baserespager) are tested with their jobs.
 */
@RunWith(RobolectricTestRunner.class)
public class PagerAdaptersTest {

	/**
	 * Depth-first search for a TextView whose text equals the given string exactly. Switch is a
	 * TextView subclass, so a switch's own text also counts as a match.
	 */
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

	/**
	 * The "sbnEvaluation" extra carries the empty evaluation the screens are given. setup runs
	 * create, start and resume, so the pager's fragments are attached before the test looks at
	 * them.
	 */
	private static <T extends FragmentActivity> ActivityController<T> screen(Class<T> screen) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("sbnEvaluation", new SBNErgoEvaluation());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	private static ViewPager pager(Class<? extends FragmentActivity> screen) {
		return (ViewPager) screen(screen).get().findViewById(R.id.pager);
	}

	/**
	 * Returns the first view, in depth-first order, that is an instance of the given class, or
	 * null when none is found.
	 */
	private static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void questionPagersShowOnePagePerQuestion() {
		String[] evaluation = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.evaluation_questions);
		ViewPager choice = pager(EvaluationActivity.class);
		// One page per question in the evaluation array.
		assertEquals(evaluation.length, choice.getAdapter().getCount());
		assertTrue(shows(choice, evaluation[0]));

		String[] measurement = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.measurement_questions);
		ViewPager input = pager(MeasurementsActivity.class);
		assertEquals(measurement.length, input.getAdapter().getCount());
		assertTrue(shows(input, measurement[0]));
	}

	@Test
	public void questionPagesComeBackAfterARotation() {
		String[] evaluation = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.evaluation_questions);
		// recreate destroys and rebuilds the activity as a rotation does, so the first page has to
		// be restored by the fragment manager. The pause afterwards runs the recreated activity's
		// pause path.
		ActivityController<EvaluationActivity> choice = screen(EvaluationActivity.class).recreate();
		assertTrue(shows(choice.get().findViewById(R.id.pager), evaluation[0]));
		choice.pause();

		String[] measurement = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.measurement_questions);
		ActivityController<MeasurementsActivity> input = screen(MeasurementsActivity.class).recreate();
		assertTrue(shows(input.get().findViewById(R.id.pager), measurement[0]));
		input.pause();
	}

	@Test
	public void aSwitchQuestionShowsItsYesAndKeepsTheNoGiven() {
		// EVALUATION_TYPES is a static array shared by every test in the process. The original
		// value is kept so the finally block can put it back and later tests see the real type.
		int type = QuestionConstants.EVALUATION_TYPES[0];
		QuestionConstants.EVALUATION_TYPES[0] = 0; // a yes/no switch question
		try {
			// The stored answer under "evaluation-1" belongs to the first question, index 0, whose
			// type was just set to the switch.
			LocalData.setString(RuntimeEnvironment.getApplication(), "evaluation-1", "Yes");
			ActivityController<EvaluationActivity> choice = screen(EvaluationActivity.class);
			Switch yes = (Switch) find(choice.get().findViewById(R.id.pager), Switch.class);
			assertTrue(yes.isChecked());
			yes.setChecked(false);
			// The stored answer is expected to change only after pause; at that point it must read
			// "No".
			choice.pause();
			assertEquals("No", LocalData.getString(RuntimeEnvironment.getApplication(), "evaluation-1", null));
		} finally {
			QuestionConstants.EVALUATION_TYPES[0] = type;
		}
	}
}
