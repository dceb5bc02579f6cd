/*
 * Gives the pager one PagerFragment per page, built from parallel lists of full bitmaps, low
 * bitmaps and names that callers set through the setters. The page count starts at the length of
 * ICONS. setFiles replaces it with the full-bitmap list's size, and setCount can also replace it.
 * Titles and icons are picked from fixed arrays by the position modulo the length of ICONS.
 */
package com.beldeno.android.ergonomics.basepager;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.parse.ParseFile;
import com.beldeno.android.ergonomics.R;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

// Hands out a new PagerFragment instance for each image, with the image
// as the content and the associated name as text.

public class PagerFragmentAdapter extends FragmentPagerAdapter implements
    IconPagerAdapter {

  protected static final String[] CONTENT = new String[] { "Image", "Image",
      "Image", "Image", "Image", "Image", "Image", "Image", "Image", "Image",
      "Image", "Image", "Image", "Image", "Image", "Image", "Image" };

  protected static final int[] ICONS = new int[] {R.drawable.oldimage , R.drawable.oldimage ,
      R.drawable.oldimage, R.drawable.oldimage ,
      R.drawable.oldimage, R.drawable.oldimage ,
      R.drawable.oldimage, R.drawable.oldimage };

  /**
   * getNames returns this same field, which is still null while fields are initialised, so the
   * list stays null until setNames is called.
   */
  private ArrayList<String> panelNameList = getNames();
  private ArrayList<ParseFile> parseFileList = new ArrayList<ParseFile>();
  private ArrayList<Bitmap> parseBitmapList = new ArrayList<Bitmap>();
  private ArrayList<Bitmap> parseLowBitmapList = new ArrayList<Bitmap>();

  private int mCount = ICONS.length;

  public PagerFragmentAdapter(FragmentManager fm) {
    super(fm);
  }

  @Override
  public Fragment getItem(int position) {
    Log.v("TrinityTour Parse", "Tried to get at the following list: "+panelNameList.size());
    // The three lists are indexed by position directly, so each must hold at least getCount()
    // entries; only the icon index wraps around.
    return PagerFragment.newInstance(ICONS[position % ICONS.length], parseBitmapList.get(position), parseLowBitmapList.get(position), panelNameList.get(position));
  }
  
  public Fragment getItem(int position, String text) {
    return PagerFragment.newInstance(ICONS[position % ICONS.length], parseBitmapList.get(position), parseLowBitmapList.get(position), panelNameList.get(position));
  }

  @Override
  public int getCount() {
    return mCount;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // The modulo keeps the index between 0 and 7, inside CONTENT, and every entry there is
    // "Image".
    return CONTENT[position % ICONS.length];
  }

  @Override
  public int getIconResId(int index) {
    return ICONS[index % ICONS.length];
  }

  public void setCount(int count) {
    // A count outside 1 to 10 is ignored: the current count stays and the pager is not notified.
    if (count > 0 && count <= 10) {
      mCount = count;
      notifyDataSetChanged();
    }
  }

  public ArrayList<String> getNames() {
    return panelNameList;
  }

  public void setNames(ArrayList<String> list) {
    panelNameList = list;
    this.panelNameList = list;
  }

  public ArrayList<Bitmap> getFiles() {
    return parseBitmapList;
  }

  public void setFiles(ArrayList<Bitmap> list) {
    parseBitmapList = list;
    this.parseBitmapList = list;
    // The page count follows the full-bitmap list, so the name and low-bitmap lists must be at
    // least this long.
    mCount = parseBitmapList.size();
  }

  public void setLowFiles(ArrayList<Bitmap> list) {
    parseLowBitmapList = list;
    this.parseLowBitmapList = list;
  }

}
