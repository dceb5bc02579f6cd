/*
 * Shows a list of exception records as rows, each inflated from the exception_item layout and
 * filled from the record's fields. Owner names come from a map held by the application object,
 * keyed by the owner's object id. The location text is built from the linked location record's
 * primary, secondary and tertiary fields. A failure while filling a row is printed, and the row is
 * returned with the fields set before the failure.
 */
package com.beldeno.android.ergonomics.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.parse.ParseObject;
import com.beldeno.android.ergonomics.R;
import com.beldeno.android.ergonomics.SBN;
import com.beldeno.android.ergonomics.model.SBNLocation;
import com.beldeno.android.ergonomics.util.DateUtils;

import java.util.Date;
import java.util.List;

public class ExceptionHistoryAdapter extends ArrayAdapter<ParseObject> {

	private final Context mContext;
	/**
	 * Kept so getView can read each record by its list position.
	 */
	private final List<ParseObject> values;

	public ExceptionHistoryAdapter(Context context, List<ParseObject> objects) {
		super(context, R.layout.job_item, objects);
		this.mContext = context;
		this.values = objects;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.exception_item, parent, false);
		Date openDate = values.get(position).getDate("openDate");
		String desc = values.get(position).getString("description");
		String status = values.get(position).getString("status");
		ParseObject location = values.get(position).getParseObject("location");
		ParseObject owner = values.get(position).getParseObject("owner");
		TextView statusView = (TextView) rowView.findViewById(R.id.status);
		TextView locationView = (TextView) rowView.findViewById(R.id.location);
		TextView ownerView = (TextView) rowView.findViewById(R.id.owner);
		TextView dueView = (TextView) rowView.findViewById(R.id.date);
		TextView descView = (TextView) rowView.findViewById(R.id.description);
		// All the filling sits in one try block. A context that is not an Activity stops it before
		// any text is set, and a null owner or location stops it at that field, leaving the fields
		// after it blank.
		try {
			SBN sbn = (SBN) (((Activity) mContext).getApplication());
			dueView.setText(DateUtils.dateLabel(openDate));
			descView.setText(desc);
			statusView.setText(status);

			// The names map is looked up by the owner's object id, so an id missing from the map
			// gives null text for the owner.
			ownerView.setText(sbn.getUserNames(mContext).get(owner.getObjectId()));

			String loc = new SBNLocation(location.getString("primary"), location.getString("secondary"), location.getString("tertiary")).format();

			locationView.setText(loc);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return rowView;
	}

}
