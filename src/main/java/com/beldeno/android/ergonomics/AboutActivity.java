/*
 * Shows an about screen filled from locally stored values and from the package's own version info.
 * It offers one button that opens the app's store listing and one that opens a diagnostics dialog.
 * The dialog is built fresh on each tap: it counts locations, recommendations, users, offline
 * exceptions and exception actions, reads a stored draft count, and shows how long ago a stored
 * timestamp was taken, through dataFreshness. makeGreen restyles two of the count views. Taps on
 * the draft count raise numKeyTapped, which onCreate sets back to zero.
 */
package com.beldeno.android.ergonomics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.data.OfflineDataManager;
import com.beldeno.android.ergonomics.manager.RecommendationManager;
import com.beldeno.android.ergonomics.manager.UserManager;
import com.beldeno.android.ergonomics.model.SBNLocationManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

/**
 * UI activity that tells the user about the program.
 * 
 *
 */
public class AboutActivity extends Activity {

	/**
	 * Holds this activity so the anonymous listeners can hand it to the managers and to the dialog
	 * builder.
	 */
	private Context mContext;
	/**
	 * Counts taps on the draft count view in the diagnostics dialog.
	 */
	private int numKeyTapped;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		numKeyTapped = 0;

		// The layout must be set before any findViewById call below, or those lookups find no
		// views.
		setContentView(R.layout.about);

		// generalInfo
		PackageInfo pInfo = null;
		try {
			// Flags of 0 ask only for basic package info; versionName and versionCode read further
			// down come from this object.
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// setting logo
		String logoPath = LocalData.getString(mContext, "10");
		// With no stored path the ImageView keeps its layout image, and a missing file throws from
		// the stream constructor before setImageBitmap runs.
		if (logoPath != null) {
			try {
				FileInputStream fis = new FileInputStream(logoPath);
				Bitmap imageBitmap = BitmapFactory.decodeStream(fis);
				ImageView logo = (ImageView) findViewById(R.id.imageView);
				logo.setImageBitmap(imageBitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// add data
		((TextView) findViewById(R.id.user_name)).setText(LocalData.getString(
				this, "4"));
		((TextView) findViewById(R.id.user_title)).setText(LocalData.getString(
				this, "8"));
		((TextView) findViewById(R.id.role)).setText(LocalData.getString(this,
				"7"));
		((TextView) findViewById(R.id.build_date))
				.setText(getText(R.string.build_date));
		((TextView) findViewById(R.id.version)).setText(pInfo.versionName
				+ " (" + pInfo.versionCode + ")");

		findViewById(R.id.check_updates).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// A VIEW intent with a market: URI is handed to whichever installed
						// activity handles that scheme.
						Intent intent = new Intent(
								"android.intent.action.VIEW",
								Uri.parse("market://details?id=com.beldeno.android.ergonomics"));
						startActivity(intent);

					}
				});
		findViewById(R.id.diagnostics).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
						View v = factory.inflate(R.layout.about_diagnostics,
								null);

						// Every count is computed when the button is tapped, so reopening the
						// dialog shows current values.
						int locationCount = new SBNLocationManager(mContext)
								.countLocations();
						int recommendationCount = new RecommendationManager(mContext)
								.getRecommendations().size();
						int userCount = new UserManager(mContext).getUsers()
								.size();

						OfflineDataManager odm = new OfflineDataManager(mContext);
						int exCount = odm.getExceptions().size();
						int exActCount = odm.getExceptionActions().size();

						// Defaults to 0 when nothing is stored, which the padding below turns into
						// "00".
						int draftCount = LocalData.getInt(mContext,
								"draftCount", 0);
						String userCountText = "" + userCount;
						String draftCountText = "" + draftCount;

						((TextView) v.findViewById(R.id.location_count))
								.setText(locationCount + "");
						((TextView) v
								.findViewById(R.id.recommendation_count))
								.setText(recommendationCount + "");
						// pad single digit counts with a leading zero
						if(userCount<10)
							userCountText = 0+userCountText;
						// Adding int 0 to a String concatenates, so a count of 7 becomes "07"
						// while 12 stays "12".
						if(draftCount<10)
							draftCountText = 0+draftCountText;
						
						((TextView)v.findViewById(R.id.user_count)).setText(userCountText+"");
						((TextView)v.findViewById(R.id.last_update)).setText(dataFreshness() + "");
						
						
						// Looked up again as final locals so makeGreen can be called on them;
						// these are the same views set above.
						final TextView userCountView 
							= ((TextView) v.findViewById(R.id.user_count));
						
						final TextView lastUpdateView 
							= ((TextView) v.findViewById(R.id.last_update));
						
						((TextView) v
								.findViewById(R.id.exception_action_count))
								.setText(exActCount + "");
						((TextView) v.findViewById(R.id.exception_count))
								.setText(exCount + "");
						((TextView) v.findViewById(R.id.eval_draft_count))
								.setText(draftCountText+"");
						((TextView) v.findViewById(R.id.eval_draft_count))
								.setOnClickListener(draftCountTapListener);
						final TextView egDraftCountView 
						= ((TextView) v.findViewById(R.id.eval_draft_count));
						
						// Only the user count and the draft count get this styling.
						makeGreen(userCountView);
						makeGreen(egDraftCountView);
						
						AlertDialog.Builder chooserBuilder = new AlertDialog.Builder(
								mContext);

						// Declared final so the OK listener can dismiss it; the view is attached
						// before show is called.
						final AlertDialog chooser = chooserBuilder.create();
						chooser.setTitle("Data Diagnostics");
						chooser.setView(v);
						chooser.setButton(DialogInterface.BUTTON_NEGATIVE, "OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int which) {
										chooser.dismiss();
									}
								});

						chooser.show();
					}
				});
	}

	/**
	 * Returns elapsed time since the stored timestamp, e.g. 3,723,000 ms formats to "01:02:03" and
	 * returns "01 hrs 02 min 03 sec ago".
	 */
	private String dataFreshness() {
		long millis = System.currentTimeMillis() - LocalData.getLong(mContext, "12");
		String raw =  String.format("%02d:%02d:%02d", 
			    TimeUnit.MILLISECONDS.toHours(millis),
			    TimeUnit.MILLISECONDS.toMinutes(millis) - 
			    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
			    TimeUnit.MILLISECONDS.toSeconds(millis) - 
			    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
			);
		// Tokens come in the order hours, minutes, seconds, and i tracks which one is being read.
		StringTokenizer t = new StringTokenizer(raw, ":");
		int i = 0;
		StringBuffer form = new StringBuffer();
		while(t.hasMoreElements()) {
			i++;
			String timeUnit = t.nextToken();
			// Zero fields are left out: 300,000 ms gives "00:05:00" and returns "05 min ago", and
			// when all three are "00" the result is only "ago".
			if(!timeUnit.equals("00")) {
				switch(i) {
				case 1:
					form.append(timeUnit + " hrs ");
					break;
				case 2:
					form.append(timeUnit + " min ");
					break;
				case 3:
					form.append(timeUnit + " sec ");
					break;
			
				}
			}
		}
		return form.toString() + "ago";
	}

	private void makeGreen(TextView v) {
		v.setTextAppearance(mContext, R.style.blueBoldText);
		v.setBackgroundResource(R.drawable.rounded_corners);
		// setTextColor runs after setTextAppearance, so the white color wins over any color the
		// style sets.
		v.setTextColor(getResources().getColor(R.color.sbn_white));
	}

	/**
	 * Created as a field initializer, before onCreate runs, so it exists when the dialog attaches
	 * it to the draft count view.
	 */
	private View.OnClickListener draftCountTapListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			numKeyTapped++;
		}
	};
	
	
}
