/*
 * Shows the question pages in a ViewPager with an underline indicator. It opens on the page index
 * passed in the launching intent's "position" extra. onCreate sets up the action bar with
 * home-as-up, builds a PagerFragmentAdapter on the support fragment manager and attaches it to the
 * pager. Only then does it tie the indicator to the pager. Any options item returns to the
 * previous screen.
 */
package com.beldeno.android.ergonomics.baseinputpager;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.beldeno.android.ergonomics.R;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.Random;

/**
 * This is the pager activity -- which serves as the delivery system for the fragments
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
        // Without extras, or when the extras have no "position" key, the pager opens at page 0.
        int positionvalue = 0;
        if(extras !=null)
        {
            positionvalue = extras.getInt("position");
        }

        mAdapter = new PagerFragmentAdapter(getSupportFragmentManager());
        Random rnd = new Random();
        // select is in 0..5, an index into the six-entry colour array below, so the indicator
        // colour is picked at random from that array.
        int select = rnd.nextInt(6);
        select = select % 6;
        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        UnderlinePageIndicator indicator = (UnderlinePageIndicator)findViewById(R.id.indicator);
        // The indicator must be bound to the pager before setCurrentItem below, because the
        // indicator moves the attached pager.
        indicator.setViewPager(mPager);
        int[] unselect = new int[] {
                R.color.sbn_blue, R.color.sbn_blue, R.color.sbn_blue,R.color.sbn_blue, 
                R.color.sbn_blue, R.color.sbn_blue,
        };
        indicator.setSelectedColor(getResources().getColor(unselect[select]));
        // Passing a position past the adapter's last page makes the pager clamp to the nearest
        // valid page.
        indicator.setCurrentItem(positionvalue);
    }

	/* (non-Javadoc)
	 * @see com.beldeno.android.ergonomics.baseinputpager.BaseImagePagerActivity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up/home and every other menu item behave like the back key.
        onBackPressed();
		return true;
	}
}
