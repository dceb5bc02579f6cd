package com.beldeno.android.ergonomics.pager.evaluation;

import android.os.Bundle;

import com.beldeno.android.ergonomics.selectors.PhotoCaptureActivityOld;

/**
 * Takes the back view photo of the evaluation; its path comes back under "pic".
 */
public class Photo2Activity extends PhotoCaptureActivityOld {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle("Back View");
	}
}
