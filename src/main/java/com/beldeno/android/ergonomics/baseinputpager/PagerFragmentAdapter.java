package com.beldeno.android.ergonomics.baseinputpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.beldeno.android.ergonomics.CONSTANTS;
import com.viewpagerindicator.IconPagerAdapter;

/**
 * One PagerFragment of this package per question, as in the adapter nested in
 * ErgoMeasurementsActivity. Each setter sets the page count, so the pager stays empty until one
 * runs.
 */
public class PagerFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

	private int[] ICONS;
	private String[] QUESTIONS;
	private String[] ANSWERS;
	private int mCount;

	public PagerFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Images wrap by modulo, questions and answers are indexed directly, and question numbers
		// are 1-based. The fragment does not read the type.
		return PagerFragment.newInstance(ICONS[position % ICONS.length], QUESTIONS[position], ANSWERS[position], CONSTANTS.QUESTION_TYPE_NUMERIC, (position+1));
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public int getIconResId(int index) {
		return ICONS[index % ICONS.length];
	}

	public void setImages(int[] res) {
		ICONS = res;
		mCount = ICONS.length;
	}

	public void setQuestions(String[] res) {
		QUESTIONS = res;
		mCount = QUESTIONS.length;
	}

	public void setAnswers(String[] res) {
		ANSWERS = res;
		mCount = ANSWERS.length;
	}

	public String[] getAnswers() {
		return ANSWERS;
	}
}
