/*
 * Edits the general-information fields of a procedure passed in through the "sbnProcedure" intent
 * extra. Each row opens a picker with its own request code, and onActivityResult writes the
 * returned value into that procedure, then updates and greens the row's label. Choosing any
 * options-menu item calls next, which sends the edited procedure back under the same key with
 * RESULT_OK and closes the screen. onCreate must read the procedure before results arrive, because
 * every result branch writes into it.
 */
package com.beldeno.android.ergonomics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldeno.android.ergonomics.model.SBNProcedure;
import com.beldeno.android.ergonomics.selectors.DescriptionSelector;
import com.beldeno.android.ergonomics.selectors.PhotoCaptureActivityOld;

public class CreateProcedureGeneralInfoActivity extends Activity  implements  View.OnClickListener {

	/**
	 * Set only from the launching intent and handed back by next.
	 */
	private SBNProcedure sbnProcedure;
	private Context mContext;
	/**
	 * Request codes that pair each launch in onClick with its branch in onActivityResult.
	 */
	private final int EQUIPMENT_NAME = 0;
	private final int BARCODE = 1;
	private final int SCOPE_OF_WORK = 2;
	private final int PHOTO = 3;
	private final int CONTACT_NAME = 4;
	private final int CONTACT_INFO = 5;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.create_procedure_general_info);
		mContext = this;

		// Read before any listener is attached, so the model is already in place when a result
		// handler runs.
		sbnProcedure = (SBNProcedure) getIntent().getSerializableExtra("sbnProcedure");

		findViewById(R.id.equipment_name).setOnClickListener(this);
		findViewById(R.id.barcode).setOnClickListener(this);
		findViewById(R.id.scope_of_work).setOnClickListener(this);
		findViewById(R.id.photo).setOnClickListener(this);
		findViewById(R.id.contact_name).setOnClickListener(this);
		findViewById(R.id.contact_info).setOnClickListener(this);


	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.photo_save_menu, menu);

		super.onCreateOptionsMenu(menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		next();
		return true;
	}
	public void next(){
		Intent returnIntent = new Intent();
		Bundle b = new Bundle();
		b.putSerializable("sbnProcedure",sbnProcedure);
		returnIntent.putExtras(b);
		// The caller adopts the returned procedure only on RESULT_OK. Leaving any other way sends
		// back no OK result, and the caller keeps its own model.
		setResult(RESULT_OK,returnIntent); 
		
		finish();
	}

	public void onClick(View view) {
		if (view.getId() == (R.id.equipment_name)) {
			// All text rows use DescriptionSelector, so only the request code tells which field
			// the returned "desc" string fills.
			startActivityForResult(new Intent(this, DescriptionSelector.class),EQUIPMENT_NAME);
			//TODO Barcode
		} else if (view.getId() == (R.id.barcode)) {
			startActivityForResult(new Intent(this, DescriptionSelector.class),BARCODE);
		} else if (view.getId() == (R.id.scope_of_work)) {
			startActivityForResult(new Intent(this, DescriptionSelector.class),SCOPE_OF_WORK);
		} else if (view.getId() == (R.id.photo)) {
			startActivityForResult(new Intent(this, PhotoCaptureActivityOld.class),PHOTO);
		} else if (view.getId() == (R.id.contact_name)) {
			startActivityForResult(new Intent(this, DescriptionSelector.class),CONTACT_NAME);
		} else if (view.getId() == (R.id.contact_info)) {
			startActivityForResult(new Intent(this, DescriptionSelector.class),CONTACT_INFO);
		}  
	}

	private void makeGreen(TextView v) {
		v.setTextAppearance(mContext, R.style.greenBoldText);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == EQUIPMENT_NAME) {
			if (resultCode == Activity.RESULT_OK) {

				String desc = (String) data.getExtras().getSerializable("desc");
				// Whitespace-only text is skipped. Text of 10 or more characters is shortened for
				// display: a 15-character name shows its first 8 characters followed by "...".
				if (!desc.trim().isEmpty()) {
					TextView tv = (TextView) findViewById(R.id.equipment_name_label);
					sbnProcedure.setEquipmentName(desc);
					if (desc.length() >= 10) {
						desc = desc.substring(0,8) + "...";				
					}				
					tv.setText(desc);
					makeGreen(tv);

				}
			}
		} else if (requestCode == BARCODE) {

			if (resultCode == Activity.RESULT_OK) {
				// This row has no blank check, unlike the other text rows. Any returned string,
				// including an empty one, is stored, shown and marked green.
				String desc = (String) data.getExtras().getSerializable("desc");

				//TODO Check validity of bar code
				TextView tv = (TextView) findViewById(R.id.barcode_label);
				sbnProcedure.setBarcode(desc);
				if (desc.length() >= 10) {
					desc = desc.substring(0,8) + "...";				
				}				
				tv.setText(desc);
				makeGreen(tv);

			}
		} else if (requestCode == SCOPE_OF_WORK) {

			if (resultCode == Activity.RESULT_OK) {
				String desc = (String) data.getExtras().getSerializable("desc");

				if (!desc.trim().isEmpty()) {
					TextView tv = (TextView) findViewById(R.id.scope_of_work_label);
					sbnProcedure.setScopeOfWork(desc);
					if (desc.length() >= 10) {
						desc = desc.substring(0,8) + "...";				
					}				
					tv.setText(desc);
					makeGreen(tv);

				}        	
			}
		} else if (requestCode == PHOTO) {

			if (resultCode == Activity.RESULT_OK) {
				TextView tv = (TextView) findViewById(R.id.photo_label);

				String pic = (String) data.getExtras().getSerializable("pic");
				// The thumbnail is decoded from the returned file path, while the model keeps only
				// the path. The text label is then hidden so the image takes its place.
				Bitmap bitmap = BitmapFactory.decodeFile(pic);
				ImageView iv = (ImageView) findViewById(R.id.photo_thumbnail);
				iv.setImageBitmap(bitmap);
				sbnProcedure.setPhotoFilePath(pic);				
				tv.setVisibility(View.GONE);


			}
		} else if (requestCode == CONTACT_NAME) {

			if (resultCode == Activity.RESULT_OK) {
				String desc = (String) data.getExtras().getSerializable("desc");

				// Same pattern as the other text rows: blank input leaves both the model and the
				// label unchanged.
				if (!desc.trim().isEmpty()) {
					TextView tv = (TextView) findViewById(R.id.contact_name_label);
					sbnProcedure.setContactName(desc);
					if (desc.length() >= 10) {
						desc = desc.substring(0,8) + "...";				
					}				
					tv.setText(desc);

					makeGreen(tv);
				}

			}
		} else if (requestCode == CONTACT_INFO) {

			if (resultCode == Activity.RESULT_OK) {
				String desc = (String) data.getExtras().getSerializable("desc");

				// Contact info follows the same rule: it is stored only when non-blank and
				// shortened at 10 or more characters.
				if (!desc.trim().isEmpty()) {
					TextView tv = (TextView) findViewById(R.id.contact_info_label);
					sbnProcedure.setContactInfo(desc);
					if (desc.length() >= 10) {
						desc = desc.substring(0,8) + "...";				
					}				
					tv.setText(desc);

					makeGreen(tv);

				}        	
			}
		}

	}

}
