/*
 * Lists plain strings and filters them by case-sensitive substring match. Each shown string is
 * split at its first hyphen into a main line and a sub line. originalData keeps the full list,
 * while the count, item lookup and rows read filteredData, and the filter replaces filteredData
 * when it publishes. Both constructors set the same fields, and rows always use
 * completed_breakdown_item.
 */
package com.beldeno.android.ergonomics.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldeno.android.ergonomics.R;

import java.util.ArrayList;
import java.util.List;

public class SearchEvalsAdapter extends ArrayAdapter<String> {

	private final Context mAdapterContext;
	private List<String> originalData;
	private List<String> filteredData;
	private List<String> filteredVisible = new ArrayList<String>();
	private int selectedview = 0;

	public SearchEvalsAdapter(Context context, int layout, List<String> objects) {
		super(context, R.layout.completed_breakdown_item, objects);
		this.mAdapterContext = context;
		this.originalData = objects;
		// The shown list starts as the very list passed in, so every string appears until a filter
		// runs.
		this.filteredData = objects;

	}

	public SearchEvalsAdapter(Context context, int layout, List<String> objects, boolean isFlag) {
		super(context, R.layout.completed_breakdown_item, objects);
		this.mAdapterContext = context;
		this.originalData = objects;
		this.filteredData = objects;

	}

	public List<String> getOriginalData() {
		return originalData;
	}

	public void setOriginalData(List<String> originalData) {
		this.originalData = originalData;
	}

	public List<String> getFilteredData() {
		return filteredData;
	}

	/**
	 * Only swaps the field and does not notify the list view, so a redraw needs
	 * notifyDataSetChanged afterwards.
	 */
	public void setFilteredData(List<String> filteredData) {
		this.filteredData = filteredData;
		filteredVisible.clear();
	}

	@Override
	public int getCount() {
		return filteredData.size();
	}

	@Override
	public String getItem(int position) {
		return filteredData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence charSequence) {
				FilterResults results = new FilterResults();

				// If there's nothing to filter on, return the original data
				if (charSequence == null || charSequence.length() == 0) {
					results.values = originalData;
					results.count = originalData.size();
				} else {
					List<String> filterResultsData = new ArrayList<String>();
					List<String> filterResultsVisible = new ArrayList<String>();
					for (String data : originalData) {

						String visible = data;
						// For example, the query "Lum" keeps "Chair - Lumbar" but not "chair -
						// lumbar".
						if (visible.contains(charSequence)) {

							filterResultsData.add(data);
							filterResultsVisible.add(visible);
						}
					}
					// Each kept string goes into both lists unchanged, so the two hold the same
					// entries in the same order, and the count taken from the data list matches.
					results.values = filterResultsVisible;
					results.count = filterResultsData.size();
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
				// Runs on the UI thread. After an empty query this is originalData itself, so the
				// two fields point to one list.
				filteredData = (List<String>) filterResults.values;
				notifyDataSetChanged();
			}
		};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.completed_breakdown_item, null);

		final LinearLayout countbox = (LinearLayout) view.findViewById(R.id.field_count);
		final TextView countnum = (TextView) view.findViewById(R.id.field_count_num);
		final TextView fieldname = (TextView) view.findViewById(R.id.field_name);
		final TextView fieldsubname = (TextView) view.findViewById(R.id.field_sub_name);
		fieldsubname.setVisibility(View.GONE);
		countnum.setVisibility(View.GONE);
		// The count box is invisible rather than gone, so it still takes its space in the row. The
		// count number is removed from the layout, and so is the sub line unless a hyphen is
		// found.
		countbox.setVisibility(View.INVISIBLE);

		String visible = filteredData.get(position);
		String bigtext = visible;

		// Text before the first hyphen is the main line; the sub line skips the hyphen and the
		// character after it, so "Chair - Lumbar" shows "Chair " and "Lumbar". A hyphen at the end
		// leaves the sub line empty.
		if (bigtext.contains("-")) {
			fieldsubname.setVisibility(View.VISIBLE);
			int occurence = bigtext.indexOf("-");
			String part1 = bigtext.substring(0, occurence);
			String part2 = bigtext.substring(Math.min(occurence + 2, bigtext.length()));
			fieldname.setText(part1);
			fieldsubname.setText(part2);
		} else {
			fieldname.setText(bigtext);
		}

		Log.v("SBN Ergonomics SKGTESTERTAG", "bigtext: " + bigtext);
		fieldname.setTag("1");
		countbox.setTag("2");
		// The row tag holds the selection value in force when this row is built.
		view.setTag(selectedview);

		return view;
	}

	public void setSelectedView(int spec) {
		this.selectedview = spec;
	}
}
