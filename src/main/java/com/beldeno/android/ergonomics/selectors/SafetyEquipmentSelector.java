/*
 * Safety equipment checklist built from the safety_equipment_choices string array by the base
 * class.
 */
package com.beldeno.android.ergonomics.selectors;

import com.beldeno.android.ergonomics.R;

public class SafetyEquipmentSelector extends MultiChoiceSelector {

	public SafetyEquipmentSelector() {
		super("Safety Equipment", R.array.safety_equipment_choices);
	}
}
