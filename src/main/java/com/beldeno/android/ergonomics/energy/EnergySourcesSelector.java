/*
 * Shows the names from the energy_sources string array as a multiple-choice list and starts the
 * chain of screens that orders them and collects their details. next() gathers the checked names
 * in list order. When at least one is checked, it opens EnergySourceSequenceSelector with them. A
 * RESULT_OK coming back from there is passed on as this activity's own result before it finishes.
 */
package com.beldeno.android.ergonomics.energy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.beldeno.android.ergonomics.R;

import java.util.ArrayList;
import java.util.Arrays;

public  class EnergySourcesSelector extends Activity {

	private ArrayAdapter mAdapter;
	private ListView mListView;
	private ArrayList<String> mEnergySources;
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.energy_sources);
		mContext = this;
    	mListView = (ListView)findViewById(R.id.evaluation_questions);
    	
    	//Create the list and populate it
        mEnergySources = new ArrayList<String>();
        // Copied into a modifiable ArrayList that backs the adapter.
        mEnergySources.addAll(Arrays.asList(getResources()
                .getStringArray(R.array.energy_sources)));
		mAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice, mEnergySources);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setAdapter(mAdapter);
		getActionBar().setTitle("Energy Sources");
	}

  	@Override
  	public boolean onCreateOptionsMenu(Menu menu) {
  		MenuInflater inflator = getMenuInflater();
  		inflator.inflate(R.menu.next_in_order, menu);
  		super.onCreateOptionsMenu(menu);
  		return true;
  	}

  	/*
  	 * Calls next() when clicked
  	 */
  	@Override
  	public boolean onOptionsItemSelected(MenuItem item) {
  		next();
  		return true;

  	}

  	public void next(){
  		// The array can also hold positions that were checked and then unchecked, with the value
  		// false, which is why valueAt is tested. Keys come back in ascending order.
  		SparseBooleanArray checked = mListView.getCheckedItemPositions();
  		ArrayList<String> selectedItems = new ArrayList<String>();
  		// Checking the third item and then the first gives keys 0 and 2, so selectedItems follows
  		// list order, not click order.
  		for (int i = 0; i < checked.size(); i++) {
  		    // Item position in adapter
  		    int position = checked.keyAt(i);
  		    // Add the item if it is checked
  		    if (checked.valueAt(i))
  		        selectedItems.add((String) mAdapter.getItem(position));
  		}
  		
        String[] outputStrArr = new String[selectedItems.size()];
        for (int i = 0; i < selectedItems.size(); i++) { //TODO: remove this crap
        	outputStrArr[i] = selectedItems.get(i);
        }

        // With nothing checked, the action does nothing and the screen stays open.
        if(outputStrArr.length != 0){
            Intent i;
            i = new Intent(this, EnergySourceSequenceSelector.class);
            ArrayList<String> list = new ArrayList<String>(Arrays.asList(outputStrArr));
            i.putStringArrayListExtra("energy_sources", list);
            startActivityForResult(i,777);
        }

  	}

  	@Override
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  		// The ordered sources come back from the end of the chain and go on to the caller.
  		if (resultCode == RESULT_OK) {
  			setResult(RESULT_OK, data);
  			finish();
  		}
  	}
  
}
