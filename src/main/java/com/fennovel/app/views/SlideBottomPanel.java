package com.fennovel.app.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Panel at the bottom of the map screens. Its first child is the title (a one-line summary), the
 * children after it are the panel's content. Three states: nothing shown, the title shown, or the
 * title and the content shown. Listeners hear when the title shows or hides (with the height the
 * panel then takes) and when the content opens or closes. The state is apart from the view's own
 * visibility, which screens also set.
 */
public class SlideBottomPanel extends LinearLayout {

    public interface OnSilideBottomPanelListener {
        void onSilideBottomPanel(boolean isPanelShowing);
    }

    public interface OnSlideBottomPanelTitleListiner {
        void onSlidBottomPanelTitleShow(int panelHeight);

        void onSlidBottomPanelTitleHide();
    }

    /**
     * The public methods keep mPanelShowing true only while mTitleShowing is true.
     */
    private boolean mTitleShowing;
    private boolean mPanelShowing;
    private OnSilideBottomPanelListener mPanelListener;
    private OnSlideBottomPanelTitleListiner mTitleListener;

    public SlideBottomPanel(Context context) {
        this(context, null);
    }

    public SlideBottomPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Puts the children in the starting state, everything gone, once they exist.
        apply();
    }

    public static int getStatusBarHeight() {
        // Reads the platform's own dimension, not the app's resources; it gives 0 where the
        // platform has none.
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public void setOnSilideBottomPanelListener(OnSilideBottomPanelListener listener) {
        mPanelListener = listener;
    }

    public void setOnSlideBottomPanelTitleListiner(OnSlideBottomPanelTitleListiner listener) {
        mTitleListener = listener;
    }

    public boolean isPanelTitleShowing() {
        return mTitleShowing;
    }

    public boolean isPanelShowing() {
        return mPanelShowing;
    }

    public void showPanelTitle() {
        mTitleShowing = true;
        apply();
        if (mTitleListener != null) {
            // The height is taken after apply, so it counts the content only if the content is
            // open.
            mTitleListener.onSlidBottomPanelTitleShow(getPanelHeight());
        }
    }

    /** Hides the title, and the content with it. */
    public void hidePanelTitle() {
        // The content listener hears a close only if the content was open.
        boolean wasOpen = mPanelShowing;
        mTitleShowing = false;
        mPanelShowing = false;
        apply();
        if (wasOpen && mPanelListener != null) {
            mPanelListener.onSilideBottomPanel(false);
        }
        if (mTitleListener != null) {
            mTitleListener.onSlidBottomPanelTitleHide();
        }
    }

    /** Opens the content, under the title. */
    public void displayPanel() {
        mTitleShowing = true;
        mPanelShowing = true;
        apply();
        if (mPanelListener != null) {
            mPanelListener.onSilideBottomPanel(true);
        }
    }

    /**
     * The listener is called even when the content was already closed; the title stays.
     */
    public void hidePanel() {
        mPanelShowing = false;
        apply();
        if (mPanelListener != null) {
            mPanelListener.onSilideBottomPanel(false);
        }
    }

    /** The height the panel takes in its present state (measured now when not laid out yet). */
    public int getPanelHeight() {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            // Gone children add 0, so the sum follows the present state.
            height += heightOf(getChildAt(i));
        }
        return height;
    }

    /** The title's height, shown or not. */
    public int getTitleHeight() {
        // Measured even when gone, so a caller can know the title's height before showing it.
        return getChildCount() > 0 ? measuredHeightOf(getChildAt(0)) : 0;
    }

    private int heightOf(View child) {
        return child.getVisibility() == GONE ? 0 : measuredHeightOf(child);
    }

    private int measuredHeightOf(View child) {
        // A height of 0 means not laid out yet: the child is measured at the panel's width, or at
        // the screen's width before the panel has one.
        if (child.getHeight() == 0) {
            int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            return child.getMeasuredHeight();
        }
        return child.getHeight();
    }

    private void apply() {
        for (int i = 0; i < getChildCount(); i++) {
            // Child 0 follows the title state, every later child the content state.
            boolean shown = i == 0 ? mTitleShowing : mPanelShowing;
            getChildAt(i).setVisibility(shown ? VISIBLE : GONE);
        }
    }
}
