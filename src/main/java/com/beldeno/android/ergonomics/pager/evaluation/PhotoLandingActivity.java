/*
 * Lets the user take two photos, each by starting a capture screen for a result. Each returned
 * file is shown as a thumbnail and its path is kept until Done returns both paths. The request
 * code tells which of the two photos a result belongs to.
 */
package com.beldeno.android.ergonomics.pager.evaluation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.beldeno.android.ergonomics.R;

/**
 * Photo section of an evaluation: the side view (Photo1Activity) and the back view
 * (Photo2Activity). Done returns their paths as "photo1path" and "photo2path", null when not
 * taken.
 */
public class PhotoLandingActivity extends Activity implements View.OnClickListener {

	/**
	 * Request codes; onActivityResult uses them to route a returned path to path1 or path2.
	 */
	private final int PHOTO_SIDE = 0;
	private final int PHOTO_BACK = 1;

	/**
	 * Null until the matching photo returns; taking that photo again overwrites the path and the
	 * thumbnail.
	 */
	private String path1;
	private String path2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_landing);
		getActionBar().setTitle("Photos");
		findViewById(R.id.photo_side_view).setOnClickListener(this);
		findViewById(R.id.photo_back_view).setOnClickListener(this);
		findViewById(R.id.save_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.photo_side_view) {
			startActivityForResult(new Intent(this, Photo1Activity.class), PHOTO_SIDE);
		} else if (v.getId() == R.id.photo_back_view) {
			startActivityForResult(new Intent(this, Photo2Activity.class), PHOTO_BACK);
		} else if (v.getId() == R.id.save_btn) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("photo1path", path1);
			returnIntent.putExtra("photo2path", path2);
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture brings no extras, so returning here leaves any earlier path and
		// thumbnail in place.
		if (resultCode != RESULT_OK) {
			return;
		}
		String pic = (String) data.getExtras().getSerializable("pic");
		if (requestCode == PHOTO_SIDE) {
			path1 = pic;
			((ImageView) findViewById(R.id.photo_side_thumbnail)).setImageBitmap(BitmapFactory.decodeFile(pic));
		} else if (requestCode == PHOTO_BACK) {
			path2 = pic;
			((ImageView) findViewById(R.id.photo_back_thumbnail)).setImageBitmap(BitmapFactory.decodeFile(pic));
		}
	}
}
