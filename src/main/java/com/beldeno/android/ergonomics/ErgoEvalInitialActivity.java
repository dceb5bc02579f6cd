/*
 * Collects the first part of an ergonomics evaluation: four operator details entered through
 * dialogs and eleven yes/no questions on spinners. It returns them inside the evaluation it was
 * started with. Every answer is mirrored into LocalData under "initial-" plus its question number,
 * so onCreate can reload earlier answers into the labels, the spinners and the in-memory
 * selectedItems list. selectedItems holds each answer at its question number minus one: indices 0
 * to 3 hold operator details and 4 to 14 hold spinner answers. The menu action goes on only when
 * the stored email validates, and then next() packs selectedItems into the evaluation and finishes
 * with RESULT_OK.
 */
package com.beldeno.android.ergonomics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.model.SBNErgoEvaluation;
import com.beldeno.android.ergonomics.selectors.DescriptionSelector;
import com.beldeno.android.ergonomics.util.Toaster;
import com.beldeno.android.ergonomics.util.Utils;

import java.util.ArrayList;

public class ErgoEvalInitialActivity extends Activity implements View.OnClickListener {

    /**
     * Received in the "sbnEvaluation" extra; next() fills in its initial answers and sends it back
     * under the same key.
     */
    private SBNErgoEvaluation sbnEvaluation;
    private Context	 mContext;

    /**
     * These are request codes matched in onActivityResult.
     */
    private final int OPERATOR_NAME=0,OPERATOR_EMAIL=1,OPERATOR_HEIGHT=2,OPERATOR_WEIGHT=3;
    private final int CONTACT_NAME=4,CONTACT_INFO=5;

    /**
     * Last confirmed dialog answer; getAnswerText resets it to empty each time it opens a dialog.
     */
    private String dialogresult;
    /**
     * Input mode read later by the Confirm listener: 0 keeps the text as typed, 1 parses a whole
     * number, 2 combines feet and inches.
     */
    private int dialogTypeFlag = 0;

    /**
     * Prefix of the LocalData keys; "initial-" plus the question number, so the email is stored
     * under "initial-2".
     */
    private String qstub = "initial-";

    /**
     * Extra LocalData keys written for questions 1 to 4, looked up at question number minus one.
     */
    private String[] metaQuestions = { "operatorName" , "operatorEmail", "operatorHeight", "operatorWeight" };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ergo_init_eval_form);
        mContext = this;
        sbnEvaluation = (SBNErgoEvaluation) getIntent().getSerializableExtra("sbnEvaluation");

        findViewById(R.id.operator_name).setOnClickListener(this);
        findViewById(R.id.operator_email).setOnClickListener(this);
        findViewById(R.id.operator_height).setOnClickListener(this);
        findViewById(R.id.operator_weight).setOnClickListener(this);


        Spinner [] spinners = {
                (Spinner)findViewById(R.id.spinner1),
                (Spinner)findViewById(R.id.spinner2),
                (Spinner)findViewById(R.id.spinner3),
                (Spinner)findViewById(R.id.spinner4),
                (Spinner)findViewById(R.id.spinner5),
                (Spinner)findViewById(R.id.spinner6),
                (Spinner)findViewById(R.id.spinner7),
                (Spinner)findViewById(R.id.spinner8),
                (Spinner)findViewById(R.id.spinner9),
                (Spinner)findViewById(R.id.spinner10),
                (Spinner)findViewById(R.id.spinner11) };

        // Reserves indices 0 to 3 for the operator details, so the set() calls below and in the
        // result handlers have a slot even when nothing is stored.
        for (int q = 0; q < 4; q++) {
            this.selectedItems.add("");
        }


        // i counts question numbers across both loops; it leaves this loop at 4, so the spinners
        // continue from 5.
        int i = 0;
        for (int v: new int[] {R.id.operator_name_label,
                R.id.operator_email_label,
                R.id.operator_height_label,
                R.id.operator_weight_label } ) {

            i++;
            TextView preloadView = (TextView)findViewById(v);

            // Reads keys "initial-1" to "initial-4" in label order.
            String val = LocalData.getString(mContext, qstub + i,"");

            if (val != null && !val.equalsIgnoreCase("")) {
                preloadView.setText(val);
                this.selectedItems.set(i-1,val);
            }
        }

        Utils.sbnLog("SBN Ergonomics", "Value of i iterator is " + i);

        for (Spinner spinner: spinners ) {
            i++;

            // The tag is the question number, 5 to 15 for spinner1 to spinner11; choiceselector
            // reads it back to find both the list slot and the LocalData key.
            spinner.setTag(i);

            String val = LocalData.getString(mContext,qstub + i, "");

            Utils.sbnLog("SBN Ergonomics", "Initial value of question " + i + " is " + val);

            String result = "";

            // These checks run in order, so a later match overrides an earlier one; a stored value
            // that is non-empty but has neither word leaves result empty and does not move the
            // spinner.
            if (val.contains("yes") || val.contains("Yes")) { result = "Yes"; spinner.setSelection(1); }
            if (val.contains("no") || val.contains("No")) { result = "No"; spinner.setSelection(2); }
            if (val.equalsIgnoreCase("")) { result = ""; spinner.setSelection(0); }

            // Index i-1 always equals the list's current size here (4 for the first spinner), so
            // this appends and keeps each answer at question number minus one.
            selectedItems.add(i-1,result);
            // Set once the answer has its place in selectedItems, since a host may report the
            // selections above at once.
            spinner.setOnItemSelectedListener(choiceselector);

            Utils.sbnLog("SBN Ergonomics", "Value of question " + i + " is " + result);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_save_menu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any menu item leads here, since the item itself is not inspected.
        if (this.emailChecksOut()) {
            next();
        }
        else {Toaster.pop(mContext, "Please enter a valid email"); }
        return true;
    }

    public void next(){

        String [] outputStrArr = new String[this.selectedItems.size()];

        // Answers containing "yes" or "Yes" become "Yes" at any index, but "No" is normalised only
        // above index 3, so the operator details keep their free text unless it contains yes.
        for (int i = 0; i < this.selectedItems.size(); i++) {
            String n = this.selectedItems.get(i);
            outputStrArr[i] = n;

            if (n.contains("Yes") || n.contains("yes")) { outputStrArr[i] = "Yes"; }
            else if (i > 3 && (n.contains("No") || n.contains("no"))) {outputStrArr[i] = "No";}


            Utils.sbnLog("SBN Ergonomics", "Added question number " + i + ", value is " + outputStrArr[i]);
        }

        // The evaluation goes back to the caller in a bundle under "sbnEvaluation".
        sbnEvaluation.setInitEvals(outputStrArr);
        Intent returnIntent = new Intent();
        Bundle b = new Bundle();
        b.putSerializable("sbnEvaluation",sbnEvaluation);
        returnIntent.putExtras(b);
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    @Override
    public void onClick(View view) {

        // Each operator row opens a dialog with a type code (0 name, 3 email, 2 feet and inches, 1
        // weight); the last argument is the question number that forms the LocalData key.
        if (view.getId() == R.id.operator_name) {

            String descval = "";
            getAnswerText(R.id.operator_name_label,0,"Enter the name of the operator","Enter name here","", qstub, 1);

            // show() returns before the user confirms, so these logs report empty values rather
            // than the answer.
            Utils.sbnLog("SBN Ergonomics", "Result of dialog function is " + descval);
            Utils.sbnLog("SBN Ergonomics", "Global flag result of dialog function is " + dialogresult);

        }
        else if (view.getId() == R.id.operator_email) {
            getAnswerText(R.id.operator_email_label,3,"Enter the email of the operator","Enter email here","", qstub,2);
        }
        else if (view.getId() == R.id.operator_height) {
            getAnswerText(R.id.operator_height_label,2,
                    "Enter the height of the operator","Feet","Inches",qstub,3);


        }
        else if (view.getId() == R.id.operator_weight) {
            getAnswerText(R.id.operator_weight_label,1,"Enter the weight of the operator","Enter weight here","", qstub,4);
        }
        else if (view.getId() == R.id.contact_name) {
            // Contact rows go to DescriptionSelector, and their results come back through
            // onActivityResult under CONTACT_NAME or CONTACT_INFO.
            startActivityForResult( new Intent(this, DescriptionSelector.class),CONTACT_NAME);
        }
        else if (view.getId() == R.id.contact_info) {
            startActivityForResult( new Intent(this, DescriptionSelector.class).putExtra("height", 0),CONTACT_INFO);

        }

    }

    ArrayList<String> selectedItems = new ArrayList<String>();

    /**
     * Records each spinner choice both in selectedItems and in LocalData, keyed by the spinner's
     * tag.
     */
    public AdapterView.OnItemSelectedListener choiceselector = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {
            // An item was selected. You can retrieve the selected item using
            // parent.getItemAtPosition(pos)

            Object item = parent.getItemAtPosition(pos);
            String answer = item.toString();
            // The "-" placeholder item is stored as an empty answer.
            if (answer.equalsIgnoreCase("-")) { answer = ""; }

            // Spinner tags are question numbers, stored one past their list index
            selectedItems.set(((Integer) parent.getTag()) - 1, answer);

            // Tag 7 gives the key "initial-7".
            String identifier = parent.getTag().toString();

            LocalData.setString(mContext, qstub + identifier, answer);

            Utils.sbnLog("SBN Ergo","Selected pos: " + pos + ", id: " + id + ", tag: " +
                    identifier + ", answer: " + answer);

            Utils.sbnLog("SBN Ergo","Wrote to " + qstub + identifier + ", Answer: " + answer);

        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }

    };




    /**
     * Shows a dialog for one operator detail, prefilled from the value stored under qstub plus
     * num, and on Confirm writes the answer to the label, to LocalData and to the metaQuestions
     * key.
     */
    public void getAnswerText(int textLabel,int type, String title,String hint, String hint2,String stub, int num    )
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(title);
        dialogresult = "";
        final EditText input = new EditText(this);

        final EditText input2 = new EditText(this);

        LinearLayout lc = new LinearLayout(this);

        String prefill = LocalData.getString(mContext, qstub + num, "");

        if (!prefill.isEmpty() && !prefill.equalsIgnoreCase("")) {
            if (type != 2) {
                Utils.sbnLog("SBN Ergonomics", "Trigger generic retrieval");
                input.setText(prefill);
            }
            else if (type == 2) {
                Utils.sbnLog("SBN Ergonomics", "Trigger type 2 retrieval");
                // Traced on "5 ft, 7 in": posa is 1, posb is 4 and posc is 7, giving feet "5" and
                // inches "7"; this relies on the "N ft, M in" format that Confirm stores.
                int posa = prefill.indexOf(" ft"), posb = prefill.indexOf(", "), posc = prefill.indexOf(" in");
                String vala = prefill.substring(0, posa);
                String valb = prefill.substring(posb + 2, posc);
                input.setText(vala);
                input2.setText(valb);
            }

        }




        lc.setOrientation(LinearLayout.HORIZONTAL);


        LinearLayout.LayoutParams  lcp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

        LinearLayout.LayoutParams 	lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);

        input.setLayoutParams(lp);
        input.setHint(hint);

        // Type picks the keyboard and the fields shown; only type 2 adds the second inches field.
        if (type == 0) {
            input.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            lc.addView(input);
            dialogTypeFlag = 0;
        }
        else if (type == 1) {
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            lc.addView(input);
            dialogTypeFlag = 1;
        }
        else if (type == 2) {
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            input2.setInputType(InputType.TYPE_CLASS_NUMBER);
            input2.setHint(hint2);
            lc.addView(input);
            lc.addView(input2);
            dialogTypeFlag = 2;
        }
        else if (type == 3) {
            input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            lc.addView(input);
            // Email uses flag 0, so Confirm stores the address exactly as typed.
            dialogTypeFlag = 0;
        }

        lc.setLayoutParams(lcp);

        builder.setView(lc);


        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = input.getText().toString();
                String result = "";
                // An empty first field closes the dialog without storing anything, and the label
                // and LocalData keep their previous values.
                if ( ( text.isEmpty() || text.equalsIgnoreCase("") ) ) {
                    dialog.dismiss();
                }
                else {
                    if (dialogTypeFlag == 1) {
                        // The round trip drops leading zeros, so "075" becomes "75"; more digits
                        // than an int can hold make parseInt throw NumberFormatException.
                        int res = Integer.parseInt(text);
                        result = Integer.toString(res);
                    }
                    else if (dialogTypeFlag == 2) {

                        String inchesText = input2.getText().toString();

                        // Empty inches count as zero, so feet "5" with no inches is stored as "5
                        // ft, 0 in".
                        if (inchesText.isEmpty() || inchesText.equalsIgnoreCase("")) {
                            inchesText = "0";
                        }

                        int ft = Integer.parseInt(text);
                        int in = Integer.parseInt(inchesText);
                        int total = ft * 12 + in;
                        String fts = Integer.toString(ft);
                        String ins = Integer.toString(in);

                        String display = fts + " ft, " + ins + " in";
                        result = display;
                    }
                    else {
                        result = text;
                    }

                    Utils.sbnLog("SBN Ergonomics", "Assigned result inside dialog function: " + result);
                    dialogresult = result;

                    TextView tv = (TextView)findViewById(textLabel);
                    String desc = dialogresult;

                    // Labels of 10 or more characters are cut to 8 plus "...", so "5 ft, 11 in"
                    // shows as "5 ft, 11...".
                    if (desc.length() >= 10) {desc = desc.substring(0,8) + "...";}
                    tv.setText(desc);
                    makeGreen(tv);

                    // The answer is stored under its question key so that onCreate and later
                    // dialogs can prefill it.
                    LocalData.setString(mContext, qstub+num, result);

                    // Keeps num inside the four entries of metaQuestions.
                    if (num > 0 && num < 5) {
                        String metastub = metaQuestions[num-1];
                        LocalData.setString(mContext, metastub, result);

                    }



                }
            }


        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        builder.create().show();


    }


    /**
     * Marks a label as answered by giving it the bold style, the rounded background and white
     * text.
     */
    private void makeGreen(TextView v) {
        v.setTextAppearance(mContext, R.style.blueBoldText);
        v.setBackgroundResource(R.drawable.rounded_corners);
        v.setTextColor(getResources().getColor(R.color.sbn_white));
    }


    /**
     * Each branch reads the returned "desc" extra, or the int "height" for heights. The name,
     * weight and contact branches ignore blank text, while the email branch stores whatever comes
     * back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == OPERATOR_NAME) {
            if (resultCode == RESULT_OK) {
                String desc = (String) data.getExtras().getSerializable("desc");
                String descval = desc;

                if (!desc.trim().isEmpty()) {
                    TextView tv = (TextView)findViewById(R.id.operator_name_label);

                    if (desc.length() >= 10) {desc = desc.substring(0,8) + "...";}

                    tv.setText(desc);
                    sbnEvaluation.setOperatorName(descval);
                    this.selectedItems.set(0,desc);
                    LocalData.setString(mContext, "operatorName", descval);

                    LocalData.setString(mContext, "initial-1", descval);


                    makeGreen(tv);
                }
            }
        }
        else if (requestCode == OPERATOR_EMAIL) {
            if (resultCode == RESULT_OK) {
                String desc = (String) data.getExtras().getSerializable("desc");
                String descval = desc;

                TextView tv = (TextView)findViewById(R.id.operator_email_label);

                if (desc.length() >= 10) {desc = desc.substring(0,8) + "...";}

                tv.setText(desc);
                sbnEvaluation.setOperatorEmail(descval);
                this.selectedItems.set(1,desc);

                LocalData.setString(mContext, "operatorEmail", descval);
                LocalData.setString(mContext, "initial-2", descval);

                makeGreen(tv);
            }
        }
        else if (requestCode == OPERATOR_HEIGHT) {
            if (resultCode == RESULT_OK) { //display height string
                int num = data.getExtras().getInt("height");
                // A height of 67 inches gives 5 ft 7 in: display becomes "5 ft, 7 in" and
                // storeheight becomes "5 ft 7 in".
                int ft = num / 12;
                int in = num % 12;
                TextView tv = (TextView)findViewById(R.id.operator_height_label);
                String ftstr = Integer.toString(ft);
                String instr = Integer.toString(in);
                String display = ft + " ft, " + in + " in";
                String storeheight = ft + " ft " + in + " in";

                // The cut-off here is 11, so "5 ft, 11 in" becomes "5 ft, 11..." while the
                // 10-character "5 ft, 7 in" stays whole.
                if (display.length() >= 11) {display = display.substring(0,8) + "...";}


                tv.setText(display);
                sbnEvaluation.setOperatorHeight(display);

                this.selectedItems.set(2, storeheight);
                LocalData.setString(mContext, "operatorHeight", display);

                LocalData.setString(mContext, "initial-3", storeheight);

                makeGreen(tv);

            }
        }
        else if (requestCode == OPERATOR_WEIGHT) {
            if (resultCode == RESULT_OK) {
                TextView view = (TextView)findViewById(R.id.operator_weight_label);
                Bundle b = data.getExtras();
                String desc = (String) data.getExtras().getSerializable("desc");

                if (!desc.trim().isEmpty()) {
                    TextView tv = (TextView)findViewById(R.id.operator_weight_label);


                    if (desc.length() >= 10) {desc = desc.substring(0,8) + "...";}

                    tv.setText(desc);
                    sbnEvaluation.setOperatorWeight(desc);

                    this.selectedItems.set(4, desc);
                    LocalData.setString(mContext, "operatorWeight", desc);
                    LocalData.setString(mContext, "initial-4", desc);

                    makeGreen(tv);
                }
            }
        }
        else if (requestCode == CONTACT_NAME) {
            if (resultCode == RESULT_OK) {
                String desc = (String) data.getExtras().getSerializable("desc");

                if (!desc.trim().isEmpty()) {
                    TextView tv = (TextView)findViewById(R.id.contact_name_label);


                    if (desc.length() >= 10) {desc = desc.substring(0,8) + "...";}

                    tv.setText(desc);
                    makeGreen(tv);
                }
            }
        }
        else if (requestCode == CONTACT_INFO) {
            if (resultCode == RESULT_OK) {
                String desc = (String) data.getExtras().getSerializable("desc");

                if (!desc.trim().isEmpty()) {
                    TextView tv = (TextView)findViewById(R.id.contact_info_label);


                    if (desc.length() >= 10) {desc = desc.substring(0,8) + "...";}

                    tv.setText(desc);
                    makeGreen(tv);

                }



            }
        }
    }

    /**
     * Validates the stored "initial-2" value rather than the label, so the check fails until an
     * email has been confirmed and saved.
     */
    public boolean emailChecksOut() {



        String email = LocalData.getString(mContext,"initial-2","");
        boolean val = Utils.validEmail(email);



        return val;
    }



}
