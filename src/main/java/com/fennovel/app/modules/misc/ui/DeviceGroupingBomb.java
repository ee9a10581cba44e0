/*
 * Runs a two-level device picker. Groups come from one request. Each group's devices come from the
 * group's own devList, or else from a second request made the first time the group is opened.
 * Replies arrive on the EventBus and are matched by caller and flag. mChildren caches the devices
 * by group id. mLoadingGroupId lets only one device request run at a time and tells the reply
 * handler where to store the devices. GroupAdapter reads both fields to draw counts and spinners.
 */
package com.fennovel.app.modules.misc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.Organize;
import com.fennovel.app.entitys.OrganizeDetail;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.DeviceAddedExAdapter;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Device picker by group: lists the user's groups [GetOrganize]; opening a group shows its
 * devices (from the group itself, else [GetDeviceByOrgId]). A tap on a device returns RESULT_OK
 * with the OrganizeDetail as "OrganizeDetail".
 */
@ContentView(R.layout.misc_ui_device_grouping_bomb)
public class DeviceGroupingBomb extends BaseActivity {

    @ViewInject(R.id.device_grouping_list)
    ExpandableListView mListView;
    @ViewInject(R.id.device_grouping_empty)
    TextView mEmptyView;

    /**
     * This list is replaced whole by a successful GetOrganize reply and stays empty until then.
     */
    private List<Organize> mGroups = new ArrayList<>();
    /**
     * A key with an empty list means the group is loaded and has no devices. A missing key means
     * the group is not loaded yet and will be requested when it is opened.
     */
    private Map<String, List<OrganizeDetail>> mChildren = new HashMap<>();
    /**
     * Holds the id of the group whose device request is in flight, or null when none is. The
     * GetDeviceByOrgId reply carries no group id, so the reply is stored under this value.
     */
    private String mLoadingGroupId;
    private final GroupAdapter mAdapter = new GroupAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The default indicator is removed because getGroupView draws its own arrow.
        mListView.setGroupIndicator(null);
        mAdapter.setChildData(mChildren);
        mListView.setAdapter(mAdapter);
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                Organize group = mGroups.get(groupPosition);
                // A closed group that has no cached devices starts a load. If another load is
                // already running, returning true swallows the tap and the group stays closed. For
                // example, after tapping A, a tap on B is ignored until A's reply arrives.
                // Returning false lets the list expand the group right away; its rows appear when
                // notifyDataSetChanged follows the reply.
                if (!parent.isGroupExpanded(groupPosition) && !mChildren.containsKey(group.id)) {
                    if (mLoadingGroupId != null) {
                        return true;
                    }
                    loadDevices(group.id);
                }
                return false;
            }
        });
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent data = new Intent();
                data.putExtra("OrganizeDetail", mAdapter.getChild(groupPosition, childPosition));
                setResult(RESULT_OK, data);
                finish();
                return true;
            }
        });
        loadGroups();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("选择设备");
    }

    private void loadGroups() {
        showProgressDialog("");
        // The group list is asked for under the signed-in user's orgId. The reply comes back as a
        // GetOrganize success or failure event.
        mSProxy.Method("GetOrganize", GlobalData.getUser().orgId);
    }

    private void loadDevices(String groupId) {
        mLoadingGroupId = groupId;
        // The redraw makes the group's progress bar appear before the request goes out.
        mAdapter.notifyDataSetChanged();
        mSProxy.Method("GetDeviceByOrgId", groupId);
    }

    @SuppressWarnings("unchecked")
    public void onEventMainThread(EventBusModel event) {
        // Other screens share the bus, so only events whose caller starts with this class name are
        // handled.
        if (event.caller == null || !event.caller.startsWith("DeviceGroupingBomb")) {
            return;
        }
        if (event.flag.equals(C.message.getSuccessFlag("GetOrganize"))) {
            closeProgressDialog();
            PackageModel model = event.getData();
            // Only a code-0, non-empty reply replaces the groups. Groups that already carry a
            // devList are cached at once and need no request. A code-0 reply with an empty record
            // keeps the old list and shows no toast.
            if (model.code == 0 && !model.isNullRecord && model.getData() != null) {
                mGroups = (List<Organize>) model.getData();
                mAdapter.setGroupData(mGroups);
                for (Organize group : mGroups) {
                    if (group.devList != null && !group.devList.isEmpty()) {
                        mChildren.put(group.id, group.devList);
                    }
                }
            } else if (model.code != 0) {
                showToast(model.msg);
            }
            mEmptyView.setVisibility(mGroups.isEmpty() ? View.VISIBLE : View.GONE);
            mAdapter.notifyDataSetChanged();
        } else if (event.flag.equals(C.message.getFailureFlag("GetOrganize"))) {
            closeProgressDialog();
            showToast(getString(R.string.protocol_send_failure_and_error_code));
        } else if (event.flag.equals(C.message.getSuccessFlag("GetDeviceByOrgId"))) {
            PackageModel model = event.getData();
            // An empty or null record is stored as an empty list, so the group shows "(0)" and is
            // not requested again. If no load is pending, a success reply is dropped.
            if (model.code == 0 && mLoadingGroupId != null) {
                List<OrganizeDetail> devices = model.isNullRecord || model.getData() == null
                        ? new ArrayList<OrganizeDetail>() : (List<OrganizeDetail>) model.getData();
                mChildren.put(mLoadingGroupId, devices);
            } else if (model.code != 0) {
                showToast(model.msg);
            }
            // The pending id is cleared on every reply, so the next group can load. A failure
            // caches nothing, so reopening that group sends the request again.
            mLoadingGroupId = null;
            mAdapter.notifyDataSetChanged();
        } else if (event.flag.equals(C.message.getFailureFlag("GetDeviceByOrgId"))) {
            mLoadingGroupId = null;
            mAdapter.notifyDataSetChanged();
            showToast(getString(R.string.protocol_send_failure_and_error_code));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /** DeviceAddedExAdapter's groups and children (the lists above), shown without check boxes. */
    private class GroupAdapter extends DeviceAddedExAdapter {

        GroupAdapter() {
            super(DeviceGroupingBomb.this);
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(DeviceGroupingBomb.this).inflate(R.layout.misc_ui_devicegroup_bomb_parent_item, parent, false);
            }
            Organize group = getGroup(groupPosition);
            convertView.findViewById(R.id.iv_groupaddimg).setBackgroundResource(
                    isExpanded ? R.drawable.selected_drop_down : R.drawable.selected_up_down);
            ((TextView) convertView.findViewById(R.id.tv_groupname)).setText(group.name);
            // The count shows only for cached groups: three cached devices give "(3)", and a group
            // not yet loaded shows a blank.
            List<OrganizeDetail> list = mChildren.get(group.id);
            ((TextView) convertView.findViewById(R.id.tv_total)).setText(list == null ? "" : "(" + list.size() + ")");
            ((ProgressBar) convertView.findViewById(R.id.progress)).setVisibility(
                    group.id != null && group.id.equals(mLoadingGroupId) ? View.VISIBLE : View.GONE);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(DeviceGroupingBomb.this).inflate(R.layout.misc_ui_devicegroup_bomb_child_item, parent, false);
            }
            OrganizeDetail device = getChild(groupPosition, childPosition);
            ((TextView) convertView.findViewById(R.id.tv_device_grouping_name)).setText(device.deviceName);
            ((TextView) convertView.findViewById(R.id.tv_device_grouping_imei)).setText(device.imei);
            return convertView;
        }
    }
}
