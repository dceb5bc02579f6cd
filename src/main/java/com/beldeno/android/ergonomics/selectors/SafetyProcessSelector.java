/*
 * Safety process checklist built from the safety_process_choices string array by the base class.
 */
package com.beldeno.android.ergonomics.selectors;

import com.beldeno.android.ergonomics.R;

public class SafetyProcessSelector extends MultiChoiceSelector {

	public SafetyProcessSelector() {
		super("Safety Process", R.array.safety_process_choices);
	}
}
