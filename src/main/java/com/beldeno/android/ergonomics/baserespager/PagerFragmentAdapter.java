package com.beldeno.android.ergonomics.baserespager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.beldeno.android.ergonomics.basepager.IntResPagerFragment;
import com.beldeno.android.ergonomics.basepager.IntResPagerFragmentAdapter;

/**
 * basepager.IntResPagerFragmentAdapter with the drawables given through setImages instead of the
 * fixed CONSTANTS.STRETCH_IMAGES. The pages are basepager.IntResPagerFragment, as this package
 * has no fragment of its own. Empty until setImages runs.
 */
public class PagerFragmentAdapter extends IntResPagerFragmentAdapter {

	private int[] mImages = new int[0];

	public PagerFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return IntResPagerFragment.newInstance(mImages[position], "");
	}

	@Override
	public int getCount() {
		return mImages.length;
	}

	@Override
	public int getIconResId(int index) {
		return mImages[index];
	}

	public void setImages(int[] images) {
		mImages = images;
		notifyDataSetChanged();
	}
}
