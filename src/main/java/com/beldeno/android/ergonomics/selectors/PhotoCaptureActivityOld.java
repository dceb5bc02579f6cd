package com.beldeno.android.ergonomics.selectors;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;

import com.beldeno.android.ergonomics.R;
import com.beldeno.android.ergonomics.selectors.camera.PhotoPreview;
import com.beldeno.android.ergonomics.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera screen: a PhotoPreview and a button that takes the picture. The JPEG is written to
 * saved_images/Image-<time>.jpg on external storage and its path is returned under "pic".
 */
public class PhotoCaptureActivityOld extends Activity implements View.OnClickListener {

	private static final String TAG = "PhotoCaptureActivityOld";
	private PhotoPreview mPreview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_capture);
		getActionBar().setTitle("Take Photo");
		mPreview = new PhotoPreview(this);
		((FrameLayout) findViewById(R.id.preview)).addView(mPreview);
		findViewById(R.id.capture_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The preview's camera is null until its surface exists, or when it could not be opened
		// (the preview then says so).
		if (mPreview.camera == null) {
			return;
		}
		mPreview.camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				File dir = new File(Environment.getExternalStorageDirectory(), "saved_images");
				dir.mkdirs();
				File file = new File(dir, "Image-" + System.currentTimeMillis() + ".jpg");
				try {
					FileOutputStream out = new FileOutputStream(file);
					out.write(data);
					out.close();
				} catch (IOException e) {
					Utils.sbnLog(TAG, "could not write the photo: " + e.getMessage());
					setResult(RESULT_CANCELED);
					finish();
					return;
				}
				Intent returnIntent = new Intent();
				Bundle b = new Bundle();
				b.putSerializable("pic", file.getAbsolutePath());
				returnIntent.putExtras(b);
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
	}
}
