/*
 * Abstract base for pager activities whose adapter is an IntResPagerFragmentAdapter; it holds
 * adapter, pager and indicator fields, and any options-menu item triggers the back action.
 */
package com.beldeno.android.ergonomics.basepager;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.viewpagerindicator.PageIndicator;

import java.util.Random;

public abstract class IntResBaseImagePagerActivity extends FragmentActivity {

	private static final Random RANDOM = new Random();

	IntResPagerFragmentAdapter mAdapter;
	ViewPager mPager;
	PageIndicator mIndicator;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    onBackPressed();
	    return true;
	}
	

}
