package com.beldeno.android.ergonomics;

import android.app.Activity;
import android.os.Bundle;

import com.parse.Parse;
import com.beldeno.android.ergonomics.data.LocalData;

/**
 * A generic activity that just overrides onCreate so that parse is
 * automatically initialized.
 */
public class SBNActivity extends Activity {

    public static final String TAG = "SBNActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every activity creation. Key "2" supplies the Parse application id and key "1"
        // the client key.
        Parse.initialize(this, LocalData.getString(this, "2"),
                LocalData.getString(this, "1"));
    }
}
