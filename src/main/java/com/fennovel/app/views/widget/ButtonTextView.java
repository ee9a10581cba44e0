/*
 * Makes a TextView behave as a button by turning on clickability when built and tying its opacity
 * to the enabled state.
 */
package com.fennovel.app.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView used as a button: clickable, and faded while disabled.
 */
public class ButtonTextView extends TextView {

    public ButtonTextView(Context context) {
        this(context, null);
    }

    public ButtonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Re-enabling restores full opacity, undoing the 0.4 fade.
        setAlpha(enabled ? 1f : 0.4f);
    }
}
