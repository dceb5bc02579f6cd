/*
 * Supplies pager pages from the fixed IMAGES resource-id array. Each position becomes an
 * IntResPagerFragment for that image with a fixed greeting text, and the same id doubles as the
 * indicator icon. The page count starts at IMAGES.length, and setCount or setFiles can change it.
 * The name and bitmap lists are stored for callers but do not change the pages built.
 */
package com.beldeno.android.ergonomics.basepager;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.parse.ParseFile;
import com.beldeno.android.ergonomics.CONSTANTS;
import com.beldeno.android.ergonomics.R;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

public class IntResPagerFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

	/**
	 * getPageTitle reads these titles by position, so the page count must not exceed their 17
	 * entries.
	 */
	protected static final String[] CONTENT = new String[] { "Image", "Image",
			"Image", "Image", "Image", "Image", "Image", "Image", "Image", "Image", "Image",
			"Image", "Image", "Image", "Image", "Image", "Image",};
	protected static final int[] ICONS = new int[] {
			R.drawable.oldimage,
			R.drawable.oldimage,
			R.drawable.oldimage,
			R.drawable.oldimage,
			R.drawable.oldimage,
			R.drawable.oldimage,
			R.drawable.oldimage,
			R.drawable.oldimage
	};
	protected static final int[] IMAGES = CONSTANTS.STRETCH_IMAGES;
	
	private ArrayList<String> panelNameList;
	private ArrayList<ParseFile> parseFileList;
	private ArrayList<Bitmap> parseBitmapList, parseLowBitmapList;
	
	/**
	 * getItem and getIconResId index IMAGES with positions below this count, so it must stay
	 * within IMAGES.length.
	 */
	private int mCount = IMAGES.length;

	public IntResPagerFragmentAdapter(FragmentManager fm) {
		super(fm);
		// getNames returns the field itself, which is still null here, so the name list stays null
		// until setNames is called.
		panelNameList = getNames();
        parseFileList = new ArrayList<ParseFile>();
        parseBitmapList = new ArrayList<Bitmap>();
        parseLowBitmapList = new ArrayList<Bitmap>();
	}

	@Override
	public Fragment getItem(int position) {
		Log.v("TrinityTour Parse", "Tried to get at the following list: "+IMAGES.length);
		// FragmentPagerAdapter calls this only when the fragment manager has no fragment for the
		// position, and then keeps the returned page.
		return IntResPagerFragment.newInstance(
				IMAGES[position],
				"Hello!");
	}
	
	/**
	 * Ignores text and builds the same page as getItem(int).
	 */
	public Fragment getItem(int position, String text) {
		Log.v("TrinityTour Parse", "Tried to get at the following list: "+IMAGES.length);
		return IntResPagerFragment.newInstance(
				IMAGES[position],
				"Hello!");
	}


	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return CONTENT[position];
	}
	
	

	@Override
	public int getIconResId(int index) {
		return IMAGES[index];
	}

	public void setCount(int count) {
		// Accepts only 1 to 10; 0, negative values and values above 10 are dropped without a
		// notify. For example, setCount(12) leaves the count unchanged.
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}
	
	public ArrayList<String> getNames() {
		return panelNameList;
	}

	public void setNames(ArrayList<String> list) {
		this.panelNameList = list;
		this.panelNameList = list;
	}

	public ArrayList<Bitmap> getFiles() {
		return parseBitmapList;
	}

	public void setFiles(ArrayList<Bitmap> list) {
		this.parseBitmapList = list;
		this.parseBitmapList = list;
		// The count follows the list size with no upper bound and without notifyDataSetChanged; an
		// empty list sets it to 0.
		mCount = list.size();
	}

	public void setLowFiles(ArrayList<Bitmap> list) {
		this.parseLowBitmapList = list;
		this.parseLowBitmapList = list;
	}

}
