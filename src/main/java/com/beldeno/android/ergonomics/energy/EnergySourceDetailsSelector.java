/*
 * Lists the chosen energy sources, one row per name, each with a button that opens
 * EnergySourceDetail for that source and a button that deletes it after confirmation. The intent's
 * "energy_sources" list is kept as allResults and also backs the adapter, so a deletion in a row
 * changes what next() returns. next(), reached from any menu item, sends allResults back with
 * RESULT_OK and finishes, which lets EnergySourceSequenceSelector pass the list on up the chain.
 */
package com.beldeno.android.ergonomics.energy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldeno.android.ergonomics.R;

import java.util.List;

public class EnergySourceDetailsSelector extends Activity {

    private static final String TAG = "EnergySourceDetailsSelector";

    private Context mContext;
    /**
     * The adapter is built over this same list object. Removing from it and then calling
     * notifyDataSetChanged refreshes the rows, and next() reads it in its current order.
     */
    private List<String> allResults;
    
    private EnergyAdapter mAdapter;
  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		mContext = this;
        setContentView(R.layout.energy_source_detail_list);
   
        ListView lv = (ListView) findViewById(R.id.list);
        // getStringArrayListExtra returns null when the extra is absent, so the caller must always
        // supply it.
        allResults =getIntent().getStringArrayListExtra("energy_sources");
        mAdapter = new EnergyAdapter(mContext, allResults);
        lv.setAdapter(mAdapter);
    }

  	@Override
  	public boolean onCreateOptionsMenu(Menu menu) {
  		MenuInflater inflator = getMenuInflater();
  		inflator.inflate(R.menu.photo_save_menu, menu);
  		super.onCreateOptionsMenu(menu);
  		return true;
  	}

  	/*
  	 * Calls next() when clicked
  	 */
  	@Override
  	public boolean onOptionsItemSelected(MenuItem item) {
  		// Every menu item triggers next(), whatever its id.
  		next();
  		return true;

  	}

  	/*
  	 * Shows a short "Done" message and returns the sources, in their order, under "energy_sources".
  	 */
  	public void next(){
  		//TODO: handle saving all of the data here
  		Toast.makeText(this, "Done",Toast.LENGTH_SHORT).show();
  		// The extra is a String[], not an ArrayList, so receivers must read it with
  		// getStringArrayExtra.
  		setResult(RESULT_OK, new Intent().putExtra("energy_sources", allResults.toArray(new String[allResults.size()])));
  		finish();
  	}
  
   /**
    * The class is inner (non-static) so its listeners can call the activity's
    * startActivityForResult and reach allResults.
    */
   class EnergyAdapter extends ArrayAdapter<String> {
    	  private final Context mContext;
    	  /**
    	   * Refers to the same list as allResults; getView reads names from it by position.
    	   */
    	  private List<String> energySources;

    	  public EnergyAdapter(Context context, List<String> objects) {
    	    super(context, R.layout.energy_source_detail_list_item, objects);
    	    mContext = context;
    	    this.energySources = objects;
    	  }

    	  /*
    	   * Builds a row with buttons to set the values of an energy source or delete it
    	   */
    	  @Override
    	  public View getView(int position, View convertView, ViewGroup parent) {
    	    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	    // A new row is inflated on every call instead of reusing convertView, so each row's
    	    // listeners always bind to its own energySource.
    	    View rowView = inflater.inflate(R.layout.energy_source_detail_list_item, parent, false);

    	    // Final so the click listeners below capture this row's name.
    	    final String energySource = energySources.get(position);

    	    TextView name = (TextView)rowView.findViewById(R.id.title);
    	    name.setText(energySource);

    	    final Button deleteButton = (Button)rowView.findViewById(R.id.delete_btn);
    	    final Button setValuesButton = (Button)rowView.findViewById(R.id.set_values_btn);
    	    setValuesButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
                    Intent i = new Intent(mContext, EnergySourceDetail.class);
                	i.putExtra("energy_source", energySource);
                    startActivityForResult(i, 1);
				}});
    	    deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 AlertDialog.Builder chooserBuilder = new AlertDialog.Builder(mContext);
				     // The dialog is created before it is configured, so the button listeners can
				     // dismiss it through the final chooser reference. setCancelable(false) means
				     // the dialog can only be closed with one of its two buttons.
				     final AlertDialog chooser = chooserBuilder.create();
				     chooser.setMessage("If you delete this energy source all of the associated data will also be lost");
				     chooser.setCancelable(false);
					 // The deleting action sits on the negative button slot and Cancel on the
					 // positive one.
					 chooser.setButton(AlertDialog.BUTTON_NEGATIVE,
							"Yes, delete now.", new DialogInterface.OnClickListener() {
				    	  @Override
				    	  public void onClick(DialogInterface dialogInterface, int i) {	  
				    		  // remove(Object) drops the first entry equal to energySource. With
				    		  // duplicate names, that entry may not belong to this row.
				    		  allResults.remove(energySource);
				    		  // Needed because the list was changed directly rather than through
				    		  // the adapter's own remove.
				    		  notifyDataSetChanged();
				    		  chooser.dismiss();
				    	  }
				      });

				        chooser.setButton(AlertDialog.BUTTON_POSITIVE, "Cancel",
				        		new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface, int i) {
										chooser.dismiss();
									}
				       });
				chooser.show();
				 
				}});
    	    
    	    return rowView;
    	  }
    	
    }
}
