package com.beldeno.android.ergonomics.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.net.URL;

/**
 * Asynchronously download an online photograph and display it with a viewer.
 *
 */
public class OnlinePictureViewer {
	
	/**
	 * View an image from a URL.
	 * @param context
	 * @param urlString
	 */
	public static void view(Context context, String urlString){
		// Uses "pic" as the dialog title.
		view(context, urlString, "pic");
	}
	
	/**
	 * View an image from a URL
	 * @param context The activity context launching the dialog
	 * @param urlString A valid URL pointing to a web-accessable image
	 * @param title The title of the dialog
	 */
	public static void view(Context context, String urlString, String title){
		final String url = urlString;
		final AlertDialog selectionDialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		selectionDialog = builder.create();
		selectionDialog.setTitle(title);	
		
		final ImageView iv = new ImageView(context);
		selectionDialog.setView(iv);
		// The dialog opens empty and stays that way until the download finishes.
		selectionDialog.show();	
		
		new AsyncTask<Void, Bitmap,Bitmap>(){

			@Override
			protected Bitmap doInBackground(Void... params) {
				URL url_value;
				Bitmap bitmap = null;
				try {					
					url_value = new URL(url);
					// Runs on a background thread, since Android forbids network access on the
					// main thread. Any IOException, including a malformed URL, leaves the bitmap
					// null.
					bitmap = BitmapFactory.decodeStream(url_value.openConnection().getInputStream());
				} catch (IOException e) {
					e.printStackTrace();
				}
				return bitmap;
			}
			@Override
			protected void onPostExecute(Bitmap result) {
				// Runs on the UI thread. A null result leaves the view without an image.
				iv.setImageBitmap(result);
			}
		}.execute();
	}
	
	
}
