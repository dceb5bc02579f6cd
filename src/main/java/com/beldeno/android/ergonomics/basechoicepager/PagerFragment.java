/*
 * Builds one questionnaire page that shows an image, the question text and, depending on the
 * question's type, either a choice spinner or a yes/no switch. The answer is kept in LocalData
 * under "evaluation-" plus the question number. The factory methods fill the fields directly,
 * onSaveInstanceState and onCreate carry them across recreation, and onCreateView builds the views
 * and then restores any stored answer into the widget. The switch and spinner listeners write each
 * change at once and add one to "evaluation-count", and onPause writes the answer again from
 * whichever widget is on screen.
 */
package com.beldeno.android.ergonomics.basechoicepager;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.beldeno.android.ergonomics.QuestionConstants;
import com.beldeno.android.ergonomics.R;
import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.util.QuestionAnswerUtils;
import com.beldeno.android.ergonomics.util.UiUtils;
import com.beldeno.android.ergonomics.util.Utils;

public final class PagerFragment extends Fragment {

	/**
	 * onCreate treats the presence of this key as a sign that all five saved values are in the
	 * bundle.
	 */
	private static final String KEY_CONTENT = "PagerFragment:Content";
	/**
	 * Drawable resource id shown in the image view; it stays 0 unless a factory method or saved
	 * state sets it.
	 */
	private int mContent = 0;
	private String mQuestion = ""; // actually the question
	private String mAnswer = "No"; // starts off as "No", toggled to answer
	/**
	 * Saved and restored, but onCreateView takes the type from EVALUATION_TYPES by question number
	 * instead of from this field.
	 */
	private int mQuestionType = 0;
	/**
	 * 1-based. It forms the storage key "evaluation-N" and, minus one, indexes EVALUATION_TYPES,
	 * so onCreateView needs a value of at least 1.
	 */
	private int mQuestionNumber;

	private ScrollView sv;
	private TextView tv;
	private EditText et;
	private ImageView iv;
	private LinearLayout ll;
	private Switch tb;
	private Spinner sp;


	/**
	 * Stores the edited text as the answer; returning false leaves the editor's default handling
	 * of the action in place.
	 */
	public TextView.OnEditorActionListener entryListener = new TextView.OnEditorActionListener() {
		// on an editor action the text is saved to LocalData
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			Utils.sbnLog("SBN Ergo", "Fragment, triggered editor action: " + mQuestionNumber + ": " + v.getText().toString());
			mAnswer = v.getText().toString();
			LocalData.setString(getActivity().getBaseContext(), "evaluation-"+mQuestionNumber, et.getText().toString());
			return false;
		}
	};

	// this commits local state to LocalData
	public CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) { //user is checking the button, turning it on
				setAnswer("Yes");
				LocalData.setString(getActivity().getBaseContext(), "evaluation-"+mQuestionNumber, "Yes");
			} else {
				LocalData.setString(getActivity().getBaseContext(), "evaluation-"+mQuestionNumber, "No");
				setAnswer("No"); // just change local string value
			}

			// increment the evaluation count
			int evalsubmitcount = LocalData.getInt(getActivity().getBaseContext(), "evaluation-count", 0);
			// The count rises on every state change, unchecking included. The setChecked calls in
			// onCreateView also fire this listener when they change the switch state, so the value
			// counts change events, not answered questions.
			LocalData.setInt(getActivity().getBaseContext(), "evaluation-count", (evalsubmitcount + 1));
			Utils.sbnLog("SBN Ergo", "Fragment, updated evaluations count "+mQuestionNumber+" with value: "+LocalData.getInt(getActivity().getBaseContext(), "evaluation-count", 0));
		}
	};

	public AdapterView.OnItemSelectedListener choiceselector = new AdapterView.OnItemSelectedListener() {

	    @Override
	    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	    	// read the selected item; "-" means no answer
	        Object item = sp.getItemAtPosition(pos);
	        String answer = item.toString();
	        if (answer.equalsIgnoreCase("-")) {
	        	answer = "";
	        } 

	        setAnswer(answer); // just change local string value
	        mAnswer = answer; 
			LocalData.setString(getActivity().getBaseContext(), "evaluation-"+mQuestionNumber, answer);
			Utils.sbnLog("SBN Ergo", "Fragment, made choice "+answer);

			int evalsubmitcount = LocalData.getInt(getActivity().getBaseContext(), "evaluation-count", 0);
			// Same counter as the switch listener, so spinner selections and switch changes add to
			// one shared total.
			LocalData.setInt(getActivity().getBaseContext(), "evaluation-count", (evalsubmitcount + 1));
			Utils.sbnLog("SBN Ergo", "Fragment, updated evaluations count "+mQuestionNumber+" with value: "+LocalData.getInt(getActivity().getBaseContext(), "evaluation-count", 0));
	    }

	    @Override 
	    public void onNothingSelected(AdapterView<?> parent) {
	    }
	};



	/**
	 * Sets only the image. The question fields keep their defaults, and onCreateView still needs a
	 * question number of at least 1 to look up the type.
	 */
	public static PagerFragment newInstance(int content) {
		PagerFragment fragment = new PagerFragment();

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 20; i++) {
			builder.append(content).append(" ");
		}
		builder.deleteCharAt(builder.length() - 1);

		fragment.mContent = content;

		return fragment;

	}

	/**
	 * The fields are set directly rather than through fragment arguments, so they survive
	 * recreation only through onSaveInstanceState and onCreate.
	 */
	public static PagerFragment newInstance(int content, String question, String answer, int questiontype, int questionnumber) {
		PagerFragment fragment = new PagerFragment();

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 20; i++) {
			builder.append(content).append(" ");
		}
		builder.deleteCharAt(builder.length() - 1);

		fragment.mContent = content;
		fragment.mQuestion = question;
		fragment.mAnswer = answer;
		fragment.mQuestionType = questiontype;
		fragment.mQuestionNumber = questionnumber;

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A page that the fragment manager brings back (rotation, a restored process) is made
		// through the empty constructor, so its values come from the state saved below.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getInt(KEY_CONTENT);
			mQuestion = savedInstanceState.getString("PagerFragment:Question");
			mAnswer = savedInstanceState.getString("PagerFragment:Answer");
			mQuestionType = savedInstanceState.getInt("PagerFragment:QuestionType");
			mQuestionNumber = savedInstanceState.getInt("PagerFragment:QuestionNumber");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones onCreate reads back; KEY_CONTENT is written so that
		// onCreate's presence check passes.
		outState.putInt(KEY_CONTENT, mContent);
		outState.putString("PagerFragment:Question", mQuestion);
		outState.putString("PagerFragment:Answer", mAnswer);
		outState.putInt("PagerFragment:QuestionType", mQuestionType);
		outState.putInt("PagerFragment:QuestionNumber", mQuestionNumber);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /* ScrollView */
        sv = new ScrollView(getActivity());
        LinearLayout.LayoutParams svlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        sv.setLayoutParams(svlp);
        sv.setPadding(20, 20, 20, 20);

        /* ImageView */
        iv = new ImageView(getActivity());
		iv.setImageResource(mContent);
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams ivlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iv.setLayoutParams(ivlp);
        iv.setPadding(20, 20, 20, 20);

        /* Question TextView */
		tv = new TextView(getActivity());
		tv.setGravity(Gravity.LEFT);
		tv.setText(mQuestion);
		tv.setTextColor(getResources().getColor(R.color.sbn_blue));
		// setTextSize(float) takes sp, and density is multiplied in on top: at density 2.0 this
		// gives 6 × 2.0 = 12sp. The layout listener below replaces this size after the first
		// layout.
		tv.setTextSize(6 * getResources().getDisplayMetrics().density);
		tv.setPadding(20, 10, 20, 10);
        LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(tvlp);
		Utils.sbnLog("SBN Ergo", "Text in fragment: "+ mQuestion);

		/* This is the switch */
		tb = new Switch(getActivity());
		// The listener is attached before the restore step calls setChecked, so restoring a
		// checked state fires it, which writes "Yes" and raises the count.
		tb.setOnCheckedChangeListener(toggleListener);
		tb.setTextOn("Yes");
		tb.setTextOff("No");

		/* Make a spinner and define its events first */
		sp = new Spinner(getActivity());

		// pick the answer resource for this question's type
		int questiontype = QuestionConstants.EVALUATION_TYPES[mQuestionNumber-1]; // question numbers are 1-based
		// rid is a string-array resource whose items become the spinner's choices; the restore
		// step below relies on the positions of those items.
		int rid = QuestionAnswerUtils.getResourceIdForQuestionType(questiontype);
		Utils.sbnLog("SBN Ergo", "Question Type: "+ questiontype);
		getResources().getStringArray(rid);
		ArrayAdapter adapter = ArrayAdapter.createFromResource(getActivity().getBaseContext(), rid, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(adapter); // the adapter holds the answer choices

		sp.setOnItemSelectedListener(choiceselector);

        /* Layer Linear Layout and add all views */
        ll = new LinearLayout(getActivity());
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ll.setLayoutParams(llp);
        ll.setGravity(2);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(iv);
        ll.addView(tv);

        // Types 22 and 23 get the spinner, and every other type, 0 included, gets the switch. Only
        // one of the two widgets is added, and onPause tells which one by checking the spinner's
        // parent.
        if (questiontype == 22) {
        	ll.addView(sp);
        } else if (questiontype == 23) {
        	ll.addView(sp);
        } else if (questiontype == 0) {
        	ll.addView(tb);
        } else {
        	ll.addView(tb); // defaults to the yes/no switch
        }

        iv.requestLayout();
        iv.setMaxHeight(160);
        // The view is not attached or measured yet, so this reads 0; the real sizing happens in
        // the layout listener.
        int m = iv.getHeight();
        Utils.sbnLog("SBN Ergo", "Image height: "+ m);

        Utils.sbnLog("SBN Ergo", "Added all views ");

        // sizes image and text once the layout has been measured
        ViewTreeObserver vto = ll.getViewTreeObserver(); 
        // Runs after the first layout pass, when ll has real dimensions, and removes itself at the
        // end so the sizing is applied once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
            @SuppressLint("NewApi")
			@Override 
            public void onGlobalLayout() { 
        		int llwidth = ll.getWidth();
        		int llheight = ll.getHeight();
        		double imgheight = llheight * 0.7;
        		double imgwidth = llwidth * 0.7;

        		double imgsize = imgheight;
        		// The image side is 70% of the smaller dimension. For a 1000×1600 layout, imgwidth
        		// is 700 and imgheight is 1120, so imgsize is 700.
        		if(imgwidth < imgheight) { imgsize = imgwidth; } // for our questionnaire, we will always go with a Square as reference here

        		int mult = UiUtils.idealTextSize(getActivity().getBaseContext());
        		if (getResources().getDisplayMetrics().densityDpi < 240.0) {
        			// Screens below 240 dpi get twice the multiplier. At 160 dpi (density 1.0)
        			// with idealTextSize 2, mult becomes 4 and textsize is 6 × 1.0 × 4 = 24.
        			mult = mult * 2;
        		}

        		float textsize = 6 * getResources().getDisplayMetrics().density * mult;

        		// Only the height is set; the width stays wrap_content, and CENTER_INSIDE keeps
        		// the image's aspect ratio within that box.
        		iv.getLayoutParams().height = (int)imgsize;
        		tv.setTextSize(textsize);

        		// Changing layout params alone does not trigger a new pass, so each view asks for
        		// layout again.
        		iv.requestLayout();
        		tv.requestLayout();
        		sv.requestLayout();
        		
        	 	Utils.sbnLog("SBN Ergo", "Layout width: "+ llwidth +"\nComputable width: "+(llwidth * 0.7));
        	 	Utils.sbnLog("SBN Ergo", "Layout height: "+ imgheight +"\nImage height: "+(imgheight * 0.7));

        	 	// removeOnGlobalLayoutListener is only available from API 16
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    ll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }

        });

        // The switch has no text set, so its text is empty; a missing key therefore reads as empty
        // and takes the nothing-stored branch.
        String baseval = LocalData.getString(getActivity().getBaseContext(), "evaluation-"+mQuestionNumber, tb.getText().toString());
        Log.v("SBN ERGO", "Checking question #"+mQuestionNumber+" for pre-saved values");
     	if (!baseval.isEmpty() && !baseval.equalsIgnoreCase("")) {
     		boolean selected = false;
     		Utils.sbnLog("SBN ERGO", "Checking question #"+mQuestionNumber+" and got a positive!");
     		Utils.sbnLog("SBN ERGO", "Checking question #"+mQuestionNumber+" and question type is: "+questiontype);

     		// Spinner positions 1 to 3 follow the order of the type-22 choice array. The exact
     		// match ignores case but contains does not, so a stored "Below average" matches
     		// "Below" and selects position 3.
     		if (questiontype == 22) {
     			if (baseval.equalsIgnoreCase("above") || baseval.contains("Above")) {
     				selected = true;
     				sp.setSelection(1);
     			} else if (baseval.equalsIgnoreCase("neutral") || baseval.contains("Neutral")) {
     				selected = false;
     				sp.setSelection(2);
     			} else if (baseval.equalsIgnoreCase("below") || baseval.contains("Below")) {
     				selected = false;
     				sp.setSelection(3);
     			}
     		} else if (questiontype == 23) {
     			// set the spinner accordingly (based on resource answer location)
     			if (baseval.equalsIgnoreCase("yes") || baseval.contains("Yes")) {
     				selected = true;
     				sp.setSelection(1);
     			} else if (baseval.equalsIgnoreCase("no") || baseval.contains("No")) {
     				selected = false;
     				sp.setSelection(2);
     			}
     		} else {
     			// the switch shows a stored Yes
     			selected = baseval.equalsIgnoreCase("yes");
     		}

	     	// Runs for every type, whether or not the switch is shown; when this changes the
	     	// switch state, toggleListener fires and writes to storage.
	     	tb.setChecked(selected);

     	} else { // nothing stored yet for this question
     		Utils.sbnLog("SBN ERGO", "Checking question #"+mQuestionNumber+" and got a negative");
     		// Writing an empty string creates the key. mAnswer becomes "-", which onPause turns
     		// back into an empty string for a switch page.
     		LocalData.setString(getActivity().getBaseContext(), "evaluation-"+mQuestionNumber, "");
     		setAnswer("-");
     		
     		boolean selected;
     		selected = false;
     		sp.setSelection(0);
     		// The switch starts unchecked, so setting false causes no state change and the toggle
     		// listener does not fire here.
     		tb.setChecked(selected);

     	}

		// Wrapping ll in the scroll view lets a tall image and text scroll on small screens.
		sv.addView(ll);
		return sv;

	}

	@Override
	public void onPause() {
		super.onPause();

		// save the answer on pause
		LocalData.setString(getActivity().getBaseContext(), "evaluation-"+mQuestionNumber, getAnswer());
		Utils.sbnLog("SBN Ergo", "Fragment, triggered onPause in "+mQuestionNumber+" with value: "+LocalData.getString(getActivity().getBaseContext(), "evaluation-"+mQuestionNumber, "failed"));

		// then take the answer from the spinner, or from the switch where the spinner is not
		// shown; "-" means no answer
		Object item = sp.getParent() != null ? sp.getSelectedItem() : getAnswer();
	    String ciSelected = item.toString();
	    String v = ciSelected;
        if (!v.isEmpty() && !v.equalsIgnoreCase("")) {
        	if (v.equalsIgnoreCase("-")) { 
        		v = "";
        	}

        	mAnswer = v; // we consider this "user" intended and save it!
			LocalData.setString(getActivity().getBaseContext(), "evaluation-"+mQuestionNumber, v);
        }

	}

	/**
	 * Only changes the field; the value reaches LocalData through the listeners or onPause.
	 */
	public void setAnswer(String answer) {
		mAnswer = answer;
	}

	public String getAnswer() {
		return mAnswer;
	}

}
