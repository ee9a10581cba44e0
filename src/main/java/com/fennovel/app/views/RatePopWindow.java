package com.fennovel.app.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.fennovel.app.R;

/**
 * Popup that asks the user to rate the app with one to five stars. The ok button passes the
 * stars to the listener and closes the popup; a tap outside closes it without a rating.
 */
public class RatePopWindow extends PopupWindow {

    private final Activity mActivity;
    private RateWindowClickListener mListener;

    /**
     * Gets the whole stars chosen when the ok button is tapped.
     */
    public interface RateWindowClickListener {
        void onSelectedRate(int rate);
    }

    public RatePopWindow(Activity activity) {
        // The popup fills the width and wraps the layout's height; true makes it focusable, so the
        // back key reaches it.
        super(LayoutInflater.from(activity).inflate(R.layout.views_rate_pop_window, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mActivity = activity;
        // An outside tap closes the popup only while it has a background, hence the transparent
        // one.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final RatingBar bar = (RatingBar) getContentView().findViewById(R.id.views_rate_bar);
        getContentView().findViewById(R.id.views_rate_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed before the listener runs, so the listener may open another
                // window.
                dismiss();
                if (mListener != null) {
                    // The cast drops half stars: 3.5 gives 3.
                    mListener.onSelectedRate((int) bar.getRating());
                }
            }
        });
    }

    public void setRateWindowClickListener(RateWindowClickListener listener) {
        mListener = listener;
    }

    public void showWindow() {
        // The activity's decor view only supplies the window; the popup is centred on the screen.
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
