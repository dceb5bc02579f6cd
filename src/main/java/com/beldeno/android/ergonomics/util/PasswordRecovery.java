/*
 * Asks the backend to reset the password for a username. It sends one form-encoded POST with a
 * single username field, to the URL in the system property ergonomics.passwordRecoveryUrl or to a
 * built-in default.
 */
package com.beldeno.android.ergonomics.util;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class PasswordRecovery {

	/**
	 * Sends request to recover password for [username]
	 * @param username
	 * @return Status line, String format: "Reason Phrase" See HttpStatus and HttpResponse; the
	 * error message when the request fails
	 */
	public static String recover(String username){

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost http = new HttpPost(System.getProperty("ergonomics.passwordRecoveryUrl", "https://password.ergo-backend.example/api/v1/core/user/reset_password_for_username/"));

		http.setHeader("Content-Type", "application/x-www-form-urlencoded");

		
		HttpParams httpParams = new BasicHttpParams();
		// Timeouts are in milliseconds. If the server does not connect or answer within 4 s,
		// execute throws and the method returns the exception message instead.
		int timeoutConnection = 4000;
		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);

		int timeoutSocket = 4000;
		HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
		http.setParams(httpParams);
		
		HttpResponse response = null;
		
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
	    nameValuePairs.add(new BasicNameValuePair("username", username));

		try{
			http.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			response = httpclient.execute(http);
		}catch(IOException e){
			Log.i("SBN Ergonomics",e.getMessage());
			e.printStackTrace();
			return e.getMessage();
		}
		// Callers receive only the status text, not the numeric code. Because a network failure
		// returns the exception message, both outcomes arrive as a plain String that the caller
		// has to tell apart.
		return response.getStatusLine().getReasonPhrase();
	}
	
}
