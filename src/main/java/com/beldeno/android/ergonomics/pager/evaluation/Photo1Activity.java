package com.beldeno.android.ergonomics.pager.evaluation;

import android.os.Bundle;

import com.beldeno.android.ergonomics.selectors.PhotoCaptureActivityOld;

/**
 * Takes the side view photo of the evaluation; its path comes back under "pic".
 */
public class Photo1Activity extends PhotoCaptureActivityOld {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle("Side View");
	}
}
