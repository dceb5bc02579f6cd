/*
 * Abstract base for fragment activities that page images in a ViewPager with an indicator; it
 * holds adapter, pager and indicator fields, and any options-menu item acts as back.
 */
package com.beldeno.android.ergonomics.basepager;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.viewpagerindicator.PageIndicator;

import java.util.Random;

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
