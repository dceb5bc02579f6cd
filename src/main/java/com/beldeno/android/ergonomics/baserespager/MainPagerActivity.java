/*
 * Opens the image pager screen. It loads the underline layout, turns on the action bar's up arrow,
 * builds a PagerFragmentAdapter, and binds it and an underline indicator to the pager, starting at
 * the page given in the launch extras.
 */
package com.beldeno.android.ergonomics.baserespager;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.beldeno.android.ergonomics.R;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.Random;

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
      // Without extras, or without a "position" key, the pager starts at page 0.
      positionvalue = extras.getInt("position");
    }

    mAdapter = new PagerFragmentAdapter(getSupportFragmentManager());

    Random random = new Random();
    // Gives 0 to 5, a valid index into the six-entry rgb array; every entry is sbn_blue, so the
    // indicator colour is the same whichever index comes up.
    int select = random.nextInt(6);
    select = select % 6;

    int[] rgb = new int[] { R.color.sbn_blue, R.color.sbn_blue,
            R.color.sbn_blue, R.color.sbn_blue, R.color.sbn_blue, R.color.sbn_blue };


    mPager = (ViewPager) findViewById(R.id.pager);
    mPager.setAdapter(mAdapter);

    UnderlinePageIndicator mIndicator = (UnderlinePageIndicator)findViewById(R.id.indicator);


    mIndicator.setViewPager(mPager);
    mIndicator.setSelectedColor(getResources().getColor(rgb[select]));
    mIndicator.setCurrentItem(positionvalue);

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    onBackPressed();
    return true;
  }
}
