package com.beldeno.android.ergonomics.selectors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A ListView whose rows are moved by a long press followed by a drag. Each move is made in the
 * list given to setEnergySourceList, which must be the list behind the adapter.
 */
public class DynamicListView extends ListView {

	private ArrayList<String> mEnergySourceList;
	// position of the row being dragged, or INVALID_POSITION when no drag is under way
	private int mDragPosition = INVALID_POSITION;

	public DynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				mDragPosition = position;
				return true;
			}
		});
	}

	public void setEnergySourceList(ArrayList<String> energySourceList) {
		mEnergySourceList = energySourceList;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDragPosition == INVALID_POSITION) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// The dragged row takes the place of the row under the finger.
			int position = pointToPosition((int) event.getX(), (int) event.getY());
			if (position != INVALID_POSITION && position != mDragPosition) {
				mEnergySourceList.add(position, mEnergySourceList.remove(mDragPosition));
				mDragPosition = position;
				((BaseAdapter) getAdapter()).notifyDataSetChanged();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragPosition = INVALID_POSITION;
			break;
		}
		return true;
	}
}
