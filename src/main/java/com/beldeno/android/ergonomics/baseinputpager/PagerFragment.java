/*
 * Shows one measurement question as an image, a question text, a numeric entry field and, when the
 * question has a hint, an info button that opens the hint in a dialog. A newInstance factory sets
 * the page's values directly; onSaveInstanceState and onCreate carry them through recreation. The
 * answer is written to LocalData under "measurement-" plus the question number in three places: as
 * it is typed, on the editor action and in onPause. onCreateView pre-fills the field from that
 * stored value. After the first layout pass, a listener resizes the image and the question text to
 * the space available.
 */
package com.beldeno.android.ergonomics.baseinputpager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beldeno.android.ergonomics.R;
import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.util.UiUtils;
import com.beldeno.android.ergonomics.util.Utils;

/**
 * This is the pager fragment -- which serves up the entry for a single question
 *
 */
public final class PagerFragment extends Fragment {

    /**
     * Its presence in the restored bundle marks state written by onSaveInstanceState; onCreate
     * reads the other four keys only when it is there.
     */
    private static final String KEY_CONTENT = "PagerFragment:Content";

    /**
     * Drawable resource id shown in the image view.
     */
    private int mContent = 0;
    private String mQuestion = "";
    private String mAnswer = "";
    private int mQuestionType = 0;
    /**
     * Counts from 1: it picks hint mQuestionNumber - 1 and forms the storage key, so question 3
     * uses "measurement-3" and the third instruction.
     */
    private int mQuestionNumber;

    /**
     * Sets only the image; question, answer, type and number keep their field defaults.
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
     * Values go straight into fields rather than an arguments bundle, so only onSaveInstanceState
     * carries them across recreation.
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

    private ScrollView sv;
    private LinearLayout ll;
    private ImageView iv;
    private TextView tv;
    private EditText et;
    private Button infobtn;
    private AlertDialog dialog;
    private LinearLayout subhint;
    /**
     * Captured when the view is built so the info button's dialog can show it later.
     */
    private String hintmsg = "";

    // Stores the entered value and bumps the stored measurement count
    public TextView.OnEditorActionListener entryListener =
            new TextView.OnEditorActionListener()  {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Utils.sbnLog("SBN Ergo", "Fragment, triggered editor action: " + mQuestionNumber + ": " + v.getText().toString());

            mAnswer = v.getText().toString();
            LocalData.setString(getActivity().getBaseContext(), "measurement-" + mQuestionNumber, et.getText().toString());
            // The count grows on every editor action, even for a question already answered: a
            // stored 3 becomes 4 when question 2 is entered a second time.
            int storednumbertotal = LocalData.getInt(getActivity().getBaseContext(), "measurement-count", 0);
            LocalData.setInt(getActivity().getBaseContext(), "measurement-count", storednumbertotal + 1);
            Utils.sbnLog("SBN Ergo", "Fragment, updated measurements count " + mQuestionNumber + " with value: " + LocalData.getInt(getActivity().getBaseContext(), "measurement-count", 0));
            // Returning false leaves the action unconsumed, so the field still runs its default
            // handling.
            return false;
        }
    };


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

    /**
     * Writes the five values under the keys onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CONTENT, mContent);
        outState.putString("PagerFragment:Question", mQuestion);
        outState.putString("PagerFragment:Answer", mAnswer);
        outState.putInt("PagerFragment:QuestionType", mQuestionType);
        outState.putInt("PagerFragment:QuestionNumber", mQuestionNumber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built in code: a ScrollView wraps a vertical column holding the image,
        // the question text, and either the field alone or a row with the field and the info
        // button.
        sv = new ScrollView(getActivity());
        sv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        sv.setPadding(20, 20, 20, 20);

        iv = new ImageView(getActivity());
        iv.setImageResource(mContent);
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        iv.setPadding(20, 20, 20, 20);

        tv = new TextView(getActivity());
        tv.setGravity(android.view.Gravity.LEFT);
        tv.setText(mQuestion);
        tv.setTextColor(getResources().getColor(R.color.sbn_blue));
        // Initial size of 6 sp times screen density, so density 2.0 gives 12 sp; the layout
        // listener below replaces it.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 6.0f * getResources().getDisplayMetrics().density);
        tv.setPadding(20, 10, 20, 10);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        Utils.sbnLog("SBN Ergo", "Text in fragment: " + mQuestion);
        
        
        et = new EditText(getActivity());
        et.setGravity(android.view.Gravity.CENTER);
        // Number input class brings up a digit keyboard and limits the entry to digits.
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        et.setOnEditorActionListener(entryListener);
        // Non-empty text is stored as it is typed, as onPause stores it, since the save menu reads
        // the stored values while the shown page and its neighbour have not paused.
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied field writes nothing, so the previously stored answer for this
                // question stays in LocalData.
                if (s.length() > 0) {
                    mAnswer = s.toString();
                    LocalData.setString(getActivity().getBaseContext(), "measurement-" + mQuestionNumber, mAnswer);
                }
            }
        });
        et.setPadding(20, 20, 20, 20);
        et.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        et.setHint("Enter a value");
        et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("SBN Ergomomics", "Triggered ET!");
                // Pan mode shifts the window so the focused field stays visible above the keyboard
                // instead of resizing the layout.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			}
		});

        String[] HINTS = getResources().getStringArray(R.array.measurement_instructions);
        // Question 1 reads HINTS[0]; the instructions array needs at least as many entries as the
        // highest question number.
        String posshint = HINTS[mQuestionNumber - 1]; // since count at 0
        hintmsg = posshint;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// 32 dp in pixels for the info button, e.g. 48 px at density 1.5; the int cast drops any
		// fraction.
		float dpInPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
												 32.0f, 
												 dm);
		int btnDim = (int)dpInPx;
		subhint = new LinearLayout(getActivity());
        subhint.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        subhint.setGravity(2);
        subhint.setOrientation(LinearLayout.HORIZONTAL);
        subhint.setPadding(20, 20, 20, 20);        
        
        infobtn = new Button(getActivity());
        infobtn.setPadding(20, 10, 20, 10);
        infobtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        infobtn.setBackgroundResource(R.drawable.action_about);
        // Replaces the wrap-content params set above, making the button a btnDim square.
        infobtn.setLayoutParams(new LinearLayout.LayoutParams(btnDim,btnDim));
        infobtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on each tap and kept in the dialog field; OK only
				// dismisses it.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	            builder.setMessage(hintmsg);
	            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                    dialog.dismiss();
	                }
	            });
	            dialog = builder.create();
	            dialog.show();
			}
		});
        

        ll = new LinearLayout(getActivity());
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ll.setGravity(2);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(iv);
        ll.addView(tv);
        
        // Only show the info button when there is a real hint for this question
        if(posshint.isEmpty() || posshint.equalsIgnoreCase("")  || posshint.equalsIgnoreCase("."))
        {
            // An empty hint or a single dot counts as no hint, so the field goes straight into the
            // column without a button row.
            ll.addView(et);
        }
        else
        {
        	subhint.addView(et);
        	subhint.addView(infobtn);
            ll.addView(subhint);
        }        
        iv.requestLayout();
        

        // The view has not been laid out yet, so this height is normally 0; real sizing waits for
        // the global layout listener.
        int m = iv.getHeight();
        Utils.sbnLog("SBN Ergo", "Image height: " + m);
         Utils.sbnLog("SBN Ergo", "Added all views ");
         
         
        // Size the image and question text once the layout dimensions are known
        ViewTreeObserver observer = ll.getViewTreeObserver();
        // Registered on the column so it fires once the column has real width and height.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
			@Override
            public void onGlobalLayout() {
                int llwidth=ll.getWidth();
                int llheight=ll.getHeight();
                double imgheight=llheight*.70;
                double imgwidth=llwidth*.70;
                // The image side is 70% of the smaller dimension: a 1000 x 1400 px column gives
                // 700 x 980, so imgsize is 700.
                double imgsize = imgheight;
                if(imgwidth < imgheight)
                {
                    imgsize = imgwidth;
                }
                // Below 240 dpi the multiplier doubles: a returned 2 at 160 dpi (density 1.0)
                // becomes 4, giving 6 * 1.0 * 4 = 24 sp.
                int mult = UiUtils.idealTextSize(getActivity().getBaseContext());
                float scale = getResources().getConfiguration().fontScale;
                float d = (float)getResources().getDisplayMetrics().densityDpi;
                
                if(d < 240)
                	{
                		mult = mult*2;
                	}
                
                Utils.sbnLog("SBN Ergo","Native density: " + getResources().getDisplayMetrics().density);
                Utils.sbnLog("SBN Ergo","Native Text size: " + scale);
                Utils.sbnLog("SBN Ergo","Native text display size: " + d);
                float textsize = 6.0f * getResources().getDisplayMetrics().density * mult;
                // Changing the existing params' height has no effect until requestLayout, hence
                // the three requests that follow.
                iv.getLayoutParams().height = (int)imgsize;
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
                iv.requestLayout();
                tv.requestLayout();
                sv.requestLayout();

                Utils.sbnLog("SBN Ergo", "Layout height: " + imgheight + "\nImage height: " + imgheight*.7*10/7);
                // The listener removes itself so sizing runs only on the first layout pass;
                // removeGlobalOnLayoutListener is the older name of the same call for releases
                // before API 16.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    ll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams
                		.SOFT_INPUT_ADJUST_PAN);
            }
        });
        // The field's current text, empty at this point, is the fallback, so no stored value
        // leaves the field empty.
        String baseval = LocalData.getString(getActivity().getBaseContext(), "measurement-" + mQuestionNumber, et.getText().toString());
        if(!baseval.equalsIgnoreCase(""))
        {
        	// setText fires the TextWatcher added above, which writes the same value back under
        	// the same key.
        	et.setText(baseval);
        }
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams
        		.SOFT_INPUT_ADJUST_PAN);
        sv.addView(ll);
        return sv;
    }

    @Override
    public void onPause()
    {
    	super.onPause();
        // et was created in onCreateView, which runs before the fragment can pause; empty text is
        // skipped so it never overwrites a stored answer.
        String v = et.getText().toString();
    	if((!v.isEmpty()) && (!(v.equalsIgnoreCase(""))))
    	{
            mAnswer = v;
            LocalData.setString(getActivity().getBaseContext(), "measurement-" + mQuestionNumber, v);
            }
        // "failed" is the read-back fallback, so the log shows when no value is stored for this
        // question.
        Utils.sbnLog("SBN Ergo", "Fragment, triggered onPause in " + mQuestionNumber + " with value: " + LocalData.getString(getActivity().getBaseContext(), "measurement-" + mQuestionNumber, "failed"));
    }

}
