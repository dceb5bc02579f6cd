package com.beldeno.android.ergonomics.pager.stretch;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.beldeno.android.ergonomics.BackendUsers;
import com.beldeno.android.ergonomics.CONSTANTS;
import com.beldeno.android.ergonomics.R;
import com.beldeno.android.ergonomics.basepager.MainPagerActivity;
import com.viewpagerindicator.IconPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** The stretches and tips pagers, and the two older pagers, with the Parse datastore left off. */
@RunWith(RobolectricTestRunner.class)
public class StretchPagersTest {

	/** Opens the screen and waits for its background read to attach the adapter. */
	private static ViewPager open(Class<? extends Activity> screen) throws Exception {
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		BackendUsers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null;
			}
		});
		return pager;
	}

	private static void assertPages(ViewPager pager, int[] images) {
		assertEquals(images.length, pager.getAdapter().getCount());
		for (int i = 0; i < images.length; i++) {
			assertEquals(images[i], ((IconPagerAdapter) pager.getAdapter()).getIconResId(i));
		}
	}

	@Test
	public void stretchesPageThroughTheirImages() throws Exception {
		ViewPager pager = open(StretchActivity.class);
		assertPages(pager, CONSTANTS.STRETCH_IMAGES);
		View root = pager.getRootView();
		View next = root.findViewById(R.id.nav_right);
		for (int i = 0; i < 20; i++) {
			next.performClick();
		}
		assertEquals(16, pager.getCurrentItem());
		assertEquals(View.INVISIBLE, next.getVisibility());
		root.findViewById(R.id.nav_left).performClick();
		assertEquals(15, pager.getCurrentItem());
		assertEquals(View.VISIBLE, next.getVisibility());
	}

	@Test
	public void tipsPageThroughTheirImages() throws Exception {
		ViewPager pager = open(AtAGlanceActivity.class);
		assertPages(pager, CONSTANTS.GLANCE_IMAGES);
		View root = pager.getRootView();
		root.findViewById(R.id.nav_left).performClick();
		assertEquals(0, pager.getCurrentItem());
		for (int i = 0; i < 10; i++) {
			root.findViewById(R.id.nav_right).performClick();
		}
		assertEquals(6, pager.getCurrentItem());
	}

	@Test
	public void olderPagersOpen() throws Exception {
		assertPages(open(StretchActivity2.class), CONSTANTS.STRETCH_IMAGES);
		assertPages(open(MainPagerActivity.class), CONSTANTS.STRETCH_IMAGES);
	}
}
