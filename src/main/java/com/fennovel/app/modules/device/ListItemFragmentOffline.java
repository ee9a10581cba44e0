/*
 * Lists the organization's offline devices as expandable groups, with the same request-and-reply
 * flow as the all-devices list. getNetData requests the offline group list, and onEventMainThread
 * fills the adapter and expands the first group. GroupClick loads other groups' devices on demand
 * through getChildNetData, queuing pending group ids and headers so each reply reaches the right
 * group. This fragment rewrites the tab titles from its reply only while ListFragment.mDevTotal,
 * set by the all-devices list, is below 1000. DockingHeaderUpdate reads mOfflineCarList by
 * position, so it must stay in step with the adapter's groups.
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

public class ListItemFragmentOffline
        extends ListItemFragment {
    /**
     * Groups from the last offline group-list reply, indexed by group position; GroupClick,
     * DockingHeaderUpdate and getChildNetData all read it.
     */
    private List<DevListOrganize> mOfflineCarList = new ArrayList();
    /**
     * Counts from the last non-empty reply; they serve only to fill the tab titles.
     */
    private int mAllSize, mOffSize, mOnSize, mActiveSize;
    private String mGroupId;
    /**
     * Header of the latest clicked group; a device reply uses it only when no pending header is
     * queued.
     */
    public DeviceListAdapter.GroupHolder mHolder;
    /**
     * Ids of groups awaiting a device reply, oldest first, kept the same length and order as
     * mPendingHolders.
     */
    private final List<String> mPendingGroupIds = new ArrayList<>();
    private final List<DeviceListAdapter.GroupHolder> mPendingHolders = new ArrayList<>();

    @Override
    public void onEventMainThread(EventBusModel bus) {
        // Only replies whose caller names this fragment's request are handled, so replies for the
        // all-devices tab pass by.
        if (bus.flag.equals(C.message.getSuccessFlag("GetOrganizeForDevList")) && bus.caller
                .equals("ListItemFragmentOffline.getNetData")) {
            PackageModel models = bus.getData();
            if (models.code == 0) {
                if (!models.isNullRecord) {
                    mOfflineCarList = ((DevListData) models.getData()).orgList;
                    // An empty offline list still clears the adapter's groups before the no-result
                    // view appears; counts and titles stay unchanged.
                    if (mOfflineCarList.size() == 0) {
                        mAdapter.setGroupData(mOfflineCarList);
                        mAdapter.notifyDataSetChanged();
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showNoResultData();
                    } else {
                        mOnSize = ((DevListData) models.getData()).onlineNum;
                        mOffSize = ((DevListData) models.getData()).offlineNum;
                        mActiveSize = ((DevListData) models.getData()).inActiveNum;
                        mAllSize = ((DevListData) models.getData()).total;
                        // With a shared total of 1000 or more the titles are left alone; a total
                        // of 1500, for example, skips all four updates.
                        if (ListFragment.mDevTotal < 1000) {
                            ListFragment.mTab.setTabText(0, String.format(mLanguageUtil.getString("main_list_title_all"), mAllSize));
                            ListFragment.mTab.setTabText(1, String.format(mLanguageUtil.getString("main_list_title_on"), mOnSize));
                            ListFragment.mTab.setTabText(2, String.format(mLanguageUtil.getString("main_list_title_off"), mOffSize));
                            ListFragment.mTab.setTabText(3, String.format(mLanguageUtil.getString("main_list_title_active"), mActiveSize));
                        }
                        mAdapter.setGroupData(mOfflineCarList);
                        Map<String, List<Device>> map = new HashMap<>();

                        // The list is non-empty in this branch, so index 0 exists; only that
                        // group's devices load up front.
                        map.put(mOfflineCarList.get(0).id, mOfflineCarList.get(0).getDevicePyList(ListFragment.isSortBy中文));
                        mAdapter.setChildData(map);

                        /* 展开第一个group */
                        if (map.size() > 0)
                            mRefreshView.getRefreshableView().expandGroup(0, true);
                        mAdapter.notifyDataSetChanged();
                        mLoadingView.setVisibility(View.GONE);
                    }
                } else {
                    // A null record zeroes only the offline title.
                    ListFragment.mTab.setTabText(2, String.format(mLanguageUtil.getString("main_list_title_off"), 0));
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showNoResultData();
                }
            } else {
                // An error code shows RetCode's message; no title is reset on this path.
                ToastUtil.showToast(getActivity(), RetCode.getCodeMsg(getActivity(), models.code));
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
            }
            mRefreshView.onRefreshComplete();
        } else if (bus.flag.equals(C.message.getFailureFlag("GetOrganizeForDevList")) && bus.caller
                .equals("ListItemFragmentOffline.getNetData")) {
            // A network failure shows the error view and leaves every title unchanged.
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
            mRefreshView.onRefreshComplete();
        }
        if (bus.flag.equals(C.message.getSuccessFlag("GetDeviceByOrgIdForDevList")) && bus.caller
                .equals("ListItemFragmentOffline.getChildNetData")) {
            // Replies are matched to the pending requests in the order they were sent. The data
            // goes to that request's group id and header.
            String groupId = mPendingGroupIds.isEmpty() ? mGroupId : mPendingGroupIds.remove(0);
            DeviceListAdapter.GroupHolder holder = mPendingHolders.isEmpty() ? mHolder : mPendingHolders.remove(0);
            // The spinner that GroupClick showed is hidden and the count restored for every
            // outcome.
            holder.progressBar.setVisibility(View.GONE);
            holder.mTotal.setVisibility(View.VISIBLE);
            PackageModel models = bus.getData();
            if (models.code == 0) {
                if (!models.isNullRecord) {
                    Map<String, List<Device>> map = new HashMap<>();
                    List<Device> list = (List<Device>) models.getData();
                    // The sort is in place, on the list the adapter then keeps.
                    if (ListFragment.isSortBy中文)
                        Collections.sort(list, hanziComparator);// 字母排序
                    // Keyed by the group id stored when the request was sent.
                    map.put(groupId, list);
                    // Merged into the existing child map, so groups loaded earlier stay.
                    mAdapter.addChildData(map);
                    mAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(getActivity(), mLanguageUtil.getString("no_group_data"));
                }
            } else {
                ToastUtil.showToast(getActivity(), mLanguageUtil.getString("no_group_data"));
            }
        } else if (bus.flag.equals(C.message.getFailureFlag("GetDeviceByOrgIdForDevList")) && bus.caller
                .equals("ListItemFragmentOffline.getChildNetData")) {
            // Each queue is checked on its own before its head is dropped, so a failed request is
            // consumed without shifting later matches.
            if (!mPendingGroupIds.isEmpty())
                mPendingGroupIds.remove(0);
            if (!mPendingHolders.isEmpty())
                mPendingHolders.remove(0);
            ToastUtil.showToast(getActivity(), mLanguageUtil.getString("no_group_data"));
        }
        // Resets child data to the first group's devices and collapses groups 1 onward; since
        // their ids are gone from the adapter, expanding one later triggers a new request.
        if (bus.flag.equals("devicename")) {
            if (mOfflineCarList == null)
                return;
            if (mOfflineCarList.size() == 0)
                return;
            if (mOfflineCarList.get(0) == null)
                return;

            Map<String, List<Device>> map = new HashMap<>();
            map.put(mOfflineCarList.get(0).id, mOfflineCarList.get(0).getDevicePyList(ListFragment.isSortBy中文));
            mAdapter.setChildData(map);

            /* 展开第一个group */
            if (map.size() > 0)
                mRefreshView.getRefreshableView().expandGroup(0, true);
            mAdapter.notifyDataSetChanged();
            for (int i = 1; i < mOfflineCarList.size(); i++)
                mRefreshView.getRefreshableView().collapseGroup(i);
        }
        // A REFRESH_DATE event of type 7 reloads through the inherited refresh().
        if ("REFRESH_DATE".equals(bus.flag) && 7 == bus.type) {// 更新数据
            refresh();
            Log.e("DevList", "刷新数据 ====================" + getClass().getSimpleName());
        }
    }

    @Override
    public void GroupClick(ExpandableListView listView, View view, int position, long id) {
        // The row's holder is taken from the view tag the adapter set.
        mHolder = (DeviceListAdapter.GroupHolder) view.getTag();
        if (listView.isGroupExpanded(position)) {// 伸展

        } else {// 收缩
            mGroupId = mOfflineCarList.get(position).id;
            // Devices are requested only when the adapter holds no entry for this group's id.
            if (mAdapter.getChildData().size() >= 0 && mAdapter.getChildData().containsKey(mOfflineCarList.get(position).id)) {

            } else {
                mHolder.progressBar.setVisibility(View.VISIBLE);
                mHolder.mTotal.setVisibility(View.GONE);
                // Each request adds one entry to both queues, in send order, which is the order
                // replies are matched in.
                mPendingGroupIds.add(mGroupId);
                mPendingHolders.add(mHolder);
                getChildNetData(position);
            }
        }
    }

    @Override
    public void DockingHeaderUpdate(View header, int gposition, boolean showHeader) {
        ImageView indicator = (ImageView) header.findViewById(R.id.iv_groupaddimg);
        TextView name = (TextView) header.findViewById(R.id.tv_groupname);
        name.setTextColor(Color.argb(255, 48, 48, 48));
        TextView total = (TextView) header.findViewById(R.id.tv_total);
        ProgressBar bar = (ProgressBar) header.findViewById(R.id.progress);
        // The count is the group's total, or the deviceInfoList size when total is null; an empty
        // or missing value shows 0, so a total of "" gives "(0)".
        String str = mOfflineCarList.get(gposition).total;
        if (str == null) {
            if (mOfflineCarList.get(gposition).deviceInfoList != null
                    && mOfflineCarList.get(gposition).deviceInfoList.size() > 0) {
                str = mOfflineCarList.get(gposition).deviceInfoList.size() + "";
            } else {
                str = "0";
            }
        } else {
            if (str.equalsIgnoreCase("")) {
                str = "0";
            }
        }
        // The server's default group name is replaced with the localized default_group text.
        if ("默认组".equals(mOfflineCarList.get(gposition).organizeName)) {
            name.setText(mLanguageUtil.getString("default_group"));
            total.setText("(" + str + ")");
        } else {
            name.setText(mOfflineCarList.get(gposition).organizeName);
            total.setText("(" + str + ")");
        }
        // The arrow reflects whether this group position is expanded in the list.
        if (mRefreshView.getRefreshableView().isGroupExpanded(gposition))
            indicator.setBackgroundResource(R.drawable.selected_drop_down);
        else
            indicator.setBackgroundResource(R.drawable.selected_up_down);
    }

    @Override
    public void getNetData() {
        if (mSProxy == null)
            return;
        // Requests the groups of the user's organization with the "offline" filter; the answer
        // comes back to onEventMainThread.
        mSProxy.Method("GetOrganizeForDevList", "offline", GlobalData.getUser().orgId + "", "");
        // Groups are collapsed so the old expanded state does not stick to positions that the new
        // reply may fill with other groups.
        for (int i = 0; i < mOfflineCarList.size(); i++) {
            mRefreshView.getRefreshableView().collapseGroup(i);
        }
    }

    @Override
    public void getChildNetData(int position) {
        // Callers must queue the group's id and header before this request, as GroupClick does, so
        // the reply is routed correctly.
        mSProxy.Method("GetDeviceByOrgIdForDevList", "offline", GlobalData.getUser().orgId, mOfflineCarList.get(position).id);
    }

}
