/*
 * Lists plain strings, one per row, using the row layout the caller passes in; that layout must
 * contain a location_name text view.
 */
package com.beldeno.android.ergonomics.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.beldeno.android.ergonomics.R;

import java.util.ArrayList;

public class LocationAdapter extends ArrayAdapter<String> {
	private final LayoutInflater mInflater;
	private Context mContext;
	private int mLayoutId;
	private ArrayList<String> mValues;

	public LocationAdapter(Context context, int layout, ArrayList<String> objects) {
		super(context, layout, objects);
		mContext = context;
		mLayoutId = layout;
		mValues = objects;
		// The inflater is taken from the Activity, so a context of any other kind fails this cast
		// when the adapter is built.
		mInflater = ((Activity) context).getLayoutInflater();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = mInflater.inflate(mLayoutId, parent, false);
		TextView name = (TextView) rowView.findViewById(R.id.location_name);
		name.setText(mValues.get(position));
		return rowView;
	}

}
