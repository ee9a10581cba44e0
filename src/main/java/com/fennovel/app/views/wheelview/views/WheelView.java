/*
 * Draws adapter items itself rather than as child views. Item views are fetched once per index,
 * cached, and then measured, laid out and drawn by hand at the current offset on every frame.
 * Touches go to a GestureDetector: drags feed doScroll directly, while flings run a Scroller that
 * mFlingStep polls every 16 ms, and both end in justify. doScroll keeps the current item and the
 * pixel offset in step, moving whole item heights of offset into the index and reporting each
 * index change.
 */
package com.fennovel.app.views.wheelview.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.fennovel.app.views.wheelview.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of items from a WheelViewAdapter: the current item sits between two lines in the
 * middle, visibleItems items are shown. Dragging or flinging turns it; on release it settles on
 * the nearest item. Each change of the current item goes to the changing listeners, and the end of
 * a turn to the scrolling listeners. A cyclic wheel goes round from the last item to the first.
 */
public class WheelView extends View {

    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    private int mVisibleItems = 5;
    private boolean mCyclic;
    private float mShadowItems = 1f;
    private int mItemHeight;
    /** How far the items are moved down from their place of rest, in pixels. */
    private int mOffset;
    private boolean mScrolling;
    private int mLastScrollerY;
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    private final LinearLayout mItemsParent;
    /**
     * Views are cached per index until a new adapter is set, and the adapter always receives a
     * null convertView.
     */
    private final SparseArray<View> mItemViews = new SparseArray<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();

    /**
     * Each step passes the change in the scroller's Y to doScroll. When the fling stops, or
     * doScroll cuts it short at an end, justify snaps the wheel to an item.
     */
    private final Runnable mFlingStep = new Runnable() {
        @Override
        public void run() {
            boolean more = mScroller.computeScrollOffset();
            int y = mScroller.getCurrY();
            doScroll(mLastScrollerY - y);
            mLastScrollerY = y;
            if (more && !mScroller.isFinished()) {
                postDelayed(this, 16);
            } else {
                justify();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mItemsParent = new LinearLayout(context);
        mItemsParent.setOrientation(LinearLayout.VERTICAL);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a running fling, so the wheel is caught under the finger.
                mScroller.forceFinished(true);
                removeCallbacks(mFlingStep);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is the previous Y minus the current Y, so a finger moving down gives a
                // positive delta and moves the items down.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                mLastScrollerY = 0;
                // The velocity is negated so that a downward fling lowers the scroller's Y, which
                // mFlingStep turns into positive deltas. The near-unbounded range leaves the ends
                // to doScroll.
                mScroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                post(mFlingStep);
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        mItemViews.clear();
        requestLayout();
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return mAdapter;
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    /** How many items at the top and at the bottom are faded, e.g. 1.5. */
    public void setShadowItems(float items) {
        mShadowItems = items;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        // Out-of-range indexes wrap on a cyclic wheel and are clamped on a plain one; for example,
        // -1 on a cyclic wheel of 12 items becomes 11.
        index = mCyclic ? wrap(index) : Math.max(0, Math.min(count - 1, index));
        mOffset = 0;
        changeItem(index);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    private int itemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private int wrap(int index) {
        int count = itemsCount();
        // Callers check that count is nonzero first, since a zero count would throw
        // ArithmeticException. The second modulo brings negative remainders back into range.
        return ((index % count) + count) % count;
    }

    private void changeItem(int index) {
        int old = mCurrentItem;
        // An unchanged index raises no event; because mCurrentItem starts at 0, a first
        // setCurrentItem(0) reports nothing.
        if (old == index) {
            return;
        }
        mCurrentItem = index;
        // Listeners are called from a copy of the list, so a listener may add or remove listeners
        // during the call.
        for (OnWheelChangedListener listener : new ArrayList<>(mChangingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    private void startScrolling() {
        if (!mScrolling) {
            mScrolling = true;
            for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void doScroll(int delta) {
        int count = itemsCount();
        if (count == 0 || mItemHeight == 0) {
            return;
        }
        mOffset += delta;
        // Whole item heights of offset move into the index. Integer division truncates toward
        // zero, so the remaining offset stays within one item height in either direction. Example:
        // height 40, item 5, offset 95 gives steps 2, item 3, rest 15.
        int steps = mOffset / mItemHeight;
        int item = mCurrentItem - steps;
        if (!mCyclic) {
            item = Math.max(0, Math.min(count - 1, item));
            steps = mCurrentItem - item;
        }
        int rest = mOffset - steps * mItemHeight;
        // On a plain wheel the offset cannot go past the first or last item, and a running fling
        // is stopped there. Example: item 1 with offset 95 is clamped to item 0 with rest 55, and
        // the rest is then set to 0.
        if (!mCyclic && ((item == 0 && rest > 0) || (item == count - 1 && rest < 0))) {
            rest = 0;
            mScroller.forceFinished(true);
        }
        mOffset = rest;
        changeItem(mCyclic ? wrap(item) : item);
        invalidate();
    }

    /** Settles on the nearest item and ends the turn. */
    private void justify() {
        if (mItemHeight > 0 && mOffset != 0) {
            // Example with height 40: offset 25 scrolls 15 more, to the item above; offset -25
            // scrolls -15, to the item below; offset 20 or 10 scrolls back to 0.
            if (Math.abs(mOffset) > mItemHeight / 2) {
                doScroll(mOffset > 0 ? mItemHeight - mOffset : -mItemHeight - mOffset);
            } else {
                doScroll(-mOffset);
            }
        }
        if (mScrolling) {
            mScrolling = false;
            for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            // Touches are consumed even when the wheel is disabled or empty, so parents do not
            // handle them.
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps a scrolling parent from taking over the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && !handled && mScroller.isFinished()) {
            // A handled release comes from onFling, whose mFlingStep calls justify when it ends;
            // otherwise the wheel settles now.
            justify();
        }
        return true;
    }

    /** The view of the item at index (wrapped on a cyclic wheel), or null where there is none. */
    private View itemView(int index) {
        int count = itemsCount();
        if (count == 0) {
            return null;
        }
        if (mCyclic) {
            index = wrap(index);
        } else if (index < 0 || index >= count) {
            return null;
        }
        View view = mItemViews.get(index);
        if (view == null) {
            view = mAdapter.getItem(index, null, mItemsParent);
            // A null view is not cached, so the adapter is asked again on the next draw.
            if (view == null) {
                return null;
            }
            mItemViews.put(index, view);
        }
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        // Items are at least 40 dp tall, and a taller current-item view raises the height of every
        // item.
        mItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        View first = itemView(mCurrentItem);
        if (first != null) {
            first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width = first.getMeasuredWidth();
            mItemHeight = Math.max(first.getMeasuredHeight(), mItemHeight);
        }
        // The wanted height is one item height per visible item, for example 48 px × 5 = 240 px,
        // subject to the parent's spec.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(mItemHeight * mVisibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int center = getHeight() / 2;
        // One extra item on each side fills the gap the offset opens: with 5 visible items, half
        // is 3 and items -3 through 3 are drawn.
        int half = mVisibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            View view = itemView(mCurrentItem + i);
            if (view == null) {
                continue;
            }
            // The cached views are never attached, so each one is measured and laid out at the row
            // size before it is drawn.
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, mItemHeight);
            canvas.save();
            // With a height of 240 and items 48 tall, item 0 at offset 0 is drawn from 96 to 144,
            // between the two lines drawn below.
            canvas.translate(getPaddingLeft(), center - mItemHeight / 2f + i * mItemHeight + mOffset);
            view.draw(canvas);
            canvas.restore();
        }
        // Clears the gradient left over from the fades, which would otherwise colour the lines.
        mPaint.setShader(null);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(0, center - mItemHeight / 2f, getWidth(), center - mItemHeight / 2f, mPaint);
        canvas.drawLine(0, center + mItemHeight / 2f, getWidth(), center + mItemHeight / 2f, mPaint);
        float shadow = mShadowItems * mItemHeight;
        if (shadow > 0) {
            // The top fade goes from mostly opaque white to transparent over mShadowItems item
            // heights, and the bottom fade mirrors it.
            mPaint.setShader(new LinearGradient(0, 0, 0, shadow, 0xDDFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, getWidth(), shadow, mPaint);
            mPaint.setShader(new LinearGradient(0, getHeight() - shadow, 0, getHeight(), 0x00FFFFFF, 0xDDFFFFFF, Shader.TileMode.CLAMP));
            canvas.drawRect(0, getHeight() - shadow, getWidth(), getHeight(), mPaint);
        }
    }
}
