/*
 * A field-only holder for the views of one device search result row, with no logic of its own; the
 * code that uses it fills and binds these views.
 */
package com.fennovel.app.modules.device.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of DeviceSearchResultListViewAdapter.
 */
public class DeviceSearchResultListViewHolder {
    public View ll_car;
    public ImageView icon;
    public TextView tv_name, tv_time, tv_account, tv_state, tv_imei, tv_distance;
    public TextView tv_track, tv_history, tv_command, tv_more;
}
