/*
 * Shows one image as a pager page, and a tap on it fades in a translucent panel with scrollable
 * text and a close icon. newInstance fills in the image resource id, a full and a low bitmap, and
 * the text. onSaveInstanceState and onCreate carry these values through a recreation. onCreateView
 * builds the view tree in code: a FrameLayout holding the image and a hidden vertical panel, with
 * the close icon above a ScrollView that wraps the text. The two click listeners share the clicked
 * field and the view tags as open/closed state. A tap on the frame opens the panel and shows the
 * low bitmap; the close icon hides the panel and restores the full bitmap.
 */
package com.beldeno.android.ergonomics.basepager;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beldeno.android.ergonomics.R;

public final class PagerFragment extends Fragment {

  /**
   * onCreate checks for this key in the saved Bundle before it reads the bitmaps and text saved
   * alongside it.
   */
  private static final String KEY_CONTENT = "PagerFragment:Content";
  /**
   * Shows while the panel is hidden; mLowDrawable takes its place while the panel is open.
   */
  private Bitmap mDrawable;
  private Bitmap mLowDrawable;
  FrameLayout rootLayout;
  static final int MIN_DISTANCE = 5;
  private float downX, downY, upX, upY;
  ImageView closeButton;
  /**
   * Is 0 while the panel is closed and 1 while it is open; the frame's click handler reads it
   * together with the text and scroll tags.
   */
  private int clicked = 0;
  ScrollView scrollView;
  LinearLayout panel;
  ImageView imageView;
  TextView text;
  String title = "The Second Trinity Church - Detail";
  Animation fadeIn;
  Animation fadeOut;
  public PagerFragment() {
  }

  /**
   * Values are stored straight into fields. A fragment rebuilt through the empty constructor takes
   * them back from its saved state in onCreate.
   */
  public static PagerFragment newInstance(int content, Bitmap drawable, Bitmap lowDrawable, String text) {
    PagerFragment fragment = new PagerFragment();

    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < 20; i++) {
      builder.append(content).append(" ");
    }
    builder.deleteCharAt(builder.length() - 1);

    fragment.mContent = content;
    fragment.mDrawable = drawable;
    fragment.mLowDrawable = lowDrawable;
    fragment.mText = text;

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A page that the fragment manager brings back (rotation, a restored process) is made through
    // the empty constructor, so its image, bitmaps and text come from the state saved below.
    if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
      mContent = savedInstanceState.getInt(KEY_CONTENT);
      mDrawable = savedInstanceState.getParcelable("PagerFragment:Drawable");
      mLowDrawable = savedInstanceState.getParcelable("PagerFragment:LowDrawable");
      mText = savedInstanceState.getString("PagerFragment:Text");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(KEY_CONTENT, mContent);
    outState.putParcelable("PagerFragment:Drawable", mDrawable);
    outState.putParcelable("PagerFragment:LowDrawable", mLowDrawable);
    outState.putString("PagerFragment:Text", mText);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // FL > IV+LL(IV+SV > TV);

    imageView = new ImageView(getActivity());
    // The bitmap set on the next line replaces this resource image, so mDrawable is what appears.
    imageView.setImageResource(mContent);
    imageView.setScaleType(ScaleType.FIT_CENTER);
    imageView.setImageBitmap(mDrawable);


    text = new TextView(getActivity());
    scrollView = new ScrollView(getActivity());
    panel = new LinearLayout(getActivity());
    closeButton = new ImageView(getActivity());

    closeButton.setImageResource(R.drawable.navigation_cancel);
    closeButton.setMaxHeight(R.dimen.padding_medium);
    LinearLayout.LayoutParams cparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);

    cparams.gravity = Gravity.RIGHT;
    closeButton.setLayoutParams(cparams);

    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT);
    lparams.gravity = Gravity.CENTER;
    lparams.setMargins(40, 20, 40, 20);

    panel.setLayoutParams(lparams);
    panel.requestLayout();

    text.setGravity(Gravity.LEFT);
    text.setText(mText);
    text.setTextColor(getResources().getColor(R.color.sbn_white));
    // setTextSize reads the value as scaled pixels, so the size grows with screen density: on a
    // density-2.0 screen this gives 12.
    text.setTextSize(6 * getResources().getDisplayMetrics().density);

    text.setPadding(40, 20, 40, 20);
    text.setVisibility(View.INVISIBLE);
    // Tags hold 0 for closed and 1 for open, and the frame's click handler tests the tags of text
    // and scrollView.
    text.setTag(0);
    text.setId(1337);
    int id = text.getId();
    Log.v("TrinityTour", "TextView has this ID: "+id);
    Typeface lightfont = Typeface.createFromAsset(getActivity().getAssets(), "AvenirNextLTPro-Regular.otf");
    text.setTypeface(lightfont);

    scrollView.setPadding(40, 20, 40, 20);

    scrollView.addView(text);

    scrollView.setTag(0);
    closeButton.setTag(0);
    panel.setBackgroundColor(getResources().getColor(R.color.content_black_translucent_bg2));
    panel.setTag(0);
    scrollView.setId(1338);

    // The panel stays hidden until the frame is tapped.
    panel.setVisibility(View.GONE);
    closeButton.setVisibility(View.GONE);
    scrollView.setVisibility(View.GONE);

    panel.setOrientation(LinearLayout.VERTICAL);

    // add the views

    panel.addView(closeButton);
    // Both click handlers find the close icon at panel index 0 and the ScrollView at index 1, so
    // this add order must hold.
    panel.addView(scrollView);

    FrameLayout layout = new FrameLayout(getActivity());

    rootLayout=layout;

    rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT));
    // The image goes in first so that the panel is child 1, where both handlers look for it, and
    // so that the panel draws on top of the image.
    rootLayout.addView(imageView);
    rootLayout.addView(panel);


    rootLayout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {

        // Opens when clicked or either tag is 0. After an open, all three are 1, so further frame
        // taps do nothing until the close icon sets clicked back to 0.
        if (getClicked() == 0 || (Integer)text.getTag() == 0 || (Integer)scrollView.getTag() == 0) {

          fadeIn = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fastfade);

          LinearLayout panelView = (LinearLayout) rootLayout.getChildAt(1);
          ImageView image = (ImageView) panelView.getChildAt(0);
          ScrollView scroll = (ScrollView) panelView.getChildAt(1);
          TextView label = (TextView) scroll.getChildAt(0);

          panelView.setVisibility(View.VISIBLE);
          scroll.setVisibility(View.VISIBLE);
          image.setVisibility(View.VISIBLE);
          label.setVisibility(View.VISIBLE);

          panelView.startAnimation(fadeIn);

          label.setTag(1);
          scrollView.setTag(1);
          scroll.setTag(1);
          image.setTag(1);
          panelView.setTag(1);



          label.setText(mText);
          label.setTextColor(getResources().getColor(R.color.sbn_white));

          // The low bitmap shows behind the text while the panel is open.
          imageView.setImageBitmap(mLowDrawable);

          int id = label.getId();
          int vis = label.getVisibility();

          Log.v("TrinityTour", "Clicked TextView has this ID: "+id+" and Visibility: "+vis);

          setClicked(1);

        }

      }
    });

    closeButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {

        LinearLayout panelView = (LinearLayout) rootLayout.getChildAt(1);
        ImageView image = (ImageView) panelView.getChildAt(0);
        ScrollView scroll = (ScrollView) panelView.getChildAt(1);
        TextView label = (TextView) scroll.getChildAt(0);

        fadeOut = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fastfadeout);

        // The text is emptied here and set again from mText on the next open.
        label.setText("");
        label.setTextColor(getResources().getColor(R.color.sbn_white));


        panelView.startAnimation(fadeOut);

        panelView.setVisibility(View.GONE);
        image.setVisibility(View.GONE);
        scroll.setVisibility(View.GONE);
        label.setVisibility(View.GONE);
        imageView.setImageBitmap(mDrawable);

        int id = label.getId();
        int vis = label.getVisibility();

        Log.v("TrinityTour", "Reclicked TextView has this ID: "+id+" and Visibility: "+vis);


        // Only the label's tag and clicked go back to 0, and clicked being 0 is enough for the
        // next frame tap to reopen the panel.
        label.setTag(0);
        image.setTag(1);
        image.setTag(1);
        scrollView.setTag(1);
        scroll.setTag(1);

        setClicked(0);
      }

    });

    return rootLayout;

  }

  private int getClicked() {
    return clicked;
  }

  private void setClicked(int i) {

    clicked = i;

  }

  private void showText (FrameLayout layout, TextView tv) {

    layout.addView(tv);
    tv.setVisibility(View.VISIBLE);

  }

  /**
   * Each of the four swipe callbacks only writes a log line.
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

  /**
   * A fragment built with the empty constructor and no saved state keeps these values: resource 0
   * and text "?".
   */
  private int mContent = 0;
  private String mText = "?";

}
