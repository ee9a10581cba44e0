/*
 * Base for device list pages: builds a pull-to-refresh expandable list with a docking group header
 * and a DeviceListAdapter, then hands header drawing, group clicks and network loading to the
 * subclass. Loading starts in onActivityCreated and repeats on pull-to-refresh or a retry tap in
 * the loading view, each time through getNetData. Replies come back through EventBus into the
 * subclass's onEventMainThread, which EventBus 2 runs on the main thread.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.adapter.DeviceListAdapter;
import com.fennovel.app.utils.HanziComparator;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.dockexpandablelistView.controller.IDockingHeaderUpdateListener;
import com.fennovel.app.views.dockexpandablelistView.view.DockingExpandableListView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshExpandableListView;

import de.greenrobot.event.EventBus;

public abstract class ListItemFragment extends BaseFragment implements LoadingView.onNetworkRetryListener {

    public DeviceListAdapter mAdapter;
    protected LoadingView mLoadingView;
    protected PullToRefreshExpandableListView mRefreshView;
    public abstract void DockingHeaderUpdate(View v, int groupPosition, boolean isExpanded);

    public abstract void GroupClick(ExpandableListView parent, View v, int groupPosition, long id);

    public abstract void getNetData();

    public abstract void getChildNetData(int groupPosition);

    /**
     * Declared so every subclass has a method EventBus 2 recognises by name, which the register
     * call in onCreate needs.
     */
    public abstract void onEventMainThread(EventBusModel em);

    /**
     * 用于排序
     */
    protected HanziComparator hanziComparator = new HanziComparator();
    protected ListFragment mListFragment;

    @Override
    public void initNavigationBar() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity rootActivity = mRootActivity;
        // Fetches only once the view exists, because subclasses use mLoadingView and mRefreshView,
        // both set in onCreateView.
        getNetData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.device_list_item_fragment, container, false);
        mLoadingView = rootView.findViewById(R.id.common_loadingview);
        mLoadingView.setNetworkRetryListener(this);
        mRefreshView = rootView.findViewById(R.id.common_listview);
        mAdapter = new DeviceListAdapter(getActivity(), mRefreshView.getRefreshableView());
        mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Removes the default expand arrow; subclasses draw their own arrow in the docking header.
        mRefreshView.getRefreshableView().setGroupIndicator(null);
        mRefreshView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The docking header is a separately inflated group row pinned at the top; onUpdate passes
        // it to DockingHeaderUpdate to redraw for whichever group is currently docked.
        View docking = getActivity().getLayoutInflater().inflate(R.layout.misc_ui_devicegroup_bomb_parent_item,
                mRefreshView.getRefreshableView(), false);
        mRefreshView.getRefreshableView().setDockingHeader(docking, new IDockingHeaderUpdateListener() {

            @Override
            public void onUpdate(View v, int groupPosition, boolean isExpanded) {
                DockingHeaderUpdate(v, groupPosition, isExpanded);
            }

        });
        mRefreshView.getRefreshableView().setAdapter(mAdapter);

        mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<DockingExpandableListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<DockingExpandableListView> refreshView) {
                refresh();
            }
        });

        mRefreshView.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                GroupClick(parent, v, groupPosition, id);
                // Returning false keeps the default expand or collapse, so GroupClick runs before
                // the group changes state and sees its old expanded flag.
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when the fragment is destroyed, so hidden or off-screen pages keep
        // receiving events.
        EventBus.getDefault().unregister(this);
    }

    public void refresh() {
        getNetData();
    }

    @Override
    public void onNetworkRetryEvent() {
        getNetData();
    }
}
