/*
 * Fills the rows of an alarm list. Each row is inflated from one layout, and its IMEI label is set
 * from the language helper. Its views are then looked up once into a holder and refilled from one
 * AlarmInfo on every bind. An edit flag, switched from outside through showSelect, decides whether
 * a row's selection box is shown, and switching it off resets every item's selection flag. The
 * device line prefers the car owner's name, falls back to the device name, and is hidden when both
 * are empty.
 */
package com.fennovel.app.modules.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.AlarmInfo;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.message.AlarmFragment;

public class AlarmFragmentAdapter extends BaseViewHolderAdapter<AlarmInfo, AlarmFragmentAdapter.ViewHolder> {
    /**
     * Read on every bind, so a change only shows once rows are bound again; showSelect requests
     * that rebind.
     */
    private boolean isShowSelect = false;//是否显示选择框
    private AlarmFragment mAlarmFragment;

    public AlarmFragmentAdapter(Context ctx, ImageHelper imageHelper, AlarmFragment fragment) {
        super(ctx, imageHelper);
        mAlarmFragment = fragment;
    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        // No parent is passed, so layout_ attributes on the XML root are not applied to the row.
        View convertView = inflater.inflate(R.layout.device_alarm_item, null);
        ((TextView) convertView.findViewById(R.id.tv_imei)).setText(mLanguageUtil.getString("common_imei_i"));
        return convertView;
    }

    /**
     * 注释：是否显示checkbox，隐藏时清除所有选中状态
     */
    public void showSelect(boolean isShow) {
        isShowSelect = isShow;
        notifyDataSetChanged();
        if (isShowSelect == false) {
            // Before any data is set the list can be null; clearing is then skipped and nothing
            // else is affected.
            if (getList() != null) {
                for (AlarmInfo msg : getList()) {
                    msg.isSelect = false;
                }
            }
        }
    }

    @Override
    public ViewHolder createAndBindViewHolder(View convertView, int position) {
        // Built once per inflated row so that later binds reuse these lookups instead of searching
        // the view tree again.
        ViewHolder vh = new ViewHolder();
        vh.select = (ImageView) convertView.findViewById(R.id.device_alarm_item_check);
        vh.name = (TextView) convertView.findViewById(R.id.device_alarm_title_tv);
        vh.imei = (TextView) convertView.findViewById(R.id.device_alarm_imei_tv2);
        vh.time = (TextView) convertView.findViewById(R.id.device_alarm_time_tv);
        vh.device = (TextView) convertView.findViewById(R.id.device_alarm_device_tv);
        vh.belonguser = (TextView) convertView.findViewById(R.id.belong_user);

        return vh;
    }

    @Override
    public void bindDataToView(ViewHolder viewHolder, AlarmInfo alarm, int position) {
        viewHolder.name.setText(alarm.statusName);
        viewHolder.imei.setText(alarm.imei);
        viewHolder.time.setText(alarm.pushTime);

        //编辑模式下，account为空时才显示checkbox
        if (isShowSelect && (alarm.account == null || alarm.account.isEmpty())) {
            // Rows whose account is non-empty never show the box, even while edit mode is on, so
            // they cannot be picked.
            viewHolder.select.setVisibility(View.VISIBLE);
        } else {
            viewHolder.select.setVisibility(View.GONE);
        }


        //显示当前选中状态
        if (alarm.isSelect) {
            // Both branches set the background on every bind, so a reused row never keeps the
            // check state of the alarm it showed before.
            viewHolder.select.setBackground(mCtx.getResources().getDrawable(R.drawable.delete_record_item_select));
        } else {
            viewHolder.select.setBackground(mCtx.getResources().getDrawable(R.drawable.delete_record_item_normal));
        }

        //显示车主名字
        String belongUserName = alarm.getCarOwner();
        // The owner name wins over the device name; with neither, the view is hidden, and it is
        // made visible again for each bind so a recycled row shows a later alarm's name.
        viewHolder.device.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(belongUserName)) {
            viewHolder.device.setText(belongUserName);
        } else {
            //显示设备名称
            if (!TextUtils.isEmpty(alarm.devName)) {
                viewHolder.device.setText(alarm.devName);
            } else {
                viewHolder.device.setVisibility(View.GONE);
            }
        }


    }

    class ViewHolder {
        ImageView select;
        TextView name;
        TextView imei;
        TextView time;
        TextView device;
        TextView belonguser;
    }

}
