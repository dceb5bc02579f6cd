/*
 * Builds one full-screen pager page: an image from a drawable resource id, covered by a hidden
 * translucent panel that holds a close icon and scrollable text. Tapping the page fades the panel
 * in and marks the views as open through their Integer tags and the clicked field. The close icon
 * fades the panel out, empties the text and resets those marks. The resource id and text are set
 * by newInstance and kept through the saved-state bundle, and the swipe methods only log.
 */
package com.beldeno.android.ergonomics.basepager;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beldeno.android.ergonomics.R;

public final class IntResPagerFragment extends Fragment {

	/**
	 * Bundle key for the image resource id; onCreate checks only this key before it reads both the
	 * id and the text.
	 */
	private static final String KEY_CONTENT = "PagerFragment:Content";

	private float downX, downY, upX, upY;
	LinearLayout infoLayout;
	ScrollView scrollView;
	FrameLayout frameLayout;
	ImageView imageView, closeButton;
	TextView text;
	static final int MIN_DISTANCE = 5;
	/**
	 * Holds 0 while the panel is hidden and 1 after a page tap has shown it; the close icon sets
	 * it back to 0.
	 */
	private int clicked=0;
	String title = "The Second Trinity Church - Detail";
	
	/**
	 * Drawable resource id for the image, 0 until newInstance or restored state sets it;
	 * getResourceName in onCreateView throws Resources.NotFoundException for an id that has no
	 * resource.
	 */
	private int mContent = 0;
	private String mText = "?";
	Animation outAnimation, inAnimation;

	/**
	 * Static factory the adapter calls; it sets the fields directly on a new instance rather than
	 * through arguments, so onSaveInstanceState is what carries them over when the system
	 * re-creates the page.
	 */
	public static IntResPagerFragment newInstance(int content, String text) {
		IntResPagerFragment fragment = new IntResPagerFragment();
		StringBuilder builder = new StringBuilder();

		for (int i = 0; i < 20; i++) {
			builder.append(content).append(" ");
		}
		builder.deleteCharAt(builder.length() - 1);
		
		fragment.mContent = content;
		fragment.mText = text;
		return fragment;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A page that the fragment manager brings back (rotation, a restored process) is made
		// through the empty constructor, so its image and text come from the state saved below.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getInt(KEY_CONTENT);
			mText = savedInstanceState.getString("PagerFragment:Text");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written under the same keys that onCreate reads back.
		outState.putInt(KEY_CONTENT, mContent);
		outState.putString("PagerFragment:Text", mText);
	}

	/**
	 * Builds the views in code with no layout file. The FrameLayout's child 0 is the image and
	 * child 1 is the info panel, a vertical LinearLayout with the close icon at index 0 and the
	 * ScrollView holding the text at index 1. Both click handlers find views by these indices, so
	 * reordering the addView calls breaks their casts.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		//IMAGE VIEW
			imageView = new ImageView(getActivity());
			imageView.setImageResource(mContent);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Log.v("SBN Ergo", "ImageView has this ID: "+mContent);
			Resources r = getResources();
			// The name is used only for logging, but this call runs on every view creation, and a
			// missing id makes it throw before the page exists.
			String name = r.getResourceName(mContent); 
			Log.v("SBN Ergo", "ImageView has this name: "+name);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			
		//TEXT AND SCROLLVIEW
			text = new TextView(getActivity());
			scrollView = new ScrollView(getActivity());
			infoLayout = new LinearLayout(getActivity());
			closeButton = new ImageView(getActivity());
			closeButton.setImageResource(R.drawable.navigation_cancel);
			closeButton.setMaxHeight(R.dimen.padding_medium);
			LinearLayout.LayoutParams cparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			cparams.gravity = Gravity.RIGHT;
			closeButton.setLayoutParams(cparams);
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			lparams.gravity = Gravity.CENTER;
			lparams.setMargins(40, 20, 40, 20);
			infoLayout.setLayoutParams(lparams);
			infoLayout.requestLayout();
			text.setGravity(Gravity.LEFT);
			text.setText(mText);
			text.setTextColor(getResources().getColor(R.color.sbn_white));
			// setTextSize(float) takes sp, so the size scales with density: on a density-2.0
			// screen this gives 6 × 2.0 = 12sp.
			text.setTextSize(6.0f*getResources().getDisplayMetrics().density);
			text.setPadding(40, 20, 40, 20);
			text.setVisibility(View.INVISIBLE);
			
			// Tags hold Integer 0 for hidden and 1 for shown. The page click listener casts them
			// with (Integer), so a tag of any other type throws ClassCastException there.
			text.setTag(0);
			
			// Fixed ids are set in code and are read back only for log lines.
			text.setId(1337);
			int id = text.getId();
			Log.v("SBN Ergo", "TextView has this ID: "+id);
			
			
			scrollView.setPadding(40, 20, 40, 20);
			scrollView.addView(text);
			scrollView.setTag(0);
			
			
			closeButton.setTag(0);
			
			
			infoLayout.setBackgroundColor(getResources().getColor(R.color.content_black_translucent_bg2));
			
			infoLayout.setTag(0);
			scrollView.setId(1338);
			// The panel and its children start out hidden, so the page shows only the image until
			// the first tap.
			infoLayout.setVisibility(View.GONE);
			closeButton.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
			infoLayout.setOrientation(LinearLayout.VERTICAL);
			infoLayout.addView(closeButton);
			infoLayout.addView(scrollView);
			
		// FRAMELAYOUT
			FrameLayout layout = new FrameLayout(getActivity());
			frameLayout = layout;
			
			frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			frameLayout.addView(imageView);
			frameLayout.addView(infoLayout);
			
			// The listener sits on the frame itself. A plain ImageView is not clickable, so taps
			// on the image reach this listener.
			frameLayout.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					
					
					// Opens the panel when any marker is 0. On the first tap and after a close,
					// clicked is 0, so it opens. Once open, clicked, the text tag and the scroll
					// tag are all 1, so further taps do nothing.
					if (getClicked()==0 || (Integer)text.getTag()==0 || (Integer)scrollView.getTag()==0) {
						inAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
								R.anim.fastfade);
						// Views are found by child index in the order built above; "image" here is
						// the close icon at panel index 0, not the page image.
						LinearLayout layout = (LinearLayout)frameLayout.getChildAt(1);
						ImageView image = (ImageView)layout.getChildAt(0);
						ScrollView scroll = (ScrollView)layout.getChildAt(1);
						TextView textView = (TextView)scroll.getChildAt(0);
						// Set the layout to be seen
						layout.setVisibility(View.VISIBLE);
						scroll.setVisibility(View.VISIBLE);
						image.setVisibility(View.VISIBLE);
						textView.setVisibility(View.VISIBLE);
						
						layout.startAnimation(inAnimation);
						
						textView.setTag(1);
						scrollView.setTag(1);
						scroll.setTag(1);
						image.setTag(1);
						layout.setTag(1);
						
						// The text is set again on each open because the close handler empties it.
						textView.setText(mText);
						textView.setTextColor(getResources().getColor(R.color.sbn_white));
						
						int id = textView.getId();
						int vis = textView.getVisibility();
						Log.v("TrinityTour", "Clicked TextView has this ID: "+id+" and Visibility: "+vis);

					setClicked(1);
			}
				}
			});
			
			// Reverses the open path: empties the text, starts the fade-out, hides the panel and
			// its children, then resets the markers.
			closeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

						LinearLayout layout = (LinearLayout)frameLayout.getChildAt(1);
						ImageView image = (ImageView)layout.getChildAt(0);
						ScrollView scroll = (ScrollView)layout.getChildAt(1);
						TextView textView = (TextView)scroll.getChildAt(0);
						outAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
								R.anim.fastfadeout);
						// Hide the layout again
						textView.setText("");
						textView.setTextColor(getResources().getColor(R.color.sbn_white));
						
						layout.startAnimation(outAnimation);
						layout.setVisibility(View.GONE);
						image.setVisibility(View.GONE);
						scroll.setVisibility(View.GONE);
						textView.setVisibility(View.GONE);
						
						int id = textView.getId();
						int vis = textView.getVisibility();
						Log.v("TrinityTour", "Reclicked TextView has this ID: "+id+" and Visibility: "+vis);

						// Only the text tag and clicked go back to 0; that is enough, because the
						// page tap test reopens the panel when either one is 0.
						textView.setTag(0);
						image.setTag(1);
						image.setTag(1);
						scrollView.setTag(1);
						scroll.setTag(1);
						setClicked(0);
				}
			});
			
		return frameLayout;
	}
	
	private int getClicked() {
		return this.clicked;
	}

	private void setClicked(int num) {
		this.clicked=num;
	}
	
	/**
	 * Adds the text view to the given frame and shows it; addView throws IllegalStateException if
	 * the view already has a parent.
	 */
	private void showText(FrameLayout layout, TextView tv) {
		layout.addView(tv);
		tv.setVisibility(View.VISIBLE);
	}
	
    /**
     * Each swipe method only writes a verbose log line.
     */
    public final void onRightToLeftSwipe() {
    	Log.v("TrinityTour", "RightToLeftSwipe!");
    }

    public void onLeftToRightSwipe() {
    	Log.v("TrinityTour", "LeftToRightSwipe!");
    }

    public void onTopToBottomSwipe() {
    	Log.v("TrinityTour", "onTopToBottomSwipe!");
    }

    public void onBottomToTopSwipe() {
    	Log.v("TrinityTour", "onBottomToTopSwipe!");
    }

}
