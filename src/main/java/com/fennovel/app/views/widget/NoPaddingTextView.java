package com.fennovel.app.views.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Holds a TextView drawn without the font's extra top and bottom padding, so large digits line up
 * with their neighbours. android:text, android:textSize and android:textColor given in XML go to
 * the inner TextView, which getTextView returns.
 */
public class NoPaddingTextView extends FrameLayout {

    // Sorted by attribute id, as obtainStyledAttributes needs.
    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.textColor, android.R.attr.text};

    private final TextView mTextView;

    public NoPaddingTextView(Context context) {
        this(context, null);
    }

    public NoPaddingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextView = new TextView(context);
        mTextView.setIncludeFontPadding(false);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        // Indices 0, 1 and 2 follow the order of ATTRS, so reordering that array means changing
        // these indices too.
        if (a.hasValue(0)) {
            // The size comes back already converted to pixels from its XML unit, so it is set in
            // px to avoid scaling it twice. For example, 20sp at a scaled density of 3 gives 60px.
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(0, 0));
        }
        if (a.hasValue(1)) {
            mTextView.setTextColor(a.getColorStateList(1));
        }
        // With no android:text in XML, getText returns null, and the inner view shows empty text.
        mTextView.setText(a.getText(2));
        a.recycle();
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getTextView() {
        return mTextView;
    }
}
