/*
 * Overrides the base layout so the pull texts scroll with the rows. Each text is wrapped in a
 * FrameLayout and added to the ListView as a non-selectable header or footer, and the list fills
 * the whole layout.
 */
package com.fennovel.app.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView. The header and footer texts sit inside the list as its first header
 * view and last footer view, so the rows given to an OnItemClickListener start at position 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected void addViews() {
        // A FrameLayout whose only child is gone measures to zero height, so this row takes no
        // space until the label is shown.
        FrameLayout header = new FrameLayout(getContext());
        header.addView(mHeader, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        FrameLayout footer = new FrameLayout(getContext());
        footer.addView(mFooter, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // These are added from the base constructor, before any adapter can be set, which older
        // ListView versions require of header and footer views.
        mRefreshableView.addHeaderView(header, null, false);
        mRefreshableView.addFooterView(footer, null, false);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    public void addHeaderView(View v) {
        // Headers added here come after the pull header, so they start at position 1 and push the
        // first data row further down.
        mRefreshableView.addHeaderView(v);
    }

    public void setSelection(int position) {
        // Positions count the header views, so position 0 is the pull header.
        mRefreshableView.setSelection(position);
    }
}
