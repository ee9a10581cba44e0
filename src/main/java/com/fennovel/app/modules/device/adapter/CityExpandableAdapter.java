/*
 * Adapts the offline map's city records to an expandable list. Groups and children are parallel
 * lists, where mChild.get(i) holds the cities of mGroup.get(i), so both must have the same length.
 * Both row kinds go through bind, which indents children, shows the name and size, and derives a
 * state label from mOffline.getUpdateInfo.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.fennovel.app.R;

import java.util.List;

/**
 * Offline-map cities: provinces (or cities without children) as groups, their cities as children.
 * Each row shows the package size and the local download state read from the offline map.
 */
public class CityExpandableAdapter extends BaseExpandableListAdapter {
    private final Context mCtx;
    private final List<MKOLSearchRecord> mGroup;
    private final List<List<MKOLSearchRecord>> mChild;
    private final MKOfflineMap mOffline;

    public CityExpandableAdapter(Context context, List<MKOLSearchRecord> group, List<List<MKOLSearchRecord>> child, MKOfflineMap offline) {
        mCtx = context;
        mGroup = group;
        mChild = child;
        mOffline = offline;
    }

    @Override
    public int getGroupCount() {
        return mGroup.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mChild.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroup.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChild.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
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
        return bind(mGroup.get(groupPosition), convertView, parent, false);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return bind(mChild.get(groupPosition).get(childPosition), convertView, parent, true);
    }

    private View bind(MKOLSearchRecord record, View convertView, ViewGroup parent, boolean isChild) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mCtx).inflate(R.layout.offline_city_expand_item, parent, false);
        }
        // Padding is in raw pixels: 60 for children, 20 for groups.
        convertView.setPadding(isChild ? 60 : 20, 0, 0, 0);
        ((TextView) convertView.findViewById(R.id.offline_city_name)).setText(record.cityName);
        ((TextView) convertView.findViewById(R.id.offline_city_size)).setText(formatDataSize(record.dataSize));
        // A province row that only groups its cities has no state of its own.
        String state = "";
        // A leaf is a child row or a group with no child cities, i.e. an entry that is downloaded
        // on its own.
        boolean leaf = isChild || record.childCities == null;
        // Without an offline map, or for a province row, no update info is read.
        MKOLUpdateElement info = mOffline == null || !leaf ? null : mOffline.getUpdateInfo(record.cityID);
        if (info != null) {
            // FINISHED or status 10 shows the downloaded label, and DOWNLOADING shows the ratio,
            // e.g. "45%". WAITING shows the waiting label, and any other status shows paused. A
            // leaf with no info shows the download label.
            if (info.status == MKOLUpdateElement.FINISHED || info.status == 10) {
                state = "已下载";
            } else if (info.status == MKOLUpdateElement.DOWNLOADING) {
                state = info.ratio + "%";
            } else if (info.status == MKOLUpdateElement.WAITING) {
                state = "等待中";
            } else {
                state = "已暂停";
            }
        } else if (leaf) {
            state = "下载";
        }
        ((TextView) convertView.findViewById(R.id.offline_city_state)).setText(state);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private String formatDataSize(long size) {
        // Below 1 MiB the size shows in whole KB rounded down, e.g. 524288 gives "512K". Larger
        // sizes show in MB with one decimal, e.g. 3670016 gives "3.5M".
        if (size < 1024 * 1024) {
            return String.format("%dK", (int) (size / 1024));
        }
        return String.format("%.1fM", size / (1024.0 * 1024));
    }
}
