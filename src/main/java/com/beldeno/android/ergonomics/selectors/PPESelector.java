/*
 * Protective equipment checklist built from the ppe_choices string array.
 */
package com.beldeno.android.ergonomics.selectors;

import com.beldeno.android.ergonomics.R;

public class PPESelector extends MultiChoiceSelector {

	public PPESelector() {
		super("Protective Equipment", R.array.ppe_choices);
	}
}
