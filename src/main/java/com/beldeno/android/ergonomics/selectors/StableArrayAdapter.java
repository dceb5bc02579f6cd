package com.beldeno.android.ergonomics.selectors;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * An ArrayAdapter whose item ids follow the items, not their positions, so a row keeps its id
 * while DynamicListView moves it. The items must be distinct.
 */
public class StableArrayAdapter extends ArrayAdapter<String> {

	private HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

	public StableArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
		for (int i = 0; i < objects.size(); ++i) {
			mIdMap.put(objects.get(i), i);
		}
	}

	@Override
	public long getItemId(int position) {
		return mIdMap.get(getItem(position));
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
