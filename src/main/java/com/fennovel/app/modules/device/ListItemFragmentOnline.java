/*
 * Shows the online-device tab of the device list as an expandable list of organization groups, fed
 * by event-bus replies to two server calls. getNetData asks for the group list; its reply fills
 * the adapter's groups, updates the four tab counters, and loads and expands the first group's
 * devices from that list. Expanding another group through GroupClick queues the group id and
 * header holder, then calls getChildNetData; each device-list reply pops the oldest queued pair,
 * so replies are filed in request order. DockingHeaderUpdate redraws the pinned header from the
 * same group list.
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

public class ListItemFragmentOnline extends ListItemFragment {
	/**
	 * Group list from the last successful GetOrganizeForDevList reply; positions in it match the
	 * adapter's group positions, which GroupClick, DockingHeaderUpdate and getChildNetData index
	 * by.
	 */
	private List<DevListOrganize> mOnlineCarList = new ArrayList<DevListOrganize>();
	private int mOnSize;
	private int mOffSize;
	private int mActiveSize;
	private int mAllSize;
	/**
	 * Id and holder of the group clicked last; they serve as fallbacks when a device reply arrives
	 * while the queues are empty.
	 */
	private String mGroupId;
	public DeviceListAdapter.GroupHolder mHolder;
	/**
	 * Paired FIFO queues: entry n of the ids belongs with entry n of the holders; both are added
	 * together in GroupClick and removed together when a device reply or failure arrives.
	 */
	private List<String> mPendingGroupIds = new ArrayList<String>();
	private List<DeviceListAdapter.GroupHolder> mPendingHolders = new ArrayList<DeviceListAdapter.GroupHolder>();

	@Override
	public void onEventMainThread(EventBusModel event) {

		// Replies are matched on both flag and caller string, so replies meant for other tabs
		// sharing the bus are ignored.
		if (event.flag.equals(C.message.getSuccessFlag("GetOrganizeForDevList")) && event.caller.equals("ListItemFragmentOnline.getNetData")) {
			PackageModel ret = (PackageModel) event.getData();
			if (ret.code == 0) {
				if (!ret.isNullRecord) {
					mOnlineCarList = ((DevListData) ret.getData()).orgList;

					if (mOnlineCarList.size() == 0) {
						mAdapter.setGroupData(mOnlineCarList);
						mAdapter.notifyDataSetChanged();
						mLoadingView.setVisibility(View.VISIBLE);
						mLoadingView.showNoResultData();
					} else {
						mOnSize = ((DevListData) ret.getData()).onlineNum;
						mOffSize = ((DevListData) ret.getData()).offlineNum;
						mActiveSize = ((DevListData) ret.getData()).inActiveNum;
						mAllSize = ((DevListData) ret.getData()).total;

						// Tab captions are rewritten only while ListFragment.mDevTotal is under
						// 1000; e.g. 950 devices with 300 online sets tab 1 to main_list_title_on
						// formatted with 300.
						if (ListFragment.mDevTotal < 1000) {
							ListFragment.mTab.setTabText(0, String.format(mLanguageUtil.getString("main_list_title_all"), mAllSize));
							ListFragment.mTab.setTabText(1, String.format(mLanguageUtil.getString("main_list_title_on"), mOnSize));
							ListFragment.mTab.setTabText(2, String.format(mLanguageUtil.getString("main_list_title_off"), mOffSize));
							ListFragment.mTab.setTabText(3, String.format(mLanguageUtil.getString("main_list_title_active"), mActiveSize));
						}

						mAdapter.setGroupData(mOnlineCarList);

						Map<String, List<Device>> childData = new HashMap<String, List<Device>>();
						// Only group 0 gets children here, taken from its own device list with no
						// further request and ordered by getDevicePyList per isSortBy中文; other
						// groups fetch theirs when clicked.
						childData.put(mOnlineCarList.get(0).id, mOnlineCarList.get(0).getDevicePyList(ListFragment.isSortBy中文));
						mAdapter.setChildData(childData);

						if (childData.size() > 0) {
							mRefreshView.getRefreshableView().expandGroup(0, true);
						}

						mAdapter.notifyDataSetChanged();
						mLoadingView.setVisibility(View.GONE);
					}
				} else {
					// A no-record reply resets only the online tab's count to 0.
					ListFragment.mTab.setTabText(1, String.format(mLanguageUtil.getString("main_list_title_on"), 0));

					mLoadingView.setVisibility(View.VISIBLE);
					mLoadingView.showNoResultData();
				}

			} else {
				ToastUtil.showToast(getActivity(), RetCode.getCodeMsg(getActivity(), ret.code));
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.showNoResultData();
			}
			// The pull-to-refresh spinner is stopped for every outcome of the group request.
			mRefreshView.onRefreshComplete();
		} else if (event.flag.equals(C.message.getFailureFlag("GetOrganizeForDevList")) && event.caller.equals("ListItemFragmentOnline.getNetData")) {
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.showNetworkError();
			mRefreshView.onRefreshComplete();
		}

		// Each reply is matched to the oldest pending group fetch, in the order the requests were sent.
		if (event.flag.equals(C.message.getSuccessFlag("GetDeviceByOrgIdForDevList")) && event.caller.equals("ListItemFragmentOnline.getChildNetData")) {
			// With groups A then B clicked, the queue holds [A, B], so the first reply is filed
			// under A and the second under B.
			String groupId = mPendingGroupIds.isEmpty() ? mGroupId : mPendingGroupIds.remove(0);
			DeviceListAdapter.GroupHolder holder = mPendingHolders.isEmpty() ? mHolder : mPendingHolders.remove(0);
			// The holder's spinner is hidden and its count restored before the result code is
			// checked, so an error reply also ends the loading state.
			holder.progressBar.setVisibility(View.GONE);
			holder.mTotal.setVisibility(View.VISIBLE);
			PackageModel ret = (PackageModel) event.getData();
			if (ret.code == 0) {
				if (!ret.isNullRecord) {
					Map<String, List<Device>> childData = new HashMap<String, List<Device>>();
					List<Device> deviceList = ((List<Device>) ret.getData());
					if (ListFragment.isSortBy中文) {
						// Sorting with hanziComparator only under isSortBy中文 keeps fetched groups
						// in the same order rule that getDevicePyList applies to group 0.
						Collections.sort(deviceList, hanziComparator);
					}
					childData.put(groupId, deviceList);
					mAdapter.addChildData(childData);
					mAdapter.notifyDataSetChanged();
				} else {
					ToastUtil.showToast(getActivity(), mLanguageUtil.getString("no_group_data"));
				}

			} else {
				ToastUtil.showToast(getActivity(), mLanguageUtil.getString("no_group_data"));
			}
		} else if (event.flag.equals(C.message.getFailureFlag("GetDeviceByOrgIdForDevList")) && event.caller.equals("ListItemFragmentOnline.getChildNetData")) {
			// A failure also consumes the oldest queued pair, which keeps later replies aligned
			// with their own requests.
			if (!mPendingGroupIds.isEmpty()) {
				mPendingGroupIds.remove(0);
				mPendingHolders.remove(0);
			}
			ToastUtil.showToast(getActivity(), mLanguageUtil.getString("no_group_data"));
		}

		// Rebuilds group 0's children from the stored list and leaves only group 0 expanded; it
		// returns early when no group list is loaded.
		if (event.flag.equals("devicename")) {
			if (mOnlineCarList == null || mOnlineCarList.size() == 0 || mOnlineCarList.get(0) == null) return;
			Map<String, List<Device>> childData = new HashMap<String, List<Device>>();
			childData.put(mOnlineCarList.get(0).id, mOnlineCarList.get(0).getDevicePyList(ListFragment.isSortBy中文));
			mAdapter.setChildData(childData);
			if (childData.size() > 0) {
				mRefreshView.getRefreshableView().expandGroup(0, true);
			}

			mAdapter.notifyDataSetChanged();
			for (int i = 1; i < mOnlineCarList.size(); i++) {
				mRefreshView.getRefreshableView().collapseGroup(i);
			}
		}

		// REFRESH_DATE with type 7 reloads this tab through refresh().
		if ("REFRESH_DATE".equals(event.flag) && 7 == event.type) {
			refresh();
			Log.e("lzx", "刷新数据 ====================" + this.getClass().getSimpleName());
		}
	}

	@Override
	public void GroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// The header view's tag carries the holder whose spinner and count are toggled during the
		// fetch.
		mHolder = (DeviceListAdapter.GroupHolder) v.getTag();
		// Acts only while the group is still collapsed, that is, when it is about to expand; a
		// fetch starts only if the adapter has no children under this group's id, so a loaded
		// group expands without a network call.
		if (!parent.isGroupExpanded(groupPosition)) {
			mGroupId = mOnlineCarList.get(groupPosition).id;
			if (mAdapter.getChildData().size() < 0 || !mAdapter.getChildData().containsKey(mOnlineCarList.get(groupPosition).id)) {
				mHolder.progressBar.setVisibility(View.VISIBLE);
				mHolder.mTotal.setVisibility(View.GONE);
				mPendingGroupIds.add(mGroupId);
				mPendingHolders.add(mHolder);
				getChildNetData(groupPosition);
			}
		}
	}

	@Override
	public void DockingHeaderUpdate(View view, int groupPosition, boolean isExpanded) {
		ImageView groupaddimg = (ImageView) view.findViewById(R.id.iv_groupaddimg);
		TextView title = (TextView) view.findViewById(R.id.tv_groupname);
		title.setTextColor(Color.argb(255, 48, 48, 48));
		TextView mTotal = (TextView) view.findViewById(R.id.tv_total);
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
		// Count text: the server total if present, else the size of a non-empty deviceInfoList,
		// else "0"; e.g. total null with 12 devices shows "(12)".
		String total = mOnlineCarList.get(groupPosition).total;
		if (total == null && mOnlineCarList.get(groupPosition).deviceInfoList != null && mOnlineCarList.get(groupPosition).deviceInfoList.size() > 0) {
			total = mOnlineCarList.get(groupPosition).deviceInfoList.size() + "";
		} else {
			if (total == null || total.equalsIgnoreCase("")) {
				total = "0";
			}
		}

		// A group carrying this fixed server name is titled with the localized default_group text
		// instead.
		if ("默认组".equals(mOnlineCarList.get(groupPosition).organizeName)) {
			title.setText(mLanguageUtil.getString("default_group"));
			mTotal.setText("(" + total + ")");
		} else {
			title.setText(mOnlineCarList.get(groupPosition).organizeName);
			mTotal.setText("(" + total + ")");
		}

		// The arrow drawable follows the list's actual expanded state at this position.
		if (mRefreshView.getRefreshableView().isGroupExpanded(groupPosition)) {
			groupaddimg.setBackgroundResource(R.drawable.selected_drop_down);
		} else {
			groupaddimg.setBackgroundResource(R.drawable.selected_up_down);
		}
	}

	@Override
	public void getNetData() {
		if (mSProxy == null) {
			return;
		}
		// Requests the online-filtered groups for the user's org, then collapses every current
		// group so the reply's expansion of group 0 starts from a collapsed list.
		mSProxy.Method("GetOrganizeForDevList", "online", String.valueOf(GlobalData.getUser().orgId), "");
		for (int i = 0; i < mOnlineCarList.size(); i++) {
			mRefreshView.getRefreshableView().collapseGroup(i);
		}
	}

	@Override
	public void getChildNetData(int groupPosition) {
		// The reply comes back through onEventMainThread, which expects the group's id and holder
		// to be queued already, as GroupClick does before calling this.
		mSProxy.Method("GetDeviceByOrgIdForDevList", "online", GlobalData.getUser().orgId, mOnlineCarList.get(groupPosition).id);
	}

}
