/*
 * Opens the stretch and tips pagers, plus two older pagers, and waits for each one's background
 * read to attach an adapter. It checks each page's icon resource against the CONSTANTS image
 * arrays, in order. It also checks that the left and right buttons stop at the ends and hide the
 * right button on the last page, and that the "position" extra picks the opening page. Pages must
 * come back after a recreate, including a PagerFragment built from given bitmaps and a name.
 */
package com.beldeno.android.ergonomics.pager.stretch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldeno.android.ergonomics.BackendUsers;
import com.beldeno.android.ergonomics.CONSTANTS;
import com.beldeno.android.ergonomics.R;
import com.beldeno.android.ergonomics.basepager.MainPagerActivity;
import com.beldeno.android.ergonomics.basepager.PagerFragment;
import com.viewpagerindicator.IconPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

/** The stretches and tips pagers, and the two older pagers, with the Parse datastore left off. */
@RunWith(RobolectricTestRunner.class)
public class StretchPagersTest {

	/** Opens the screen and waits for its background read to attach the adapter. */
	private static ViewPager open(Class<? extends Activity> screen) throws Exception {
		// Builds the activity, runs it through setup, then waits as the overload below does.
		return open(Robolectric.buildActivity(screen).setup());
	}

	/**
	 * The pager is looked up once and the same instance is returned after the adapter appears.
	 */
	private static ViewPager open(ActivityController<? extends Activity> screen) throws Exception {
		final ViewPager pager = (ViewPager) screen.get().findViewById(R.id.pager);
		BackendUsers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null;
			}
		});
		return pager;
	}

	/**
	 * The adapter must implement IconPagerAdapter: the page count and each page's icon id must
	 * match the array, position for position.
	 */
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
		// Twenty clicks run past the end; the pager must stay on index 16 and hide the right
		// button there.
		for (int i = 0; i < 20; i++) {
			next.performClick();
		}
		assertEquals(16, pager.getCurrentItem());
		assertEquals(View.INVISIBLE, next.getVisibility());
		// One click left moves back one page and makes the right button visible again.
		root.findViewById(R.id.nav_left).performClick();
		assertEquals(15, pager.getCurrentItem());
		assertEquals(View.VISIBLE, next.getVisibility());
	}

	@Test
	public void tipsPageThroughTheirImages() throws Exception {
		ViewPager pager = open(AtAGlanceActivity.class);
		assertPages(pager, CONSTANTS.GLANCE_IMAGES);
		View root = pager.getRootView();
		// Clicking left on the first page leaves the pager on index 0.
		root.findViewById(R.id.nav_left).performClick();
		assertEquals(0, pager.getCurrentItem());
		// Ten clicks run past the end, and the pager stops at index 6.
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

	@Test
	public void pagersOpenOnTheGivenPosition() throws Exception {
		// Each screen is opened with the "position" extra set to 3 and must open on page 3.
		for (Class<? extends Activity> screen : new Class[] { StretchActivity.class, AtAGlanceActivity.class, MainPagerActivity.class }) {
			assertEquals(3, open(Robolectric.buildActivity(screen, new Intent().putExtra("position", 3)).setup()).getCurrentItem());
		}
	}

	/** A page's picture: the first view down its first children. */
	private static ImageView image(View page) {
		// Follows the first child down until an ImageView is reached. A view that is neither an
		// ImageView nor a ViewGroup on that path fails the cast.
		while (!(page instanceof ImageView)) {
			page = ((ViewGroup) page).getChildAt(0);
		}
		return (ImageView) page;
	}

	@Test
	public void pagesComeBackAfterARotation() throws Exception {
		ActivityController<StretchActivity2> stretches = Robolectric.buildActivity(StretchActivity2.class).setup();
		open(stretches);
		// After the recreate the pager is waited for again, and the fragment for position 0 must
		// have its image drawable back.
		stretches.recreate();
		ViewPager pager = open(stretches);
		Fragment first = stretches.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		assertNotNull(image(first.getView()).getDrawable());

		// the page with the record's bitmaps and name
		ActivityController<MainPagerActivity> older = Robolectric.buildActivity(MainPagerActivity.class).setup();
		// A small 4 by 3 bitmap is passed as both bitmaps of the page. The page is added straight
		// into the content view with the tag "page" so it can be found after the recreate.
		Bitmap image = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		((FragmentActivity) older.get()).getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, PagerFragment.newInstance(R.drawable.oldimage, image, image, "Wrist stretch"), "page").commit();
		// After the recreate the page's name must show in the view with id 1337, and its image
		// must hold the very same Bitmap object.
		older.recreate();
		View page = older.get().getSupportFragmentManager().findFragmentByTag("page").getView();
		assertEquals("Wrist stretch", ((TextView) page.findViewById(1337)).getText().toString());
		assertSame(image, ((BitmapDrawable) image(page).getDrawable()).getBitmap());
	}
}
