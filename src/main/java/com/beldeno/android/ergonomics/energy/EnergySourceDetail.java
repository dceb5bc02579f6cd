/*
 * Shows one energy source's detail screen. For each magnitude listed for that source in
 * MagnitudeManager.map it adds a clickable row, and clicking a row opens a dialog whose input form
 * is picked by MagnitudeManager.getFormType. Six fixed rows (PPE, LOTO equipment, safety
 * equipment, safety process, isolation and photo) launch selector activities with their own
 * request codes. onActivityResult routes each result by that code back onto this screen's labels
 * and into sbnProcedure. The magnitude dialogs write only to the row labels, and any action-bar
 * item finishes the activity.
 */
package com.beldeno.android.ergonomics.energy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.beldeno.android.ergonomics.R;
import com.beldeno.android.ergonomics.model.SBNProcedure;
import com.beldeno.android.ergonomics.selectors.DescriptionSelector;
import com.beldeno.android.ergonomics.selectors.LOTOEquipmentSelector;
import com.beldeno.android.ergonomics.selectors.PPESelector;
import com.beldeno.android.ergonomics.selectors.PhotoCaptureActivityOld;
import com.beldeno.android.ergonomics.selectors.SafetyEquipmentSelector;
import com.beldeno.android.ergonomics.selectors.SafetyProcessSelector;

public class EnergySourceDetail extends Activity implements View.OnClickListener{

	private Context mContext;
    /**
     * Collects data returned by the selectors. In this class only the isolation description (as
     * the name) and the photo file path are stored in it, and nothing here reads them back.
     */
    private SBNProcedure sbnProcedure = new SBNProcedure();
       
    /**
     * Request codes passed to startActivityForResult in onClick and matched in onActivityResult.
     * Each must stay distinct or a result would be routed to the wrong branch.
     */
    private final int PPE = 0;
    private final int SAFETY_EQUIP = 1;
    private final int LOCKOUTTAGOUT_EQUIP = 2;
    private final int ISOLATION = 3;
    private final int PHOTO = 4;
    private final int SAFETY_PROCESS = 5;
    

    private String mEnergySource;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Set by EnergySourceDetailsSelector. It must be an exact key of MagnitudeManager.map, and
        // the same string titles the action bar.
        mEnergySource = getIntent().getStringExtra("energy_source");
        getActionBar().setTitle(mEnergySource);
        setContentView(R.layout.energy_source_detail);
        
        // For "HEAT/COLD" this yields {"Temp", "Temp Type", "Source"}, so three rows are added in
        // that order. A name with no entry gives null, and the for loop below then throws
        // NullPointerException.
        String[] mags = MagnitudeManager.map.get(mEnergySource); //ELECTRICITY is an example
        LinearLayout magnitudes = (LinearLayout) findViewById(R.id.magnitude_group);
        
        for(String name:mags)
        {
        	// Each row is inflated without a parent and added below. Its first child holds the
        	// magnitude name, which onClick later passes to getFormType to choose the form.
        	LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.magnitude_template,null);
        	TextView label = (TextView)layout.getChildAt(0);
        	label.setText(name);
        	// onClick dispatches on view id. A magnitude row matches none of the fixed ids, so it
        	// reaches the final branch there.
        	layout.setOnClickListener(this);
        	magnitudes.addView(layout);
        }
        findViewById(R.id.ppe).setOnClickListener(this);
        findViewById(R.id.loto_equipment).setOnClickListener(this);
        findViewById(R.id.safety_equipment).setOnClickListener(this);
        findViewById(R.id.safety_process).setOnClickListener(this);
        findViewById(R.id.isolation).setOnClickListener(this);
        findViewById(R.id.photo).setOnClickListener(this);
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
  		// Every menu item, whatever its id, closes the screen.
  		next();
  		return true;

  	}

  	/*
  	 * Closes this screen.
  	 */
  	public void next(){
  		//TODO: handle saving all of the data here
        finish();
  	}
  	
  	/**
  	 * Fixed buttons start a selector for a result. Any other view is treated as a magnitude row
  	 * and opens an input dialog.
  	 */
  	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.ppe){
		    startActivityForResult(new Intent(this, PPESelector.class),PPE);
		}else if(view.getId() == R.id.safety_equipment){
		    startActivityForResult(new Intent(this, SafetyEquipmentSelector.class),SAFETY_EQUIP);
		}else if(view.getId() == R.id.loto_equipment){
		    startActivityForResult(new Intent(this, LOTOEquipmentSelector.class),LOCKOUTTAGOUT_EQUIP);
		}else if(view.getId() == R.id.safety_process){
		    startActivityForResult(new Intent(this, SafetyProcessSelector.class),SAFETY_PROCESS);
		}else if(view.getId() == R.id.isolation){
		    startActivityForResult(new Intent(this, DescriptionSelector.class),ISOLATION);
		}else if(view.getId() == R.id.photo){
		    startActivityForResult(new Intent(this, PhotoCaptureActivityOld.class),PHOTO);
		}else{
			// The row's second child is the label updated after Save or reset to "*" on Cancel.
			// The first child's text is the magnitude name used to pick the form type.
			final TextView label = (TextView)((LinearLayout)view).getChildAt(1);
		    LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    // For example "Volts" gives DECIMAL and inflates form_decimal, while "#Phase" gives
		    // RANGE_1_3 and inflates form_range_1_3.
		    int type = MagnitudeManager.getFormType(((TextView)((LinearLayout)view).getChildAt(0)).getText().toString());
		    View layout = inflater.inflate(R.layout.magnitude_layout, (ViewGroup) findViewById(R.id.layout_root));
		    LinearLayout formContainer = ((LinearLayout)layout.findViewById(R.id.magnitude_group));
		    View v = null;
		    switch(type){
		    case MagnitudeManager.NUMERIC:
			    v = inflater.inflate(R.layout.form_numeric, (ViewGroup) findViewById(R.id.layout_root));
		    	break;
		    case MagnitudeManager.DECIMAL:
			    v = inflater.inflate(R.layout.form_decimal, (ViewGroup) findViewById(R.id.layout_root));
		    	break;
		    case MagnitudeManager.PRESSURE_UOM:
			    v = inflater.inflate(R.layout.form_pressure_uom, (ViewGroup) findViewById(R.id.layout_root));
		    	break;
		    case MagnitudeManager.TEMP_UOM:
			    v = inflater.inflate(R.layout.form_temp_uom, (ViewGroup) findViewById(R.id.layout_root));
		    	break;
		    case MagnitudeManager.RANGE_1_3: //TODO
			    v = inflater.inflate(R.layout.form_range_1_3, (ViewGroup) findViewById(R.id.layout_root));
		    	break;
		    case MagnitudeManager.STRING: //Details
			    v = inflater.inflate(R.layout.form_string, (ViewGroup) findViewById(R.id.layout_root));
		    	break;
		    }
		    // getFormType only returns the six constants handled above, so v is always set before
		    // it is added.
		    formContainer.addView(v);
		    final View form = v;
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setView(layout);

		    builder.setPositiveButton("Save",
		      new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		      	String Value = "";
		    		  // Every form exposes its input under R.id.form: an EditText for the numeric,
		    		  // decimal and string types, and a Spinner for the pressure, temperature and
		    		  // range types.
		    		  if(type == MagnitudeManager.NUMERIC || type == MagnitudeManager.DECIMAL || type == MagnitudeManager.STRING){
		    			  Value = ((EditText)form.findViewById(R.id.form)).getText().toString();
		    		  }else {
		    			  Value = ((Spinner)form.findViewById(R.id.form)).getSelectedItem().toString();
		    		  }
		    		  
		    		  // An empty entry leaves the row label and its style unchanged. A non-empty
		    		  // one turns the label green, shows the value in a toast and replaces the
		    		  // label text with it.
		    		  if(!Value.isEmpty()){
			      			//set label green and save data to appropriate place.
			     			makeGreen(label);
			    		  	Toast.makeText(mContext, Value, Toast.LENGTH_SHORT).show();
		    		  // Every case sets the label to the raw value, so the switch has the same
		    		  // effect for each type.
		    		  switch(type){
		    		  case MagnitudeManager.NUMERIC:
		    			  label.setText(Value);
		    			  break;
		    		  case MagnitudeManager.DECIMAL:
		    			  label.setText(Value);
		    			  break;
		    		  case MagnitudeManager.PRESSURE_UOM:
		    			  label.setText(Value);
		    			  break;
		    		  case MagnitudeManager.TEMP_UOM:
		    			  label.setText(Value);
		    			  break;
		    		  case MagnitudeManager.RANGE_1_3:
		    			  label.setText(Value);
		    			  break;
		    		  case MagnitudeManager.STRING: //Details
		    			  label.setText(Value);
		    			  break;
		    			  default:
		    				  break;
		    		  }
		      			dialog.dismiss();
		    		  }
		        }
		     });

		    builder.setNegativeButton("Cancel",
		            new DialogInterface.OnClickListener() {
		              @Override
		              public void onClick(DialogInterface dialog, int which) {
		            	  // Cancel resets the label to "*", discarding any value saved before for
		            	  // this row.
		            	  label.setText("*");
		                dialog.dismiss();
		              }
		            });

		    AlertDialog dialog = builder.create();
		    dialog.show();
		    form.findViewById(R.id.form).findFocus();
		}
	}
	
  	/**
  	 * Applies the greenBoldText style's text appearance, marking a row as filled in.
  	 */
  	private void makeGreen(TextView v){
  		v.setTextAppearance(mContext, R.style.greenBoldText);
  	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For the first four selectors, a successful result only shows a toast; no returned data
		// is read.
		if(requestCode == PPE){
			if(resultCode == RESULT_OK){	
		        //TODO: handle no data object or handle finished what ever..
				Toast.makeText(mContext, "IN PROGRESS",Toast.LENGTH_SHORT).show();
		    }else { //CANCELED
		        //do nothing
		    }
		}else if(requestCode == SAFETY_EQUIP){
			if(resultCode == RESULT_OK){
		        //TODO: handle no data object or handle finished what ever..
				Toast.makeText(mContext, "IN PROGRESS",Toast.LENGTH_SHORT).show();
		    }else { //CANCELED
		        //do nothing
		    }
		}else if(requestCode == LOCKOUTTAGOUT_EQUIP){
			if(resultCode == RESULT_OK){
		        //TODO: handle no data object or handle finished what ever..
				Toast.makeText(mContext, "IN PROGRESS",Toast.LENGTH_SHORT).show();
		    }else { //CANCELED
		        //do nothing
		    }
		}else if(requestCode == SAFETY_PROCESS){
			if(resultCode == RESULT_OK){
		        //TODO: handle no data object or handle finished what ever..
				Toast.makeText(mContext, "IN PROGRESS",Toast.LENGTH_SHORT).show();
		    }else { //CANCELED
		        //do nothing
		    }
		}else if(requestCode == ISOLATION){
			if(resultCode == RESULT_OK){
				// The description arrives as a Serializable extra under "desc". A blank or
				// whitespace-only value changes nothing.
				String desc = (String)data.getExtras().getSerializable("desc");
				if(!desc.trim().isEmpty()){ 
					sbnProcedure.setName(desc);
			        TextView tv = (TextView) findViewById(R.id.isolation_label);
					// The description is stored whole but shown shortened: the 12-character "Main
					// breaker" becomes "Main bre...", while a 9-character description is shown in
					// full.
					if(desc.length() >= 10){
						desc = desc.substring(0, 8) + "...";
					}
			        tv.setText(desc);
			        makeGreen(tv);
				}
		    }else { //CANCELED
		        //do nothing
		    }
		}else if(requestCode == PHOTO){
			if(resultCode == RESULT_OK){
			     TextView tv = (TextView)findViewById(R.id.photo_label);
			     // "pic" holds a file path. The decoded bitmap becomes the thumbnail, the path is
			     // kept in sbnProcedure, and the placeholder label is hidden.
			     String pic  = (String)data.getExtras().getSerializable("pic");
			     Bitmap bitmap = BitmapFactory.decodeFile(pic);
		         ImageView iv = (ImageView) findViewById(R.id.photo_thumbnail);
		         iv.setImageBitmap(bitmap);
				 sbnProcedure.setPhotoFilePath(pic);
			     tv.setVisibility(View.GONE);
		    }else { //CANCELED
		        //do nothing
		    }
		}else{
			// An unrecognised request code only shows the toast.
			Toast.makeText(mContext, "IN PROGRESS",Toast.LENGTH_SHORT).show();
		}
	}

}
