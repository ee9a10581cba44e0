/*
 * Fills the fourth device page from the server in two stages. getNetData requests the group list,
 * and the reply handler shows the groups, updates all four tab counts and preloads the first
 * group's devices. Tapping another collapsed group then asks for that group's devices by its id.
 * Replies arrive as EventBus events and are told apart by request flag and by this class's caller
 * strings, so replies meant for other pages are ignored. Group taps queue their id and row holder
 * in two parallel lists that child replies consume in order, and the same handler also reapplies
 * the sort order on a "devicename" event and reloads on a refresh event.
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

public class ListItemFragmentActive extends ListItemFragment {

    /**
     * The current group list; its indexes match group positions in the expandable list.
     */
    private List<DevListOrganize> mOfflineCarList = new ArrayList<>();


    private String mGroupId;
    /**
     * The most recently tapped group row; used together with mGroupId when no request is queued.
     */
    public DeviceListAdapter.GroupHolder mHolder;
    /**
     * Parallel queues: entry i in each belongs to the same outstanding device request.
     */
    private final List<String> mPendingGroupIds = new ArrayList<>();
    private final List<DeviceListAdapter.GroupHolder> mPendingHolders = new ArrayList<>();
    private int mOnSize;
    private int mOffSize;
    private int mActiveSize;
    private int mAllSize;

    @Override
    public void onEventMainThread(EventBusModel em) {
        if (em.flag.equals(C.message.getSuccessFlag("GetOrganizeForDevList"))
                && em.caller.equals("ListItemFragmentActive.getNetData")) {
            PackageModel pm = em.getData();
            // Code 0 with records shows the groups. An empty list, a null record or a non-zero
            // code all end on the no-result view, and only a non-zero code also shows the server
            // message.
            if (pm.code == 0) {
                if (!pm.isNullRecord) {
                    mOfflineCarList = ((DevListData) pm.getData()).orgList;
                    if (mOfflineCarList.size() == 0) {
                        mAdapter.setGroupData(mOfflineCarList);
                        mAdapter.notifyDataSetChanged();
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showNoResultData();
                    } else {
                        mOnSize = ((DevListData) pm.getData()).onlineNum;
                        mOffSize = ((DevListData) pm.getData()).offlineNum;
                        mActiveSize = ((DevListData) pm.getData()).inActiveNum;
                        mAllSize = ((DevListData) pm.getData()).total;
                        // Tab labels are only rewritten while ListFragment.mDevTotal is under
                        // 1000; at 1000 or more they keep their earlier text.
                        if (ListFragment.mDevTotal < 1000) {
                            ListFragment.mTab.setTabText(0, String.format(mLanguageUtil.getString("main_list_title_all"), mAllSize));
                            ListFragment.mTab.setTabText(1, String.format(mLanguageUtil.getString("main_list_title_on"), mOnSize));
                            ListFragment.mTab.setTabText(2, String.format(mLanguageUtil.getString("main_list_title_off"), mOffSize));
                            ListFragment.mTab.setTabText(3, String.format(mLanguageUtil.getString("main_list_title_active"), mActiveSize));
                        }
                        mAdapter.setGroupData(mOfflineCarList);
                        Map<String, List<Device>> mapChildData = new HashMap<>();
                        // Only the first group's devices come with the list, taken from the group
                        // itself and ordered according to isSortBy中文; other groups load when
                        // tapped.
                        mapChildData.put(mOfflineCarList.get(0).id, mOfflineCarList.get(0).getDevicePyList(ListFragment.isSortBy中文));
                        mAdapter.setChildData(mapChildData);
                        if (mapChildData.size() > 0) {
                            mRefreshView.getRefreshableView().expandGroup(0, true);
                        }
                        mAdapter.notifyDataSetChanged();
                        mLoadingView.setVisibility(View.GONE);
                    }
                } else {
                    // With no record, only the fourth tab count is reset to 0.
                    ListFragment.mTab.setTabText(3, String.format(mLanguageUtil.getString("main_list_title_active"), 0));
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showNoResultData();
                }
            } else {
                showToast(pm.msg);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
            }
            // Ends the pull-to-refresh spinner after any success reply; the failure branch below
            // ends it too.
            mRefreshView.onRefreshComplete();
        } else if (em.flag.equals(C.message.getFailureFlag("GetOrganizeForDevList"))
                && em.caller.equals("ListItemFragmentActive.getNetData")) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
            mRefreshView.onRefreshComplete();
        }

        if (em.flag.equals(C.message.getSuccessFlag("GetDeviceByOrgIdForDevList"))
                && em.caller.equals("ListItemFragmentActive.getChildNetData")) {
            // Each reply is matched to the oldest pending group request, in the order the
            // requests were sent.
            String groupId = mPendingGroupIds.isEmpty() ? mGroupId : mPendingGroupIds.remove(0);
            DeviceListAdapter.GroupHolder holder = mPendingHolders.isEmpty() ? mHolder : mPendingHolders.remove(0);
            // The row stops showing progress and shows its count again before the reply code is
            // checked, whatever that code is.
            holder.progressBar.setVisibility(View.GONE);
            holder.mTotal.setVisibility(View.VISIBLE);
            PackageModel pm = em.getData();
            if (pm.code == 0) {// ==0
                if (!pm.isNullRecord) {
                    Map<String, List<Device>> mapChildData = new HashMap<>();
                    List<Device> tempDevice = (List<Device>) pm.getData();
                    // Sorted in place with hanziComparator only when the sort box is checked;
                    // otherwise the server order is kept.
                    if (ListFragment.isSortBy中文) {
                        Collections.sort(tempDevice, hanziComparator);
                    }
                    mapChildData.put(groupId, tempDevice);
                    // Added under the group's id; the list reply and the sort handling instead
                    // pass a single-entry map to setChildData.
                    mAdapter.addChildData(mapChildData);
                    mAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(getActivity(), mLanguageUtil.getString("no_group_data"));
                }
            } else {// 错误提示
                ToastUtil.showToast(getActivity(), mLanguageUtil.getString("no_group_data"));
            }
        } else if (em.flag.equals(C.message.getFailureFlag("GetDeviceByOrgIdForDevList"))
                && em.caller.equals("ListItemFragmentActive.getChildNetData")) {
            // A failed request still consumes the oldest queued pair, so later replies stay
            // matched to their own groups.
            if (!mPendingGroupIds.isEmpty()) {
                mPendingGroupIds.remove(0);
                mPendingHolders.remove(0);
            }
            ToastUtil.showToast(getActivity(), mLanguageUtil.getString("no_group_data"));
        }

        // Sort toggle from ListFragment: all groups are expanded without animation, the first
        // group's children are rebuilt in the new order and expanded, then groups 1 onward are
        // collapsed, leaving only the first open.
        if (em.flag.equals("devicename")) {
            if (mOfflineCarList == null || mOfflineCarList.size() == 0 || mOfflineCarList.get(0) == null) {
                return;
            }
            for (int i = 0; i < mOfflineCarList.size(); i++) {
                mRefreshView.getRefreshableView().expandGroup(i, false);
            }
            Map<String, List<Device>> mapChildData = new HashMap<>();
            mapChildData.put(mOfflineCarList.get(0).id, mOfflineCarList.get(0).getDevicePyList(ListFragment.isSortBy中文));
            mAdapter.setChildData(mapChildData);
            if (mapChildData.size() > 0) {
                mRefreshView.getRefreshableView().expandGroup(0, true);
            }
            mAdapter.notifyDataSetChanged();
            for (int i = 1; i < mOfflineCarList.size(); i++) {
                mRefreshView.getRefreshableView().collapseGroup(i);
            }
        }

        // Reloads only when both the refresh flag and type 7 match.
        if (ListFragment.FLAG_REFRESH_DATE.equals(em.flag) && 7 == em.type) {

            refresh();
            Log.e("devlist", "刷新数据 ====================" + getClass().getSimpleName());
        }
    }

    @Override
    public void GroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // The tapped row's tag is its DeviceListAdapter.GroupHolder, which is needed to show
        // progress on that row.
        mHolder = (DeviceListAdapter.GroupHolder) v.getTag();
        // Runs before the list toggles the group, so a collapsed group here is about to open;
        // collapsing a group requests nothing.
        if (!parent.isGroupExpanded(groupPosition)) {
            mGroupId = mOfflineCarList.get(groupPosition).id;
            // Devices are fetched only when the adapter holds no entry under this group's id, so a
            // group that is already loaded simply opens.
            if (mAdapter.getChildData().size() < 0 || !mAdapter.getChildData().containsKey(mOfflineCarList.get(groupPosition).id)) {
                mHolder.progressBar.setVisibility(View.VISIBLE);
                mHolder.mTotal.setVisibility(View.GONE);
                mPendingGroupIds.add(mGroupId);
                mPendingHolders.add(mHolder);
                getChildNetData(groupPosition);
            }
        }
    }

    @Override
    public void DockingHeaderUpdate(View v, int groupPosition, boolean isExpanded) {
        ImageView ivGroupAddImg = (ImageView) v.findViewById(R.id.iv_groupaddimg);
        TextView tvGroupName = (TextView) v.findViewById(R.id.tv_groupname);
        tvGroupName.setTextColor(Color.argb(255, 48, 48, 48));
        TextView tvTotal = (TextView) v.findViewById(R.id.tv_total);
        ProgressBar progressbar = (ProgressBar) v.findViewById(R.id.progress);
        // Count text: total if it is set; if total is null and deviceInfoList has items, that
        // list's size; otherwise "0". For example, total null with 5 devices shows "(5)", while
        // total "" shows "(0)" even when devices exist.
        String num = mOfflineCarList.get(groupPosition).total;
        if (num == null && mOfflineCarList.get(groupPosition).deviceInfoList != null
                && mOfflineCarList.get(groupPosition).deviceInfoList.size() > 0) {
            num = "" + mOfflineCarList.get(groupPosition).deviceInfoList.size();
        } else if (num == null || num.equalsIgnoreCase("")) {
            num = "0";
        }
        // The group whose name equals this literal is shown with the localized default_group label
        // instead.
        if ("默认组".equals(mOfflineCarList.get(groupPosition).organizeName)) {
            tvGroupName.setText(mLanguageUtil.getString("default_group"));
            tvTotal.setText("(" + num + ")");
        } else {
            tvGroupName.setText(mOfflineCarList.get(groupPosition).organizeName);
            tvTotal.setText("(" + num + ")");
        }
        // The arrow follows the docked group's current expanded state in the real list.
        if (mRefreshView.getRefreshableView().isGroupExpanded(groupPosition)) {
            ivGroupAddImg.setBackgroundResource(R.drawable.selected_drop_down);
        } else {
            ivGroupAddImg.setBackgroundResource(R.drawable.selected_up_down);
        }
    }

    @Override
    public void getNetData() {
        // Without mSProxy no request is sent and the loading view is left unchanged.
        if (mSProxy == null) {
            return;
        }
        mLoadingView.showLoadingView();
        // Requests the group list for the user's organization; the handler accepts replies whose
        // caller is "ListItemFragmentActive.getNetData".
        mSProxy.Method("GetOrganizeForDevList", "unbound", GlobalData.getUser().orgId + "", "");
        // Collapses the old list's groups so their expanded state does not carry over to reloaded
        // groups at the same positions.
        for (int i = 0; i < mOfflineCarList.size(); i++) {
            mRefreshView.getRefreshableView().collapseGroup(i);
        }
    }

    @Override
    public void getChildNetData(int groupPosition) {
        // Asks for one group's devices by its id; GroupClick queues that id first so the reply can
        // be paired with it.
        mSProxy.Method("GetDeviceByOrgIdForDevList", "unbound", GlobalData.getUser().orgId, mOfflineCarList.get(groupPosition).id);
    }

}
