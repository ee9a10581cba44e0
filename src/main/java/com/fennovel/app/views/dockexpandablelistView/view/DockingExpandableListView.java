/*
 * Draws a pinned group header over the list after the rows are drawn. The header view is never
 * added as a child, so on every frame it is measured, laid out and drawn by hand. On each frame
 * the adapter's getDockingState decides whether the header is hidden, pinned at the top padding,
 * or pushed up. Before drawing, the update listener fills the header for the group at the top.
 */
package com.fennovel.app.views.dockexpandablelistView.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.fennovel.app.views.dockexpandablelistView.controller.IDockingController;
import com.fennovel.app.views.dockexpandablelistView.controller.IDockingHeaderUpdateListener;

/**
 * ExpandableListView that draws the header of the group at its top over the rows, as long as the
 * adapter (an IDockingController) says so; at the group's last row the next group pushes it up.
 */
public class DockingExpandableListView extends ExpandableListView {

    private View mDockingHeader;
    private IDockingHeaderUpdateListener mListener;

    public DockingExpandableListView(Context context) {
        super(context);
    }

    public DockingExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDockingHeader(View header, IDockingHeaderUpdateListener listener) {
        mDockingHeader = header;
        mListener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDockingHeader == null || getChildCount() == 0
                || !(getExpandableListAdapter() instanceof IDockingController)) {
            return;
        }
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        int type = getPackedPositionType(packed);
        // The first visible flat position can be a list header or footer view, which belongs to no
        // group, so nothing is pinned.
        if (type == PACKED_POSITION_TYPE_NULL) {
            return;
        }
        int group = getPackedPositionGroup(packed);
        int child = type == PACKED_POSITION_TYPE_CHILD ? getPackedPositionChild(packed) : -1;
        int state = ((IDockingController) getExpandableListAdapter()).getDockingState(group, child);
        if (state == IDockingController.DOCKING_HEADER_HIDDEN) {
            return;
        }
        if (mListener != null) {
            // The header is filled before it is measured, so text the listener sets counts toward
            // its height.
            mListener.onUpdate(mDockingHeader, group, isGroupExpanded(group));
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        mDockingHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mDockingHeader.layout(0, 0, width, mDockingHeader.getMeasuredHeight());
        int top = getPaddingTop();
        if (state == IDockingController.DOCKING_HEADER_DOCKING) {
            // Example: with a header 50 px tall and the first row's bottom at 30, top =
            // min(padding, -20), so the header is drawn 20 px above the list's top edge while the
            // next group pushes it out.
            top = Math.min(top, getChildAt(0).getBottom() - mDockingHeader.getMeasuredHeight());
        }
        // The translation is undone by restore, so it does not shift anything drawn on this canvas
        // afterwards.
        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        mDockingHeader.draw(canvas);
        canvas.restore();
    }
}
