package com.fennovel.app.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;

/**
 * A list that refreshes when it is pulled down past its top, and loads more when it is pulled up
 * past its bottom (as the Mode allows). A pull of 60 dp or more, released, starts the refresh: the
 * header (or footer) shows the loading text and the listener is called; onRefreshComplete ends it.
 * While a refresh runs, isHeaderShown / isFooterShown tell which end started it.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

    /**
     * Only the start end can be pulled alone; BOTH adds the pull up at the end.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, BOTH;

        boolean canPullStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean canPullEnd() {
            return this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends AbsListView> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends AbsListView> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * PULL_START and PULL_END last from the move that starts a pull to its release.
     */
    private static final int IDLE = 0, PULL_START = 1, PULL_END = 2, REFRESHING = 3;

    protected T mRefreshableView;
    /** The texts shown at the top and at the bottom; they are gone while nothing happens. */
    protected TextView mHeader, mFooter;
    private Mode mMode = Mode.PULL_FROM_START;
    private int mState = IDLE;
    /**
     * Read only while mState is REFRESHING.
     */
    private boolean mFromStart;
    private float mDownY;
    private final int mTouchSlop, mTriggerHeight;
    private OnRefreshListener<T> mListener;
    private OnRefreshListener2<T> mListener2;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp in pixels: at density 2 this is 120 px.
        mTriggerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mHeader = createLabel(context);
        mFooter = createLabel(context);
        mRefreshableView = createRefreshableView(context, attrs);
        // Runs inside this constructor, before any subclass field is set, so an override may use
        // only mHeader, mFooter and mRefreshableView.
        addViews();
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Puts the header, the list and the footer in place; here one above the other. */
    protected void addViews() {
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the list take the space the two labels leave.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView createLabel(Context context) {
        TextView label = new TextView(context);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        label.setPadding(0, pad, 0, pad);
        label.setGravity(Gravity.CENTER);
        label.setVisibility(GONE);
        return label;
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
        // Only one kind of listener is kept; setting one clears the other.
        mListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener2 = listener;
        mListener = null;
    }

    public boolean isRefreshing() {
        return mState == REFRESHING;
    }

    public boolean isHeaderShown() {
        return mState == REFRESHING && mFromStart;
    }

    public boolean isFooterShown() {
        return mState == REFRESHING && !mFromStart;
    }

    /** Shows the header in its loading state, without calling the listener. */
    public void setRefreshing() {
        showRefreshing(true);
    }

    /** true shows the footer in its loading state, without calling the listener; false ends it. */
    public void setAutoPullUpLoading(boolean loading) {
        if (loading) {
            showRefreshing(false);
        } else {
            // Ends the refresh at either end and hides both labels.
            onRefreshComplete();
        }
    }

    public void onRefreshComplete() {
        mState = IDLE;
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
    }

    private void showRefreshing(boolean fromStart) {
        mState = REFRESHING;
        mFromStart = fromStart;
        // Only the end that refreshes shows its label.
        show(fromStart ? mHeader : mFooter, R.string.views_ptr_loading);
        (fromStart ? mFooter : mHeader).setVisibility(GONE);
    }

    private void show(TextView label, int text) {
        label.setText(text);
        label.setVisibility(VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once a pull starts this returns true, so the list gets a cancel and the rest of the
        // gesture comes to onTouchEvent.
        return pull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Taking the down event keeps the gesture here when the list does not take it.
        return pull(ev) || (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mMode != Mode.DISABLED);
    }

    /** Follows a drag at the ends of the list; true while a pull is under way. */
    private boolean pull(MotionEvent ev) {
        // No new pull starts while a refresh runs.
        if (mMode == Mode.DISABLED || mState == REFRESHING) {
            return false;
        }
        // On a down event this uses the previous down position; the down case does not read it.
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                // Each gesture starts from IDLE, whatever the last one left.
                mState = IDLE;
                return false;
            case MotionEvent.ACTION_MOVE:
                // The direction is fixed by the first move past the slop; later moves only change
                // the label's text.
                if (mState == IDLE) {
                    // Moves within the touch slop stay with the list, so taps and small moves are
                    // not taken as pulls.
                    if (dy > mTouchSlop && mMode.canPullStart() && isAtStart()) {
                        mState = PULL_START;
                    } else if (-dy > mTouchSlop && mMode.canPullEnd() && isAtEnd()) {
                        mState = PULL_END;
                    }
                }
                if (mState == PULL_START) {
                    show(mHeader, dy >= mTriggerHeight ? R.string.views_ptr_release : R.string.views_ptr_pull_down);
                } else if (mState == PULL_END) {
                    show(mFooter, -dy >= mTriggerHeight ? R.string.views_ptr_release : R.string.views_ptr_pull_up);
                }
                // true from the move that starts a pull.
                return mState != IDLE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == IDLE) {
                    return false;
                }
                boolean fromStart = mState == PULL_START;
                // Only a release pulled at least the trigger height starts a refresh; a cancel or
                // a shorter pull just hides the label.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) >= mTriggerHeight) {
                    showRefreshing(fromStart);
                    // The state is set before the listener runs, so it sees isRefreshing and the
                    // end that started it.
                    callRefreshListener();
                } else {
                    onRefreshComplete();
                }
                return true;
        }
        return false;
    }

    private void callRefreshListener() {
        if (mListener != null) {
            mListener.onRefresh(this);
        } else if (mListener2 != null) {
            if (mFromStart) {
                mListener2.onPullDownToRefresh(this);
            } else {
                mListener2.onPullUpToRefresh(this);
            }
        }
    }

    private boolean isAtStart() {
        T v = mRefreshableView;
        if (v.getChildCount() == 0) {
            // An empty list counts as being at both ends.
            return true;
        }
        // At the start only when the first row is the first item and its top is not above the top
        // padding.
        return v.getFirstVisiblePosition() == 0 && v.getChildAt(0).getTop() >= v.getPaddingTop();
    }

    private boolean isAtEnd() {
        T v = mRefreshableView;
        int last = v.getChildCount() - 1;
        if (last < 0) {
            return true;
        }
        // At the end only when the last item is visible and its bottom is not below the bottom
        // padding.
        return v.getLastVisiblePosition() >= v.getCount() - 1
                && v.getChildAt(last).getBottom() <= v.getHeight() - v.getPaddingBottom();
    }
}
