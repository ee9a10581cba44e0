/*
 * Backs a list or spinner of battery settings, showing one text per item whose content depends on
 * the constructor flag: 0 gives the battery type label, 1 the type name, 2 the capacity and 3 the
 * kilometre value. A null list counts as empty.
 */
package com.fennovel.app.yunche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.yunche.entity.BatterySetting;

import java.util.List;

public class BatteryTypeAdapter extends BaseAdapter {

    private List<BatterySetting> mBatterySetting;

    private Context mContext;
    private int mFlag = 0;

    public BatteryTypeAdapter(List<BatterySetting> batteryType, Context ctx, int f) {
        this.mContext = ctx;
        this.mBatterySetting = batteryType;
        mFlag = f;
    }

    @Override
    public int getCount() {
        return mBatterySetting == null ? 0 : mBatterySetting.size();
    }

    @Override
    public Object getItem(int position) {
        return mBatterySetting == null ? null : mBatterySetting.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and the incoming convertView is replaced, so
        // nothing carries over from an earlier row.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_battery_type, null);
        TextView tvName = convertView.findViewById(R.id.tvName);
        if (mFlag == 0) {
            String type = mBatterySetting.get(position).getBatteryType();
            tvName.setText(getBatteryType(type));
        } else if (mFlag == 1) {
            tvName.setText(mBatterySetting.get(position).getTypeName());
        } else if (mFlag == 2) {
            // Numbers become text by concatenation with an empty string. Any flag outside 0 to 3
            // leaves tvName as it was inflated.
            tvName.setText(""+mBatterySetting.get(position).getCapacitance());
        } else if (mFlag == 3) {
            tvName.setText(""+mBatterySetting.get(position).getKilometre());
        }

        return convertView;
    }

    /**
     * Returns the Chinese label for the two known codes and otherwise returns the input unchanged,
     * so "X" stays "X" and null stays null.
     */
    String getBatteryType(String type) {
        String result = type;
        if ("LEAD_ACID_BATTERY".equals(type)) {
            result = "铅酸电池";
        } else if ("LI_BATTERY".equals(type)) {
            result = "锂电池";
        }
        return result;
    }
}
