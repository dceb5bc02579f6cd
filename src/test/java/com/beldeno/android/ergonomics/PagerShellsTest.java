/*
 * Opens each of three MainPagerActivity shells with the extra position 0 and checks that its
 * ViewPager adapter has no pages. It then sends a default RoboMenuItem to onOptionsItemSelected
 * and checks that the shell finishes. The shell's class name is the assertion message, so a
 * failure names the shell.
 */
package com.beldeno.android.ergonomics;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The three pager shells open on their empty adapters, and any menu item leaves them.
 */
@RunWith(RobolectricTestRunner.class)
public class PagerShellsTest {

	@Test
	public void openEmptyAndLeaveByTheMenu() {
		// The same steps run for each package's MainPagerActivity.
		for (Class<? extends Activity> shell : new Class[] {
				com.beldeno.android.ergonomics.basechoicepager.MainPagerActivity.class,
				com.beldeno.android.ergonomics.baseinputpager.MainPagerActivity.class,
				com.beldeno.android.ergonomics.baserespager.MainPagerActivity.class }) {
			Activity pager = Robolectric.buildActivity(shell, new Intent().putExtra("position", 0)).setup().get();
			assertEquals(shell.getName(), 0, ((ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount());
			// A default RoboMenuItem, carrying no particular id, is enough to make each shell
			// finish.
			pager.onOptionsItemSelected(new RoboMenuItem());
			assertTrue(shell.getName(), pager.isFinishing());
		}
	}
}
