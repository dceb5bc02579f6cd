/*
 * Builds a new procedure on one screen. Each tappable row opens a picker activity with
 * startActivityForResult and its own request code. onActivityResult matches that code, stores the
 * returned value in the shared sbnProcedure model and marks the row's label green through
 * makeGreen. The general-info row is different: it sends the whole model out and takes the
 * returned model back in its place.
 */
package com.beldeno.android.ergonomics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldeno.android.ergonomics.energy.EnergySourcesSelector;
import com.beldeno.android.ergonomics.model.SBNProcedure;
import com.beldeno.android.ergonomics.selectors.DescriptionSelector;
import com.beldeno.android.ergonomics.selectors.LocationSelector;
import com.beldeno.android.ergonomics.selectors.PhotoCaptureActivityOld;

public class CreateProcedureActivity extends Activity implements  View.OnClickListener {

	/**
	 * Model filled in piece by piece by onActivityResult, and replaced as a whole when the
	 * general-info screen returns.
	 */
	private SBNProcedure sbnProcedure = new SBNProcedure();

	private Context mContext;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, so each must
	 * differ from the others.
	 */
	private final int GENERAL_INFO = 0;
	private final int LOCATION = 1;
	private final int LOCATION_COMMENT = 2;
	private final int PREPARER_NAME = 3;
	private final int PREPARER_SIGNATURE = 4;

	private final int ENERGY_SOURCES = 7;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		setContentView(R.layout.create_procedure);

		findViewById(R.id.photos).setOnClickListener(this);
		findViewById(R.id.measurements).setOnClickListener(this);
		findViewById(R.id.preparer_name).setOnClickListener(this);
		findViewById(R.id.preparer_name_signature).setOnClickListener(this);
		findViewById(R.id.evaluation_questions).setOnClickListener(this);
		findViewById(R.id.initial_evaluation).setOnClickListener(this);


		findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				//TODO Save procedure

			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closes without setting a result, so whatever was gathered in sbnProcedure is
				// dropped.
				finish();
			}
		});
			
	}

	public void onClick(View view) {
		// Both DescriptionSelector rows launch the same activity, so only the request code decides
		// which field the returned text fills.
		if (view.getId() == (R.id.photos)) {
			startActivityForResult(new Intent(this, LocationSelector.class),LOCATION);
		} else if (view.getId() == (R.id.measurements)) {
			startActivityForResult(new Intent(this, DescriptionSelector.class),LOCATION_COMMENT);
		} else if (view.getId() == (R.id.preparer_name)) {
			startActivityForResult(new Intent(this, DescriptionSelector.class),PREPARER_NAME);
		} else if (view.getId() == (R.id.preparer_name_signature)) {
			startActivityForResult(new Intent(this, PhotoCaptureActivityOld.class),PREPARER_SIGNATURE);
		} else if (view.getId() == (R.id.evaluation_questions)) {
			startActivityForResult(new Intent(this, EnergySourcesSelector.class),ENERGY_SOURCES);
		} else if (view.getId() == (R.id.initial_evaluation)) {
			Intent i = new Intent(this, CreateProcedureGeneralInfoActivity.class);
			// The current model goes out with the intent so the general-info screen can edit it
			// and send it back under the same key.
			i.putExtra("sbnProcedure",sbnProcedure);
			startActivityForResult(i,GENERAL_INFO);
		}  
	}

	private void makeGreen(TextView v) {
    	v.setTextAppearance(mContext, R.style.greenBoldText);
    }
	@Override
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  		    
    	if (requestCode == LOCATION) {

    		if (resultCode == Activity.RESULT_OK) {

    			String location = (String) data.getExtras().getSerializable("location");
				sbnProcedure.setLocation(location);
				TextView tv = (TextView) findViewById(R.id.photos_label);
				// The label shows the model's formatted location, not the raw string. Text of 10
				// or more characters is cut to 8 characters plus "...": 12 characters show the
				// first 8 and "...", while 9 characters are shown whole.
				String desc = sbnProcedure.getLocation().format();
				if (desc.length() >= 10) {
					desc = desc.substring(0,8) + "...";				
				}
				tv.setText(desc);
				makeGreen(tv); 
    		}
    	} else if (requestCode == LOCATION_COMMENT) {

    		if (resultCode == Activity.RESULT_OK) {

    			String desc = (String) data.getExtras().getSerializable("desc");
    			// Blank or whitespace-only text is ignored, and the model and label keep their
    			// previous state.
    			if (!desc.trim().isEmpty()) {
	 				TextView tv = (TextView) findViewById(R.id.measurements_label);

    				sbnProcedure.setLocationComment(desc);
    	
   					if (desc.length() >= 10) {
						desc = desc.substring(0,8) + "...";				
					}
    	
	 				tv.setText(desc);
	 	
	 				makeGreen(tv); 
    			
    			}
    		}	
    	} else if (requestCode == PREPARER_NAME) {

    		if (resultCode == Activity.RESULT_OK) {

    			String desc = (String) data.getExtras().getSerializable("desc");
    			if (!desc.trim().isEmpty()) {
    				sbnProcedure.setName(desc);
	 				TextView tv = (TextView) findViewById(R.id.preparer_name_label);
	 				
   					if (desc.length() >= 10) {
						desc = desc.substring(0,8) + "...";				
					}
    	
	 				tv.setText(desc);
	 	
	 				makeGreen(tv); 
    			
    			}
    		}
	 	} else if (requestCode == PREPARER_SIGNATURE) {

    		if (resultCode == Activity.RESULT_OK) {
    			TextView tv = (TextView) findViewById(R.id.preparer_name_signature_label);

    			
    			String pic = (String) data.getExtras().getSerializable("pic");
				// Only the file path goes into the model. The decoded bitmap is used just for the
				// thumbnail, and the text label is hidden once the thumbnail is shown.
				Bitmap bitmap = BitmapFactory.decodeFile(pic);

				sbnProcedure.setSignatureFilePath(pic);

				ImageView iv = (ImageView) findViewById(R.id.preparer_name_signature_thumbnail);
				iv.setImageBitmap(bitmap);
				tv.setVisibility(View.GONE);
    		}
    	} else if (requestCode == ENERGY_SOURCES) {
			if (resultCode == Activity.RESULT_OK) {
				TextView tv = (TextView) findViewById(R.id.evaluation_questions_label);    			
				String[] e = data.getExtras().getStringArray("energy_sources");
				// An empty selection changes nothing. Otherwise the label shows the count, for
				// example "3" for three sources.
				if (e.length != 0) {
					sbnProcedure.setEnergySources(e);
					tv.setText(""+e.length);
					makeGreen(tv); 
				}
			}
	 	} else if (requestCode == GENERAL_INFO) {
			if (resultCode == Activity.RESULT_OK) {
				TextView tv = (TextView) findViewById(R.id.initial_evaluation_label);    			
				// The returned object becomes the model, so edits made on the general-info screen
				// take effect here.
				sbnProcedure = (SBNProcedure) data.getExtras().getSerializable("sbnProcedure");
				tv.setText("OK");
				makeGreen(tv); 
				
			}       	            
    	}
    }



}
