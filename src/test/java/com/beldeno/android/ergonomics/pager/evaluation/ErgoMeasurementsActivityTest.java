/*
 * Drives ErgoMeasurementsActivity, whose pager adapter is attached only after a background read,
 * so both tests poll with BackendUsers.waitFor before touching the pager. Answers are typed into
 * each page's EditText, found through the fragment tag the pager gives each position. The options
 * menu then finishes the activity with a "measurements" string array in the result intent. The
 * tests check that typed values reach that array whether or not Done was pressed, and after
 * swipes, pauses and a recreate.
 */
package com.beldeno.android.ergonomics.pager.evaluation;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.beldeno.android.ergonomics.BackendUsers;
import com.beldeno.android.ergonomics.R;
import com.beldeno.android.ergonomics.model.SBNErgoEvaluation;
import com.beldeno.android.ergonomics.model.SBNProcedure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older measurements pager: its pages come up once its background read ends, and the menu
 * returns the measurements typed on them.
 */
@RunWith(RobolectricTestRunner.class)
public class ErgoMeasurementsActivityTest {

	@Test
	public void pagesComeUpAndTheMenuReturnsTheTypedMeasurements() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent().putExtra("sbnEvaluation", new SBNErgoEvaluation())
				.putExtra("sbnProcedure", new SBNProcedure());
		final ErgoMeasurementsActivity activity =
				Robolectric.buildActivity(ErgoMeasurementsActivity.class, intent).setup().get();
		// Polls until the background read has attached an adapter; before that, the pager has no
		// pages to look up.
		BackendUsers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewPager) activity.findViewById(R.id.pager)).getAdapter() != null;
			}
		});
		// One page per entry of the measurement questions array.
		assertEquals(app.getResources().getStringArray(R.array.measurement_questions).length,
				((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
		// the shown page with the keyboard's Done, its loaded neighbour without, neither paused
		entry(activity, 0).setText("42");
		entry(activity, 0).onEditorAction(EditorInfo.IME_ACTION_DONE);
		entry(activity, 1).setText("43");

		// A bare RoboMenuItem is enough to make the activity finish with its result.
		activity.onOptionsItemSelected(new RoboMenuItem());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		String[] measurements = shadowOf(activity).getResultIntent().getStringArrayExtra("measurements");
		assertEquals("42", measurements[0]);
		assertEquals("43", measurements[1]);
		// Page 2 was never loaded, since the pager keeps only the shown page and its neighbour, so
		// its answer comes back as an empty string rather than null.
		assertEquals("", measurements[2]);
		assertNotNull(shadowOf(activity).getResultIntent().getSerializableExtra("sbnProcedure"));
		// the fragment manager brings a page back by its class name
		assertNotNull(Fragment.instantiate(activity, ErgoMeasurementsActivity.PagerFragment.class.getName()));
	}


	/**
	 * Reads the pager again through screen.get(), because after a recreate the controller holds a
	 * new activity instance.
	 */
	private static ViewPager pager(final ActivityController<ErgoMeasurementsActivity> screen) throws Exception {
		BackendUsers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewPager) screen.get().findViewById(R.id.pager)).getAdapter() != null;
			}
		});
		return (ViewPager) screen.get().findViewById(R.id.pager);
	}

	/**
	 * The tag "android:switcher:<pager id>:<position>" is the form FragmentPagerAdapter uses for
	 * its pages. Child 2 of the fragment's ll layout is the page's EditText. The fragment must be
	 * loaded, or the lookup returns null and the cast call fails.
	 */
	private static EditText entry(ErgoMeasurementsActivity activity, int page) {
		return (EditText) ((ErgoMeasurementsActivity.PagerFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + page)).ll.getChildAt(2);
	}

	@Test
	public void aTypedMeasurementOutlivesSwipesPausesAndARotation() throws Exception {
		// The "position" extra makes the screen open on page 2.
		Intent intent = new Intent().putExtra("sbnEvaluation", new SBNErgoEvaluation()).putExtra("position", 2);
		ActivityController<ErgoMeasurementsActivity> screen =
				Robolectric.buildActivity(ErgoMeasurementsActivity.class, intent).setup();
		ViewPager pager = pager(screen);
		assertEquals(2, pager.getCurrentItem());
		// Page 6 is far from page 2, so the text is typed into a freshly loaded page, and Done is
		// never pressed.
		pager.setCurrentItem(6, false);
		entry(screen.get(), 6).setText("42"); // typed, without the keyboard's Done
		// Going back to page 2 takes page 6 out of the loaded range, so its view is destroyed.
		// Returning to page 6 then shows whether the typed text was kept.
		pager.setCurrentItem(2, false);
		pager.setCurrentItem(6, false);
		assertEquals("42", entry(screen.get(), 6).getText().toString());
		screen.pause().resume();

		pager.setCurrentItem(2, false);
		// The recreate happens while page 6 is not loaded, so the result index 6 can still read
		// "42" only if the value was kept outside the page's view.
		screen.recreate();
		pager(screen);
		screen.pause().resume();
		screen.get().onOptionsItemSelected(new RoboMenuItem());
		assertEquals("42", shadowOf(screen.get()).getResultIntent().getStringArrayExtra("measurements")[6]);
	}
}
