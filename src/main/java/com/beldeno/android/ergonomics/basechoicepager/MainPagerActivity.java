/*
 * Sets up a pager of question pages with an underline indicator. It opens on the page index passed
 * in the launching intent's "position" extra, or on page 0 when there are no extras.
 */
package com.beldeno.android.ergonomics.basechoicepager;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.beldeno.android.ergonomics.R;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.Random;

/**
 * This will present a single underline indicator
 */
public class MainPagerActivity extends BaseImagePagerActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_underlines);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		Bundle extras = getIntent().getExtras();
		int positionvalue = 0;
		if (extras != null) {
			// getInt returns 0 for a missing key, so page 0 is also the fallback when extras exist
			// but lack "position".
			positionvalue = extras.getInt("position");
		}

		mAdapter = new PagerFragmentAdapter(getSupportFragmentManager());

		Random r = new Random();
  		// nextInt(6) already yields 0 to 5, so the modulo leaves the value unchanged; it only
  		// picks an index into the six-entry colors array below.
  		int select = r.nextInt(6);
  		select = select % 6;

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		UnderlinePageIndicator mIndicator = (UnderlinePageIndicator)findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		int [] colors = {
			R.color.sbn_blue,
			R.color.sbn_blue,
			R.color.sbn_blue,
			R.color.sbn_blue,
			R.color.sbn_blue,
			R.color.sbn_blue
		};
		mIndicator.setSelectedColor(getResources().getColor(colors[select]));
		// setViewPager above must run first, because the indicator passes this page change on to
		// the pager it is bound to.
		mIndicator.setCurrentItem(positionvalue);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		onBackPressed();
		return true;
	}
}
