/*
 * Lets the user reorder the selected energy sources before their details are entered. The list
 * from the "energy_sources" extra is shared by the StableArrayAdapter, the DynamicListView and
 * next(), so next() forwards it in whatever order it holds at that point. next(), triggered by any
 * menu item, opens EnergySourceDetailsSelector with that list. A RESULT_OK from that screen is
 * copied into this activity's result and the activity finishes, while a cancel leaves the user
 * here.
 */
package com.beldeno.android.ergonomics.energy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.beldeno.android.ergonomics.R;
import com.beldeno.android.ergonomics.selectors.DynamicListView;
import com.beldeno.android.ergonomics.selectors.StableArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;

//TODO: Add ability to delete from the list.
public class EnergySourceSequenceSelector extends Activity {

	DynamicListView mListView;
	StableArrayAdapter mAdapter;
	/**
	 * The adapter and the list view hold this same list by reference.
	 */
	ArrayList<String> mEnergySourcesList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.energy_source_sequencer);
		mEnergySourcesList = getIntent().getStringArrayListExtra("energy_sources");
		mAdapter = new StableArrayAdapter(this, R.layout.energy_source_item, mEnergySourcesList);
        mListView = (DynamicListView) findViewById(R.id.listview);
        mListView.setEnergySourceList(mEnergySourcesList);
        mListView.setAdapter(mAdapter);
        mListView.setChoiceMode(DynamicListView.CHOICE_MODE_SINGLE);
		getActionBar().setTitle("Sequence Editor");
		Toast.makeText(this, "Long press items in the list to move them around.",Toast.LENGTH_SHORT).show();
    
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
  		
        String[] stockArr = new String[mEnergySourcesList.size()];
        Intent i;
        i = new Intent(this, EnergySourceDetailsSelector.class);
  
        // Copies the current order into a new ArrayList, so the outgoing extra holds a snapshot.
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(mEnergySourcesList.toArray(stockArr)));
        i.putStringArrayListExtra("energy_sources", list);
        // Uses the same request code as EnergySourcesSelector. Its result is passed back below.
        startActivityForResult(i,777);

  	}

  	@Override
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  		// Any non-OK result, whatever its request code, is ignored and this screen stays open.
  		if (resultCode == RESULT_OK) {
  			setResult(RESULT_OK, data);
  			finish();
  		}
  	}


}
