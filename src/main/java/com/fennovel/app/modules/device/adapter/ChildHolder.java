/*
 * Field-only holder for the views of a device row, with no logic of its own; all fields are public
 * and start null.
 */
package com.fennovel.app.modules.device.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one device row of DeviceListAdapter.
 */
public class ChildHolder {
    public View ll_car;
    public ImageView icon;
    public TextView tv_name, tv_time, tv_state, tv_imei, tv_distance;
    public TextView tv_track, tv_history, tv_command, tv_more, tv_device_Num;
}
