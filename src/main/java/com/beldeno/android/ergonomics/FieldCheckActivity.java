/*
 * Builds one field check exception from a form. Each menu row launches a selector activity with
 * its own request code, and onActivityResult copies the returned value into the shared
 * SBNException and the row's label. The owner defaults to the current Parse user, and latitude and
 * longitude come from network location updates while the screen is open. Saving requires the
 * exception to be ready. Inside an inspection the exception is handed back to the calling
 * activity. Otherwise it is stored on the device and, when the network is available, also uploaded
 * to Parse and emailed.
 */
package com.beldeno.android.ergonomics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseUser;
import com.beldeno.android.ergonomics.callbacks.ConfirmCallback;
import com.beldeno.android.ergonomics.callbacks.RequestCallback;
import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.data.OfflineDataManager;
import com.beldeno.android.ergonomics.model.SBNException;
import com.beldeno.android.ergonomics.model.SBNLocation;
import com.beldeno.android.ergonomics.model.SBNLocationManager;
import com.beldeno.android.ergonomics.reports.ReportEmailer;
import com.beldeno.android.ergonomics.selectors.DateSelector;
import com.beldeno.android.ergonomics.selectors.DescriptionSelector;
import com.beldeno.android.ergonomics.selectors.LocationSelector;
import com.beldeno.android.ergonomics.selectors.PhotoCaptureActivityOld;
import com.beldeno.android.ergonomics.selectors.PriorityTabularSelector;
import com.beldeno.android.ergonomics.selectors.UserSelector;
import com.beldeno.android.ergonomics.util.DateUtils;
import com.beldeno.android.ergonomics.util.ParseNetwork;
import com.beldeno.android.ergonomics.util.Toaster;
import com.beldeno.android.ergonomics.util.Utils;

import java.util.Date;
import java.util.HashSet;
import java.util.StringTokenizer;

/** Activity for creating a field check exception.
 * Collects description, location, due date, priority, photo and owner.
 */
public class FieldCheckActivity extends SBNActivity implements View.OnTouchListener, View.OnClickListener {

	private final String TAG = "FieldCheckActivity";

	private Context mContext;
	private Activity mActivity;

	/**
	 * The single record that every handler fills in; it is what gets serialized back to an
	 * inspection, or stored and uploaded.
	 */
	private SBNException mException = new SBNException();
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell which
	 * selector returned.
	 */
	private final int DESCRIPTION = 1;
	private final int LOCATION = 2;
	private final int DUE_DATE = 3;
	private final int PRIORITY = 4;
	private final int PHOTO = 5;
	private final int OWNER = 6;

	/**
	 * Set from the launching intent; when true, both Save and the back key return the exception to
	 * the caller instead of uploading it.
	 */
	private boolean mPartOfInspection = false;
	private boolean mPartOfInspectionWithRecommendations = false;
	/**
	 * Categories handed on to DescriptionSelector; left null unless the intent carries them.
	 */
	private HashSet<String> mPartOfInspectionRecommendations = null;					
	private OfflineDataManager mOfflineDataManager = new OfflineDataManager(this);
	private LocationListener mLocationListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fieldcheck);
		
		mContext = this;
		mActivity = this;
		
		// initialize the title
		getActionBar().setTitle(R.string.field_check);
		
		View parent = findViewById(R.id.field_check_menu);
		// Listeners must be attached before any row responds to taps; registerButtons decides
		// which views get them.
		registerButtons(parent);
		
		Button savebtn = (Button) findViewById(R.id.save_btn);
		Button cancelbtn = (Button) findViewById(R.id.cancel_btn);

		savebtn.setOnClickListener(new SaveToCloud());
		cancelbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mActivity.finish();
			}
		});
		
		Intent intent = getIntent();

		mPartOfInspection = intent.getBooleanExtra("partOfInspection", false);

		if (mPartOfInspection) {

			// Treated as a location objectId; the lookup below decides whether it names a stored
			// location.
			String location = intent.getStringExtra("location");

			//check to make sure it is an actual location
			SBNLocationManager sbnManager = new SBNLocationManager(this);
			SBNLocation sbnLocation = sbnManager.getByObjectId(location);

			// photos_label is the view that shows the location text, and the R.id.photos row opens
			// LocationSelector.
			TextView tv = (TextView) findViewById(R.id.photos_label);
			tv.setTextColor(getResources().getColor(android.R.color.darker_gray));

			// The flag is read under "isHasRecommendations" and passed to DescriptionSelector
			// under "useRecommendations", the name it reads.
			mPartOfInspectionWithRecommendations = intent.getBooleanExtra("isHasRecommendations", false);

			if (intent.hasExtra("recommendationCategories"))
				mPartOfInspectionRecommendations = (HashSet<String>) intent.getSerializableExtra("recommendationCategories");

			// Unknown id: the raw string is kept as both name and id, so the exception still
			// carries a location.
			if (sbnLocation == null) {
				//this is the objectId of the location
				mException.setLocationName(location);
				tv.setText(location);
				mException.setLocationId(location);
			} else {
				mException.setLocationName(sbnLocation.format());
				tv.setText(sbnLocation.format());

				SBNLocationManager dbManager = new SBNLocationManager(this);
				String id = dbManager.getObjectId(sbnLocation);
				mException.setLocationId(id);
			}
		}
		
		
		// The owner defaults to the signed-in Parse user; an OWNER result later replaces both id
		// and name.
		mException.setOwnerId(ParseUser.getCurrentUser().getObjectId());
		mException.setOwnerName(LocalData.getString(this, "4"));
		
		
		// get the lat/long for the exception
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		// Latitude and longitude are set only when the network provider reports a fix. If none
		// arrives before saving, they stay as SBNException left them. The updates stop at
		// onDestroy.
		mLocationListener = new LocationListener() {
		    public void onLocationChanged(Location location) {

		    	mException.setLat(location.getLatitude());
		    	mException.setLon(location.getLongitude());
		    	
		    }
		    public void onStatusChanged(String provider, int status, Bundle extras) {}

		    public void onProviderEnabled(String provider) {}

		    public void onProviderDisabled(String provider) {}
		  };
		  // A minimum time and distance of 0 request every update the provider sends, so the
		  // latest fix before saving is the one kept.
		  locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
	}

	@Override
	protected void onDestroy() {
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListener);
		super.onDestroy();
	}
	
	/** Register buttons.
	 *  Recursive method to register buttons.  This has a
	 *  click listener for short presses and a touch listner
	 *  for long presses.
	 */
	private void registerButtons(View view) {
		
		// this is the field check button view - go through it's children
		if(view.getId() == R.id.field_check_menu) {
			ViewGroup g = (ViewGroup) view;
			for(int i = 0 ; i < g.getChildCount() ; i++)
				registerButtons(g.getChildAt(i));
		}
		
		// for all other cases, look at the children and register them
		else if(view instanceof LinearLayout) {
			LinearLayout l = (LinearLayout) view;
			l.setOnClickListener(this);
			l.setOnTouchListener(this);
		}
	}

	/**
	 * Drops the first two characters, then splits the rest on '|' into at most three fields for
	 * the SBNLocation constructor; missing fields stay empty strings. For example "xx|A|B|C"
	 * becomes "|A|B|C", which yields A, B and C, because StringTokenizer skips empty tokens.
	 */
	private SBNLocation parseLocation(String result) {
		
		result = result.substring(2, result.length());
		
		String [] arr = new String[]{"", "", ""};
		String delim = "|";
		StringTokenizer tk = new StringTokenizer(result, delim);
		
		int i = 0;
		while(tk.hasMoreTokens()) {
			
			arr[i] = tk.nextToken();
			i++;
			
		}
		
		return new SBNLocation(arr[0], arr[1], arr[2]);
		
	}
	
	/**
	 * Handle return values from other activities.
	 * Handle the intent that is passed back here for logging areas,
	 * description, and due date.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(requestCode == LOCATION) {
			if(resultCode == RESULT_OK) {
				
				String result = (String) data.getExtras().getSerializable("location");
				
				TextView tv = (TextView) findViewById(R.id.photos_label);

				// this is the objectId of the location
				SBNLocation sbnLocation = parseLocation(result);
				SBNLocationManager db = new SBNLocationManager(this);
				String id = db.getObjectId(sbnLocation);

				if(id == null) {
					Toaster.pop(mContext, getString(R.string.loc_not_allowed), Toast.LENGTH_LONG);
				} else {
					mException.setLocationName(sbnLocation.format());
					tv.setText(sbnLocation.format());
					mException.setLocationId(id);
				}

				Log.i(TAG, "actual parse object id =  " + id);
				
			}
		} 
		else if(requestCode == DESCRIPTION) {
			if(resultCode == RESULT_OK) {
				
				String result = (String) data.getExtras().getSerializable("desc");
				mException.setDescription(result);
				
				TextView tv = (TextView) findViewById(R.id.set_desc_label);
				
				// This affects only the label; the full text is already stored. A text of 10 or
				// more characters shows its first 8 plus "...", so "Loose cable tray" shows as
				// "Loose ca...". A text of 9 or fewer is shown whole.
				if(result.length() >= 10)
					result = result.substring(0, 8) + "...";
				
				tv.setText(result);
				
			}
		} 
		else if(requestCode == DUE_DATE) {
			if(resultCode == RESULT_OK) {
				
				Date result = (Date) data.getExtras().getSerializable("date");
				mException.setDueDate(result);
				
				TextView tv = (TextView) findViewById(R.id.set_due_date_label);
				tv.setText(DateUtils.dateLabel(result));
				
			}
		}  
		else if(requestCode == PRIORITY){
			if(resultCode == RESULT_OK) {
				
				String result = (String) data.getExtras().getSerializable("priority");
				mException.setPriority(result);
				
				TextView tv = (TextView) findViewById(R.id.set_priority_label);
				tv.setText("P " + result);
				
			}
		} 
		else if(requestCode == PHOTO){
			if(resultCode == RESULT_OK) {
				
				String result = (String) data.getExtras().getSerializable("pic");
				// The result is a file path; it is decoded only for the preview image, and the
				// exception keeps the path.
				Bitmap bitmap = BitmapFactory.decodeFile(result);
				mException.setPhotoPath(result);
				
				ImageView iv = (ImageView) findViewById(R.id.add_photo_label);
				iv.setImageBitmap(bitmap);
				
			} 
		}
		else if(requestCode == OWNER) {
			if(resultCode == RESULT_OK) {
				
				Bundle b = data.getExtras();
				String userId = b.getString("userId");
				String userName = b.getString("userName");
				
				mException.setOwnerId(userId);
				mException.setOwnerName(userName);
				
	
				TextView tv = (TextView) findViewById(R.id.change_owner_label);
				tv.setText(userName);
				
			}
		}
		
	}
	
	
	/** Handle short button presses
	 *  onClick defines a short button press.
	 *  
	 */
	@Override
	public void onClick(View view) {		

		// Marks the tapped row before dispatching on its id.
		Utils.setViewAsVisited(this, view);
		
		// description
		if(view.getId() == R.id.set_desc) {
			
			Intent intent = new Intent(this, DescriptionSelector.class);
			intent.putExtra("partOfInspection", mPartOfInspection);

			// Recommendations are forwarded only when all three conditions hold; otherwise the
			// selector gets just the inspection flag and the current text.
			if (mPartOfInspection && mPartOfInspectionWithRecommendations && (mPartOfInspectionRecommendations != null)) {
				intent.putExtra("recommendationCategories", mPartOfInspectionRecommendations);
				intent.putExtra("useRecommendations", true);
			}


			// An empty string rather than null is sent when no description has been set yet.
			if(mException.getDescription() != null) {
				intent.putExtra("desc", mException.getDescription());
			} else {
				intent.putExtra("desc", "");
			}
			
			startActivityForResult(intent, DESCRIPTION);
		}
		// photos 
		else if(view.getId() == R.id.photos) {
			
			Intent intent = new Intent(this, LocationSelector.class);
			startActivityForResult(intent, LOCATION);
		}
		// due date
		else if(view.getId() == R.id.set_due_date) {
			
			Intent intent = new Intent(this, DateSelector.class);
			startActivityForResult(intent, DUE_DATE);
		}
		// priority
		else if(view.getId() == R.id.set_priority) {
			
			Intent intent = new Intent(this, PriorityTabularSelector.class);
			startActivityForResult(intent, PRIORITY);
		}
		// add photo
		else if(view.getId() == R.id.add_photo) {
			
			Intent intent = new Intent(this, PhotoCaptureActivityOld.class);
			startActivityForResult(intent, PHOTO);
		}
		// change the owner
		else if(view.getId() == R.id.change_owner) {
			
			Intent intent = new Intent(this, UserSelector.class);
			startActivityForResult(intent, OWNER);
			
		}
		
	}
	
	/**
	 * Touch events are not consumed; clicks are handled by onClick.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		return false;
		
	}
	
	/**
	 * Handle the back button for the activity.
	 * When part of an inspection, back returns the exception to the caller.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Inside an inspection, back returns the exception as it stands, without the isReady check
		// that Save applies.
		if(keyCode == KeyEvent.KEYCODE_BACK && mPartOfInspection) {		
			saveForInspection();
			return false;

		}
		else {
			return super.onKeyDown(keyCode, event);
		}
			
	}
	
	/**
	 * Puts the exception in the result bundle under "exception" and closes, so the inspection
	 * receives whatever fields were filled.
	 */
	private void saveForInspection() {
		Intent returnIntent = new Intent();
		Bundle b = new Bundle();
		b.putSerializable("exception", mException);
		returnIntent.putExtras(b);
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}
	
	
	/**
	 * Save to cloud listener handles saving the field check
	 * exception to the cloud.
	 */
	class SaveToCloud implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			// Nothing is returned, stored or uploaded until isReady passes.
			if(!mException.isReady()) {
				
				Toaster.pop(mContext, getString(R.string.desc_loc_required));
				
			}
			else {
								
				if(mPartOfInspection) {
					saveForInspection();
				}
				else {

					// check to make sure network connection is available
					ParseNetwork n = new ParseNetwork();
					n.isAvailable(mContext, new ConfirmCallback<Boolean>() {

						@Override
						public void isConfirmed(Boolean networkIsOK) {

							if(networkIsOK) {
								
								// first add to local data
								mOfflineDataManager.addException(mException);
								
								// save the data to parse
								mException.saveToParse(mContext, new RequestCallback() {
	
									@Override
									public void success() {
			
										// save was successful, remove local data
										mOfflineDataManager.removeException(mException);

										ReportEmailer emailer = new ReportEmailer(mContext, mException);
										// Both email outcomes finish the activity, so a failed
										// email does not block closing.
										emailer.send(new RequestCallback() {

											@Override
											public void success() {
												
												finish();
											}

											@Override
											public void error() {
												
												finish();
												
											}
											
										});
										
									}
	
									@Override
									public void error() {
	
										// On upload failure the activity stays open and the local
										// copy remains, so the user can try again.
										Toaster.pop(mContext, 
												"There was an error uploading field check, try again later", Toast.LENGTH_LONG);
									}
		
								});
							
							} else {
								
								// save to the device for a later upload
								long time = new OfflineDataManager(mContext).addException(mException);

								Log.i(TAG, "time to save SBNException to device " + time + " ms");
								Toaster.pop(mContext, "No internet connection available. "+
									"Exception saved to the device. Please upload when you have an internet connection", Toast.LENGTH_SHORT);
								
								finish();
								
							}
						}
					});
				}
			}
		}
	}
}
