/*
 * Base activity for pager screens. It holds the pager, its page indicator and its adapter as
 * package-visible fields for subclasses to fill in. Any options menu item, the home button
 * included, acts as a back press.
 */
package com.beldeno.android.ergonomics.baseinputpager;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.viewpagerindicator.PageIndicator;

import java.util.Random;

public abstract class BaseImagePagerActivity extends FragmentActivity {

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    private static final Random RANDOM = new Random();

    ViewPager mPager;

    PageIndicator mIndicator;
    PagerFragmentAdapter mAdapter;


    
}
