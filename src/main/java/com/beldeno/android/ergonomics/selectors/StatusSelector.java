/*
 * Lets the user pick a status from the exception_status string array in a spinner. The spinner
 * starts on the status passed in the launching intent's "status" extra, and the chosen value is
 * sent back to the caller when save is pressed.
 */
package com.beldeno.android.ergonomics.selectors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.beldeno.android.ergonomics.R;

public class StatusSelector extends Activity implements View.OnClickListener {
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        getActionBar().setTitle("Set Status");
        setContentView(R.layout.selector_status);

        final Intent intent = getIntent();
        final String status = intent.getStringExtra("status");

        Spinner statusSpinner = (Spinner) findViewById(R.id.spinner_status);
        ArrayAdapter<CharSequence> statAdapt = ArrayAdapter.createFromResource(this,
                R.array.exception_status, android.R.layout.simple_spinner_item);
        statAdapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusSpinner.setAdapter(statAdapt);
        // Scans the same array that fills the spinner for the passed status. With no match or no
        // extra, the spinner stays on its first item; if the value appears twice, the later index
        // wins because the loop does not stop.
        String [] arr= getResources().getStringArray(R.array.exception_status);
        for(int i=0;i<arr.length;i++){
            if(arr[i].equals(status)){
                statusSpinner.setSelection(i);
            }
        }

        Button addDescBtn = (Button) findViewById(R.id.save_btn);
        addDescBtn.setOnClickListener(this);
        Button cancelDescBtn = (Button) findViewById(R.id.cancel_btn);
        cancelDescBtn.setOnClickListener(this);
    }

    /**
     * Save returns RESULT_OK with the current selection; cancel returns RESULT_CANCELED with no
     * extras, so the caller keeps its status.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cancel_btn) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Only the save and cancel buttons use this listener, so reaching this line means save was
        // pressed.
        Intent returnIntent = new Intent();
        Bundle b = new Bundle();
        Spinner statusSpin = (Spinner) findViewById(R.id.spinner_status);
        // The spinner's selected text is stored as a Serializable String under the "status" key.
        b.putSerializable("status", statusSpin.getSelectedItem().toString());
        returnIntent.putExtras(b);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
