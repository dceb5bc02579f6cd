/*
 * Decides whether the backend is reachable and fast enough, and answers through a ConfirmCallback.
 * isAvailable stores the context and callback, shows a please-wait dialog, and reports false at
 * once when the device has no network. Otherwise a background task times one POST via
 * pingParseForNetworkTime. A time within CONFIG.PARSE_NETWORK_CHECK_TIMEOUT reports true. A longer
 * time shows a slow-network dialog whose buttons reach onClick, which passes the user's choice to
 * the stored callback.
 */
package com.beldeno.android.ergonomics.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.beldeno.android.ergonomics.CONFIG;
import com.beldeno.android.ergonomics.R;
import com.beldeno.android.ergonomics.callbacks.ConfirmCallback;
import com.beldeno.android.ergonomics.data.LocalData;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Make a cloudcode function call to check the latency of the backend. Alert
 * user if the slowness is above the desired threshold - 4 seconds.
 * 
 */
public class ParseNetwork implements DialogInterface.OnClickListener{

	/**
	 * Set by isAvailable and read later by onPostExecute and onClick, so isAvailable must run
	 * before a button click can be handled.
	 */
	private Context mContext;
	private ConfirmCallback mCallback;

	public void isAvailable(Context context, ConfirmCallback cb) {
		mContext = context;
		mCallback = cb;
		AlertDialog.Builder pleaseWaitBuilder = new AlertDialog.Builder(context);
		pleaseWaitBuilder.setMessage(mContext.getString(R.string.patience_please))
				.setTitle(mContext.getString(R.string.checking_network));
		final AlertDialog pleaseWait = pleaseWaitBuilder.create();
		pleaseWait.show();

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(mContext.getString(R.string.patience_please))
				.setTitle(mContext.getString(R.string.checking_network));
		// This dialog is shown only for a slow result; its message is replaced with the
		// slow-network text, and both buttons route to this object's onClick.
		final AlertDialog dlg = builder.create();
		dlg.setMessage(mContext.getString(R.string.slow_network_msg));
		dlg.setButton(DialogInterface.BUTTON_NEGATIVE,
				mContext.getString(R.string.save_later), onClickListener);
		dlg.setButton(DialogInterface.BUTTON_POSITIVE,
				mContext.getString(R.string.try_now), onClickListener);
		if (!Utils.isNetworkAvailable(context)) {
			pleaseWait.dismiss();
			cb.isConfirmed(false);
		} else {
			AsyncTask<Void, Void, Long> op = new AsyncTask<Void, Void, Long>() {

				@Override
				protected Long doInBackground(Void... params) {
					return ParseNetwork.pingParseForNetworkTime(context);
				}

				@Override
				protected void onProgressUpdate(Void... values) {

				}

				@Override
				protected void onPostExecute(Long result) {
					// With a 4000 ms limit, a 5000 ms ping shows the dialog and leaves the answer
					// to the user's button; a 900 ms ping reports true straight away.
					if (result > CONFIG.PARSE_NETWORK_CHECK_TIMEOUT) {
						pleaseWait.dismiss();
						dlg.show();

					} else {
						mCallback.isConfirmed(true);
						pleaseWait.dismiss();
					}
				}

			};
			op.execute();
		}

	}
	
	public static long pingParseForNetworkTime(Context context){	
		long durationMS = 0;
		long startTime = System.currentTimeMillis();
		
		HttpClient httpclient = new DefaultHttpClient();
		// The system property ergonomics.networkCheckUrl can override the endpoint. The id and key
		// headers come from values stored in LocalData.
		HttpPost http = new HttpPost(System.getProperty("ergonomics.networkCheckUrl", CONFIG.PARSE_NETWORK_CHECK));
		// Supply REST API Key
		http.setHeader("X-Parse-REST-API-Key", LocalData.getString(context, "9"));
		// Supply Application Id
		http.setHeader("X-Parse-Application-Id", LocalData.getString(context, "2"));
		http.setHeader("Content-Type", "application/json");

		http.setHeader("Cache-Control", "no-cache");
		http.setHeader("Pragma", "no-cache");
		
		HttpParams httpParams = new BasicHttpParams();
		int timeoutConnection = CONFIG.PARSE_NETWORK_CHECK_TIMEOUT;
		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);

		// The connect and read timeouts both equal the threshold, so a slower server ends in an
		// IOException instead of a longer wait.
		int timeoutSocket = CONFIG.PARSE_NETWORK_CHECK_TIMEOUT;
		HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

		http.setParams(httpParams);
		try{
			StringEntity params= new StringEntity("{}");
			http.setEntity(params);
			
			HttpResponse response = httpclient.execute(http);
            HttpEntity entity = response.getEntity();

            // Only the elapsed time is used; the content stream is opened and closed without being
            // read.
            if (entity != null) {
        		InputStream instream = entity.getContent();
				instream.close();
            }
		}catch(IOException e){
			e.printStackTrace();
			// With startTime zeroed, the returned duration is the current epoch time in ms, far
			// above any int threshold, so a failed request counts as a slow network.
			startTime=0;
		}

		durationMS = System.currentTimeMillis()-startTime;

		return durationMS;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The positive "try now" button reports true; "save later" or any other button reports
		// false.
		if(which == DialogInterface.BUTTON_POSITIVE){
			mCallback.isConfirmed(new Boolean(true));
		}
		else{
			mCallback.isConfirmed(new Boolean(false));
		}
	}
	
	private final DialogInterface.OnClickListener onClickListener = this;
	
}
