/*
 * Shows every device of the user's organization as an expandable list of groups, and keeps the
 * four tab titles (all, online, offline, inactive) in step with the server's counts. getNetData
 * asks for the group list, and its reply reaches onEventMainThread, which fills the adapter's
 * groups, preloads the first group's devices and expands it. GroupClick loads any other group's
 * devices on demand through getChildNetData, queuing the group id and header so each reply lands
 * under the group that asked for it. DockingHeaderUpdate draws the pinned header from the same
 * mAllCarList, so that list must match the adapter's groups position for position.
 */
package com.fennovel.app.modules.device;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.DevListData;
import com.fennovel.app.entitys.DevListOrganize;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.device.adapter.DeviceListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListItemFragmentAll
        extends ListItemFragment {
    /**
     * Groups from the last successful group-list reply, indexed by the list view's group position;
     * GroupClick, DockingHeaderUpdate and getChildNetData all index into it.
     */
    private List<DevListOrganize> mAllCarList = new ArrayList();
    private int mAllSize = 0, mOffSize = 0, mOnSize = 0, mActiveSize = 0;
    /**
     * Header of the most recently clicked group; a device reply uses it only when the pending
     * queue is empty.
     */
    public DeviceListAdapter.GroupHolder mHolder;
    private String mGroupId;
    /**
     * Group ids of device requests still awaiting a reply, oldest first; GroupClick appends, each
     * reply removes the head, and it stays the same length and order as mPendingHolders.
     */
    private final List<String> mPendingGroupIds = new ArrayList<>();
    private final List<DeviceListAdapter.GroupHolder> mPendingHolders = new ArrayList<>();

    @Override
    public void onEventMainThread(EventBusModel bus) {
        // Events are told apart by flag and by the caller name of the request, so replies
        // addressed to the other tab fragments fall through here.
        if (bus.flag.equals(C.message.getSuccessFlag("GetOrganizeForDevList")) && bus.caller
                .equals("ListItemFragmentAll.getNetData")) {
            PackageModel models = bus.getData();
            if (models.code == 0) {
                if (!models.isNullRecord) {
                    mAllCarList = ((DevListData) models.getData()).orgList;
                    mOnSize = ((DevListData) models.getData()).onlineNum;
                    mOffSize = ((DevListData) models.getData()).offlineNum;
                    mActiveSize = ((DevListData) models.getData()).inActiveNum;
                    // The total is also stored in ListFragment.mDevTotal, which the offline list
                    // reads to decide whether it may rewrite the tab titles.
                    ListFragment.mDevTotal = mAllSize = ((DevListData) models.getData()).total;
                    ListFragment.mTab.setTabText(0, String.format(mLanguageUtil.getString("main_list_title_all"), mAllSize));
                    ListFragment.mTab.setTabText(1, String.format(mLanguageUtil.getString("main_list_title_on"), mOnSize));
                    ListFragment.mTab.setTabText(2, String.format(mLanguageUtil.getString("main_list_title_off"), mOffSize));
                    ListFragment.mTab.setTabText(3, String.format(mLanguageUtil.getString("main_list_title_active"), mActiveSize));
                    mAdapter.setGroupData(mAllCarList);
                    // Child data is replaced by the first group's devices only, ordered by
                    // getDevicePyList according to isSortBy中文; with three groups the map holds one
                    // key, the first group's id, and the rest load when expanded.
                    Map<String, List<Device>> mapDevice = new HashMap<>();
                    if (mAllCarList.size() != 0)
                        mapDevice.put(mAllCarList.get(0).id, mAllCarList.get(0).getDevicePyList(ListFragment.isSortBy中文));
                    mAdapter.setChildData(mapDevice);
                    /* 展开第一个group */
                    if (mapDevice.size() > 0)
                        mRefreshView.getRefreshableView().expandGroup(0, true);
                    mAdapter.notifyDataSetChanged();
                    // An empty group list has already cleared the adapter above, so only the
                    // no-result view remains to show.
                    if (mAllCarList.size() == 0) {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showNoResultData();
                    } else
                        mLoadingView.setVisibility(View.GONE);
                } else { //无数据
                    // A null record zeroes only the "all" title; the other three keep their
                    // previous counts.
                    ListFragment.mTab.setTabText(0, String.format(mLanguageUtil.getString("main_list_title_all"), 0));
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showNoResultData();
                }
            } else {
                // A non-zero code becomes a message through RetCode, and all four titles drop to
                // zero.
                ToastUtil.showToast(getActivity(), RetCode.getCodeMsg(getActivity(), models.code));
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
                ListFragment.mTab.setTabText(0, String.format(mLanguageUtil.getString("main_list_title_all"), 0));
                ListFragment.mTab.setTabText(1, String.format(mLanguageUtil.getString("main_list_title_on"), 0));
                ListFragment.mTab.setTabText(2, String.format(mLanguageUtil.getString("main_list_title_off"), 0));
                ListFragment.mTab.setTabText(3, String.format(mLanguageUtil.getString("main_list_title_active"), 0));
            }
            // Ends the pull-to-refresh animation for every outcome of a successful reply.
            mRefreshView.onRefreshComplete();
        } else if (bus.flag.equals(C.message.getFailureFlag("GetOrganizeForDevList")) && bus.caller
                .equals("ListItemFragmentAll.getNetData")) {
            // A transport failure shows the network-error view rather than the empty view, and
            // zeroes all four titles.
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
            mRefreshView.onRefreshComplete();
            ListFragment.mTab.setTabText(0, String.format(mLanguageUtil.getString("main_list_title_all"), 0));
            ListFragment.mTab.setTabText(1, String.format(mLanguageUtil.getString("main_list_title_on"), 0));
            ListFragment.mTab.setTabText(2, String.format(mLanguageUtil.getString("main_list_title_off"), 0));
            ListFragment.mTab.setTabText(3, String.format(mLanguageUtil.getString("main_list_title_active"), 0));
        }
        if (bus.flag.equals(C.message.getSuccessFlag("GetDeviceByOrgIdForDevList")) && bus.caller
                .equals("ListItemFragmentAll.getChildNetData")) {
            // Replies are matched to the pending requests in the order they were sent. The data
            // goes to that request's group id and header.
            String groupId = mPendingGroupIds.isEmpty() ? mGroupId : mPendingGroupIds.remove(0);
            DeviceListAdapter.GroupHolder holder = mPendingHolders.isEmpty() ? mHolder : mPendingHolders.remove(0);
            // The spinner that GroupClick showed is hidden and the count restored, whatever the
            // reply's outcome.
            holder.progressBar.setVisibility(View.GONE);
            holder.mTotal.setVisibility(View.VISIBLE);
            PackageModel models = bus.getData();
            if (models.code == 0) {
                if (!models.isNullRecord) {
                    Map<String, List<Device>> map = new HashMap<>();
                    List<Device> list = (List<Device>) models.getData();
                    // The sort is in place, on the same list object that is then stored in the
                    // adapter.
                    if (ListFragment.isSortBy中文)
                        Collections.sort(list, hanziComparator);// 字母排序
                    // Keyed by the group id saved when the request was sent, not by anything in
                    // the response.
                    map.put(groupId, list);
                    // addChildData merges this group into the existing map, so groups loaded
                    // earlier stay visible.
                    mAdapter.addChildData(map);
                    mAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(getActivity(), mLanguageUtil.getString("no_group_data"));
                }
            } else {
                ToastUtil.showToast(getActivity(), mLanguageUtil.getString("no_group_data"));
            }
        } else if (bus.flag.equals(C.message.getFailureFlag("GetDeviceByOrgIdForDevList")) && bus.caller
                .equals("ListItemFragmentAll.getChildNetData")) {
            // A failed request drops the oldest pending entry from both queues, so later replies
            // still match their own groups.
            if (!mPendingGroupIds.isEmpty()) {
                mPendingGroupIds.remove(0);
                mPendingHolders.remove(0);
            }
            ToastUtil.showToast(getActivity(), mLanguageUtil.getString("no_group_data"));
        }
        // Rebuilds child data from the first group alone, discarding every other group's loaded
        // devices. It then collapses groups 1 onward; their ids are now missing from the adapter,
        // so expanding one later sends a fresh request through GroupClick.
        if (bus.flag.equals("devicename")) {
            if (mAllCarList == null)
                return;
            if (mAllCarList.size() == 0)
                return;
            if (mAllCarList.get(0) == null)
                return;

            Map<String, List<Device>> mapDevice = new HashMap<>();
            mapDevice.put(mAllCarList.get(0).id, mAllCarList.get(0).getDevicePyList(ListFragment.isSortBy中文));// 数据赋值
            mAdapter.setChildData(mapDevice);
            /* 展开第一个group */
            if (mapDevice.size() > 0)
                mRefreshView.getRefreshableView().expandGroup(0, true);
            mAdapter.notifyDataSetChanged();
            for (int i = 1; i < mAllCarList.size(); i++)
                mRefreshView.getRefreshableView().collapseGroup(i);
        }
        // A REFRESH_DATE event of type 7 reloads the list through the inherited refresh().
        if ("REFRESH_DATE".equals(bus.flag) && 7 == bus.type) {// 更新数据
            refresh();
            Log.e("DevList", "刷新数据 ====================" + getClass().getSimpleName());
        }
    }

    @Override
    public void GroupClick(ExpandableListView listView, View view, int positon, long id) {
        // The adapter keeps each group row's holder as its view tag, which gives access to that
        // row's spinner and count.
        mHolder = (DeviceListAdapter.GroupHolder) view.getTag();
        // A group that is already expanded needs nothing loaded.
        if (listView.isGroupExpanded(positon)) { // 伸展

        } else { // 收缩
            mGroupId = mAllCarList.get(positon).id;
            // Devices are fetched only when the adapter has no entry for this group's id, so a
            // loaded group is not requested again until its entry is dropped.
            if (mAdapter.getChildData().size() >= 0 && mAdapter.getChildData().containsKey(mAllCarList.get(positon).id)) {

            } else {
                mHolder.progressBar.setVisibility(View.VISIBLE);
                mHolder.mTotal.setVisibility(View.GONE);
                // Each request adds one entry to both queues, in the order requests go out, which
                // is the order replies are matched in.
                mPendingGroupIds.add(mGroupId);
                mPendingHolders.add(mHolder);
                getChildNetData(positon);
            }
        }
    }

    @Override
    public void DockingHeaderUpdate(View view, int gposition, boolean showHeader) {
        ImageView indicator = (ImageView) view.findViewById(R.id.iv_groupaddimg);
        TextView name = (TextView) view.findViewById(R.id.tv_groupname);
        name.setTextColor(Color.argb(255, 48, 48, 48));
        TextView total = (TextView) view.findViewById(R.id.tv_total);
        ProgressBar bar = (ProgressBar) view.findViewById(R.id.progress);
        // The count comes from the group's total; when that is null it falls back to the size of
        // deviceInfoList, and an empty or missing value shows 0. A null total with three
        // deviceInfoList entries gives "(3)".
        String str = mAllCarList.get(gposition).total;
        if (str == null) {
            if (mAllCarList.get(gposition).deviceInfoList != null
                    && mAllCarList.get(gposition).deviceInfoList.size() > 0) {
                str = mAllCarList.get(gposition).deviceInfoList.size() + "";
            } else {
                str = "0";
            }
        } else {
            if (str.equalsIgnoreCase("")) {
                str = "0";
            }
        }
        // The server's default group name is swapped for the localized default_group text; other
        // names are shown as sent.
        if ("默认组".equals(mAllCarList.get(gposition).organizeName)) {
            name.setText(mLanguageUtil.getString("default_group"));
            total.setText("(" + str + ")");
        } else {
            name.setText(mAllCarList.get(gposition).organizeName);
            total.setText("(" + str + ")");
        }
        // The arrow follows the expanded state of the same group position in the list.
        if (mRefreshView.getRefreshableView().isGroupExpanded(gposition)) {
            indicator.setBackgroundResource(R.drawable.selected_drop_down);
        } else {
            indicator.setBackgroundResource(R.drawable.selected_up_down);
        }
    }

    @Override
    public void getNetData() {
        // Without a proxy no request is sent and the current list stays.
        if (mSProxy == null)
            return;
        // Asks for all groups of the user's organization with the "all" filter; the answer arrives
        // in onEventMainThread.
        mSProxy.Method("GetOrganizeForDevList", "all", GlobalData.getUser().orgId + "", "");
        // Collapsing every group keeps the old expanded state from sticking to positions that may
        // hold other groups once the new data arrives.
        for (int i = 0; i < mAllCarList.size(); i++)
            mRefreshView.getRefreshableView().collapseGroup(i);
    }

    @Override
    public void getChildNetData(int positon) {
        // Callers must queue the group's id and header first, as GroupClick does, so the reply can
        // be routed to this group.
        mSProxy.Method("GetDeviceByOrgIdForDevList", "all", GlobalData.getUser().orgId, mAllCarList.get(positon).id);
    }


}
