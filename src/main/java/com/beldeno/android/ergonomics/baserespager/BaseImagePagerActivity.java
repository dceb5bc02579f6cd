/*
 * Base activity that holds the adapter, pager and indicator fields for image pager screens, and
 * makes any options item, the up arrow included, act as the back button.
 */
package com.beldeno.android.ergonomics.baserespager;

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
