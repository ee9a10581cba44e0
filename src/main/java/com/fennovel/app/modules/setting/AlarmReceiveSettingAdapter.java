package com.fennovel.app.modules.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.AlarmReceiveEntity;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.message.adapter.FillAdapter;

/**
 * Rows of the alarm receive setting: the alarm type's name and its switch (checked when
 * alarmConfig is "1"). A tap on the switch, which has already flipped, is handed to
 * AlarmReceiveSettingActivity.onAlarmClick, which sends it and rolls it back on failure.
 */
public class AlarmReceiveSettingAdapter extends BaseViewHolderAdapter<AlarmReceiveEntity, AlarmReceiveSettingAdapter.ViewHolder> {

    private final AlarmReceiveSettingActivity mActivity;

    public AlarmReceiveSettingAdapter(AlarmReceiveSettingActivity activity) {
        super(activity, null);
        mActivity = activity;
    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        return inflater.inflate(R.layout.item_alarm_receive_setting, null);
    }

    @Override
    public ViewHolder createAndBindViewHolder(View itemView, int position) {
        ViewHolder holder = new ViewHolder();
        holder.tvName = (TextView) itemView.findViewById(R.id.tv_alarm_receive_name);
        holder.alarmStatu = (CheckBox) itemView.findViewById(R.id.cb_alarm_receive_statu);
        return holder;
    }

    @Override
    public void bindDataToView(final ViewHolder holder, final AlarmReceiveEntity data, final int position) {
        holder.tvName.setText(FillAdapter.alarmTypeName(mLanguageUtil, data.getAlarmType()));
        // Only "1" checks the switch; any other value, null included, leaves it off.
        holder.alarmStatu.setChecked("1".equals(data.getAlarmConfig()));
        // The listener is set again on every bind because row views are reused, so it always
        // carries this row's data and position. It is a click listener, so the setChecked above
        // does not fire it.
        holder.alarmStatu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onAlarmClick(data, position, holder);
            }
        });
    }

    public class ViewHolder {
        TextView tvName;
        /**
         * This is public so AlarmReceiveSettingActivity can set the switch back when sending
         * fails.
         */
        public CheckBox alarmStatu;
    }
}
