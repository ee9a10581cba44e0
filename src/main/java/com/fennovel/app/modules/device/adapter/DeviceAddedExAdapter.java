/*
 * Feeds an expandable list of organisation groups, each expanding to its devices with a check box,
 * and tracks which IMEIs the user picks. setGroupData supplies the groups and setChildData
 * supplies the children, keyed by each group's id. Both setters turn null into an empty
 * collection, so counts come out as zero. Box clicks add or remove single IMEIs. setAllSelect
 * resets both pick lists and, when selecting, ticks every loaded IMEI. setChildData also ticks
 * newly loaded devices while select-all is on, skipping any the user has unticked.
 */
package com.fennovel.app.modules.device.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennovel.app.entitys.Organize;
import com.fennovel.app.entitys.OrganizeDetail;
import com.fennovel.app.R;
import com.fennovel.app.modules.device.DeviceAddedActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Organisation groups with their devices, each device with a check box. mSaveList holds the
 * ticked IMEIs, mCancleSelectList the ones unticked while everything is selected, and appFlagList
 * the IMEIs the fence already has (shown ticked, never sent again).
 */
public class DeviceAddedExAdapter extends BaseExpandableListAdapter {
    private final Activity mActivity;
    private List<Organize> mGroups = new ArrayList<>();
    private Map<String, List<OrganizeDetail>> mChildren = new HashMap<>();
    /**
     * While true, children loaded later are ticked, and unticking a box records its IMEI in
     * mCancleSelectList.
     */
    public boolean mAllSelect;
    public ArrayList<String> mSaveList = new ArrayList<>();
    public ArrayList<String> mCancleSelectList = new ArrayList<>();
    /**
     * Copied once in the constructor from the hosting DeviceAddedActivity's mImeis, so later
     * changes to that activity field are not seen here.
     */
    public List<String> appFlagList = new ArrayList<>();

    public DeviceAddedExAdapter(Activity activity) {
        mActivity = activity;
        if (activity instanceof DeviceAddedActivity && ((DeviceAddedActivity) activity).mImeis != null) {
            appFlagList.addAll(((DeviceAddedActivity) activity).mImeis);
        }
    }

    public void setGroupData(List<Organize> groups) {
        mGroups = groups == null ? new ArrayList<Organize>() : groups;
    }

    public void setChildData(Map<String, List<OrganizeDetail>> children) {
        mChildren = children == null ? new HashMap<String, List<OrganizeDetail>>() : children;
        // Ticks devices that arrive after select-all was turned on; IMEIs already picked or
        // excluded are left as they are.
        if (mAllSelect) {
            tickAll();
        }
    }

    /**
     * Selects or clears every loaded device; the keyword only tells that the list is a search
     * result, whose devices are all loaded.
     */
    public void setAllSelect(boolean allSelect, String keyword) {
        mAllSelect = allSelect;
        // Both lists are cleared first, so a new select-all or clear starts with no leftover picks
        // or exclusions.
        mSaveList.clear();
        mCancleSelectList.clear();
        if (allSelect) {
            tickAll();
        }
    }

    public void setAllSelect(boolean allSelect) {
        setAllSelect(allSelect, null);
    }

    /**
     * Adds each loaded IMEI once and skips the ones unticked during select-all; e.g. with children
     * a, b and c, and b in mCancleSelectList, mSaveList gains a and c. Null child lists are
     * skipped.
     */
    private void tickAll() {
        for (List<OrganizeDetail> list : mChildren.values()) {
            if (list == null) continue;
            for (OrganizeDetail d : list) {
                if (!mSaveList.contains(d.imei) && !mCancleSelectList.contains(d.imei)) {
                    mSaveList.add(d.imei);
                }
            }
        }
    }

    /**
     * Looks up a group's devices by the group's id; a group with no entry yields an empty list, so
     * counting and binding still work for it.
     */
    private List<OrganizeDetail> children(int groupPosition) {
        List<OrganizeDetail> list = mChildren.get(mGroups.get(groupPosition).id);
        return list == null ? new ArrayList<OrganizeDetail>() : list;
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children(groupPosition).size();
    }

    @Override
    public Organize getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public OrganizeDetail getChild(int groupPosition, int childPosition) {
        return children(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.device_added_group_item, parent, false);
            holder = new GroupHolder();
            holder.name = (TextView) convertView.findViewById(R.id.device_added_group_name);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.device_added_group_progress);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        Organize organize = mGroups.get(groupPosition);
        // A group without a name shows its id instead.
        holder.name.setText(organize.name == null ? organize.id : organize.name);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.device_added_child_item, parent, false);
        }
        final OrganizeDetail detail = children(groupPosition).get(childPosition);
        TextView name = (TextView) convertView.findViewById(R.id.device_added_child_name);
        final CheckBox check = (CheckBox) convertView.findViewById(R.id.device_added_child_check);
        name.setText((detail.deviceName == null ? "" : detail.deviceName) + "  " + detail.imei);
        // IMEIs the fence already has are shown ticked and disabled, so they cannot be clicked and
        // never enter mSaveList through this row.
        boolean applied = appFlagList.contains(detail.imei);
        check.setEnabled(!applied);
        check.setChecked(applied || mSaveList.contains(detail.imei));
        // A fresh listener is set on each bind, so a recycled row acts on the device it now shows.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when onClick runs, so isChecked is the new state.
                // Ticking adds the IMEI once and drops any exclusion. Unticking removes it and,
                // only in select-all mode, records it so later tickAll calls leave it unticked.
                if (check.isChecked()) {
                    if (!mSaveList.contains(detail.imei)) mSaveList.add(detail.imei);
                    mCancleSelectList.remove(detail.imei);
                } else {
                    mSaveList.remove(detail.imei);
                    if (mAllSelect && !mCancleSelectList.contains(detail.imei)) mCancleSelectList.add(detail.imei);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public class GroupHolder {
        public TextView name;
        public ProgressBar progressBar;
    }
}
