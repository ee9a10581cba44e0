/*
 * Supplies a DockingExpandableListView as the refreshable view of the base pull-to-refresh layout,
 * which stacks the pull texts above and below it.
 */
package com.fennovel.app.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.fennovel.app.views.dockexpandablelistView.view.DockingExpandableListView;

/**
 * Pull-to-refresh expandable list whose list pins the header of the group being scrolled.
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase<DockingExpandableListView> {

    public PullToRefreshExpandableListView(Context context) {
        super(context);
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected DockingExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        // This is called from the base constructor, before this subclass's constructor body runs;
        // attrs are not passed on to the list.
        DockingExpandableListView listView = new DockingExpandableListView(context);
        listView.setId(android.R.id.list);
        return listView;
    }
}
