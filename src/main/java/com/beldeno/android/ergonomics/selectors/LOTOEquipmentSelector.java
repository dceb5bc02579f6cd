/*
 * Lockout equipment checklist, listing the loto_equipment_choices string array under its title.
 */
package com.beldeno.android.ergonomics.selectors;

import com.beldeno.android.ergonomics.R;

public class LOTOEquipmentSelector extends MultiChoiceSelector {

	public LOTOEquipmentSelector() {
		super("Lockout Equipment", R.array.loto_equipment_choices);
	}
}
