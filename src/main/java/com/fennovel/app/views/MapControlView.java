/*
 * Builds its map buttons in code as two children of a FrameLayout: a toggle anchored top end and a
 * vertical column of three text buttons anchored bottom end. Each click goes to whatever Map or
 * callback is held at click time, so setMap and the setters can come in any order, and clicks
 * before them do nothing. The padding places both children, which is how screens move them.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fennovel.map.Map;
import com.fennovel.map.MyCameraUpdate;

/**
 * The buttons laid over a map: the street panorama toggle at the top right (hidden until a screen
 * shows it), and zoom in, zoom out and locate at the bottom right. Screens move the buttons with the
 * padding. Zooming works once {@link #setMap} was called; locate and the panorama toggle call back
 * the screen.
 */
public class MapControlView extends FrameLayout {
    /**
     * Both paddings are computed once when the class loads, from the system display density rather
     * than this view's context; at density 2 they are 20 and 40 px.
     */
    public static int DEFAULTPADDING = dp(10);
    public static int DEFAULTPADDINGBOTTOM = dp(20);
    private final ToggleButton mPanorama;
    private final LinearLayout mButtons;
    private Map mMap;
    private LocationCallback mLocationCallback;
    private PanoramaCallback mPanoramaCallback;

    public MapControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPanorama = new ToggleButton(context);
        mPanorama.setText("360°");
        mPanorama.setTextOn("360°");
        mPanorama.setTextOff("360°");
        mPanorama.setVisibility(GONE);
        mPanorama.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPanoramaCallback != null) {
                    // A ToggleButton flips its checked state before calling the click listener, so
                    // checked here means the user has just turned the panorama on.
                    if (mPanorama.isChecked()) {
                        mPanoramaCallback.openPanorama();
                    } else {
                        mPanoramaCallback.closePanorama();
                    }
                }
            }
        });
        addView(mPanorama, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        mButtons = new LinearLayout(context);
        mButtons.setOrientation(LinearLayout.VERTICAL);
        addButton("+", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMap != null) {
                    // Zoom in goes through a MyCameraUpdate, while zoom out calls the Map
                    // directly.
                    mMap.moveCamera(new MyCameraUpdate().zoomIn());
                }
            }
        });
        addButton("\u2212", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMap != null) {
                    mMap.zoomOut();
                }
            }
        });
        addButton("\u25ce", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLocationCallback != null) {
                    mLocationCallback.location();
                }
            }
        });
        addView(mButtons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        // The top padding is 6 raw pixels, not dp.
        setPadding(DEFAULTPADDING, 6, DEFAULTPADDING, DEFAULTPADDINGBOTTOM);
    }

    /**
     * Buttons are appended in call order, so the column reads zoom in, zoom out, locate from the
     * top; each is 40 dp square with a 6 dp top margin.
     */
    private void addButton(String text, OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextSize(20);
        button.setTextColor(Color.DKGRAY);
        button.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(4));
        background.setStroke(1, Color.LTGRAY);
        button.setBackground(background);
        button.setOnClickListener(listener);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(40), dp(40));
        lp.topMargin = dp(6);
        mButtons.addView(button, lp);
    }

    private static int dp(float value) {
        // Rounds to the nearest pixel; e.g. at density 1.5, dp(10) is 15 and dp(4) is 6.
        return Math.round(value * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Oreo and later get no street panorama. */
    public static boolean isOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public void setMap(Map map) {
        mMap = map;
    }

    public CompoundButton getPanoramaControl() {
        // Calling setChecked on the returned button does not fire the click listener, so it
        // changes the toggle without calling the panorama callback.
        return mPanorama;
    }

    /** Height of the visible buttons stacked, with their margins. */
    public int getChildViewTotalHeight() {
        // UNSPECIFIED lets each child report its natural height; a shown toggle adds its own
        // height to the column's.
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(spec, spec);
                total += child.getMeasuredHeight();
            }
        }
        // Padding is not included; with the toggle hidden, the column gives 3 × (40 + 6) = 138 dp.
        return total;
    }

    public void setLocationCallback(LocationCallback callback) {
        mLocationCallback = callback;
    }

    public void setPanoramaCallback(PanoramaCallback callback) {
        mPanoramaCallback = callback;
    }

    public interface LocationCallback {
        void location();
    }

    public interface PanoramaCallback {
        void openPanorama();

        void closePanorama();
    }
}
