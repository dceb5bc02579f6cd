/*
 * Lists Parse records by their completion date, formatted as month/day/year with 24-hour time, and
 * filters them by a substring match on that text. The full list stays in originalData, while
 * getCount, getItem and getView read filteredData. The filter replaces filteredData when it
 * publishes, and the setters replace either list directly. A selection value set from outside
 * becomes the tag of every row built after it is set.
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

import com.parse.ParseObject;
import com.beldeno.android.ergonomics.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchAdapter extends ArrayAdapter<ParseObject> {

	private final Context mAdapterContext;
	private List<ParseObject> originalData;
	private List<ParseObject> filteredData;
	/**
	 * One formatted date per shown record after setFilteredData runs; the first constructor seeds
	 * it with one blank entry per record.
	 */
	private List<String> filteredVisible = new ArrayList<String>();
	/**
	 * Stored as the row tag in getView, so only rows built after setSelectedView carry a new
	 * value.
	 */
	private int selectedview = 0;

	public SearchAdapter(Context context, int layout, List<ParseObject> objects) {
		super(context, R.layout.list_breakdown_item, objects);
		this.mAdapterContext = context;
		this.originalData = objects;
		// Both fields start as the same list object, so every record shows until a filter runs.
		this.filteredData = objects;
		for (ParseObject object : objects) {
			filteredVisible.add(" ");
		}

	}

	public SearchAdapter(Context context, int layout, List<ParseObject> objects, boolean isFlag) {
		super(context, R.layout.dispose_breakdown_item, objects);
		this.mAdapterContext = context;
		this.originalData = objects;
		this.filteredData = objects;

	}

	public List<ParseObject> getOriginalData() {
		return originalData;
	}

	public void setOriginalData(List<ParseObject> originalData) {
		this.originalData = originalData;
	}

	public List<ParseObject> getFilteredData() {
		return filteredData;
	}

	/**
	 * Swaps the shown list and rebuilds the formatted dates for it. A record without a completion
	 * date makes format throw here.
	 */
	public void setFilteredData(List<ParseObject> filteredData) {
		this.filteredData = filteredData;
		filteredVisible.clear();
		for (ParseObject object : filteredData) {
			Date d = object.getDate("completionDate");
			SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			String visible = df.format(d);
			filteredVisible.add(visible);
		}
	}

	@Override
	public int getCount() {
		return filteredData.size();
	}

	@Override
	public ParseObject getItem(int position) {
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
					// Hands back the original list itself, so clearing the query makes
					// filteredData and originalData one list again.
					results.values = originalData;
					results.count = originalData.size();
				} else {
					List<ParseObject> filterResultsData = new ArrayList<ParseObject>();
					List<String> filterResultsVisible = new ArrayList<String>();
					for (ParseObject data : originalData) {
						// match against the formatted completion date
						Date date = data.getDate("completionDate");
						SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
						String visible = df.format(date);
						// The match is case-sensitive and runs over the whole formatted string, so
						// the query :30 keeps both 10:15:30 and 10:30:00, because minutes and
						// seconds both match.
						if (visible.contains(charSequence)) {

							filterResultsData.add(data);
							filterResultsVisible.add(visible);
						}
					}
					results.values = filterResultsData;
					results.count = filterResultsData.size();
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
				// Runs on the UI thread after filtering. The cast relies on performFiltering
				// storing a List of records in both branches.
				filteredData = (List<ParseObject>) filterResults.values;
				notifyDataSetChanged();
			}
		};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.list_breakdown_item, null);

		final LinearLayout countbox = (LinearLayout) view.findViewById(R.id.field_count);
		final TextView countnum = (TextView) view.findViewById(R.id.field_count_num);
		final TextView fieldname = (TextView) view.findViewById(R.id.field_name);

		// The count box and its number are removed from the layout, so the row shows only the date
		// text.
		countnum.setVisibility(View.GONE);
		countbox.setVisibility(View.GONE);

		Date date = filteredData.get(position).getDate("completionDate");
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		String visible = df.format(date);
		String bigtext = visible;
		fieldname.setText(bigtext);
		Log.v("SBN Ergonomics SKGTESTERTAG", "bigtext: " + bigtext);
		// The name text and the count box get the fixed tags "1" and "2", and the row itself
		// carries the current selection value.
		fieldname.setTag("1");
		countbox.setTag("2");
		view.setTag(selectedview);

		return view;
	}

	public void setSelectedView(int spec) {
		this.selectedview = spec;
	}
}
