package com.fennovel.app.utils;

import android.widget.TextView;

/**
 * TextView helpers.
 */
public class TLTextUtils {

    /**
     * Shows text, or nothing when it is null.
     */
    public static void setTextOrEmtpy(TextView view, String text) {
        // null clears the view, so an earlier text does not stay shown.
        view.setText(text == null ? "" : text);
    }
}
