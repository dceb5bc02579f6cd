/*
 * Base for pager screens: it holds the adapter, pager and indicator fields that subclasses set up,
 * and turns every options-menu item, such as the action bar's up arrow, into a back press.
 */
package com.beldeno.android.ergonomics.basechoicepager;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.viewpagerindicator.PageIndicator;

import java.util.Random;

/**
 * Base activity containing ViewPager and its indicator.
 */
public abstract class BaseImagePagerActivity extends FragmentActivity {

	private static final Random RANDOM = new Random();

	PagerFragmentAdapter mAdapter;
	ViewPager mPager;
	PageIndicator mIndicator;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}

}
