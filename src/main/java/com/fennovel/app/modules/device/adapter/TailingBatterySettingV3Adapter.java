/*
 * Lists battery type names and reports taps by position to a caller-supplied CallBack, leaving
 * selection and any data change to that caller. The adapter only reads the shared list. Rows are
 * inflated against the parent without being attached, and each bind sets the text and a fresh
 * click listener.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.TailingBatteryTypeV2;

import java.util.List;

public class TailingBatterySettingV3Adapter extends RecyclerView.Adapter<TailingBatterySettingV3Adapter.BatteryViewHolder> {

    private List<TailingBatteryTypeV2> typeList;
    private Context context;
    private LayoutInflater layoutInflater;
    private CallBack callBack;

    public TailingBatterySettingV3Adapter(Context context, List<TailingBatteryTypeV2> typeList) {
        this.context = context;
        this.typeList = typeList;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Can be set before or after binding; the listener reads the field at click time, so a later
     * call still takes effect on rows already bound.
     */
    public void setOnItemClick(CallBack callBack) {
        this.callBack = callBack;
    }

    @NonNull
    @Override
    public BatteryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_rv_tailing_battery_settingv3, parent, false);
        BatteryViewHolder viewHolder = new BatteryViewHolder(view);
        viewHolder.tvBatteryType = view.findViewById(R.id.tv_battery_type);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BatteryViewHolder holder, int position) {
        TailingBatteryTypeV2 type = typeList.get(position);
        String batteryType = type.getBatteryType();
        // TextUtils.isEmpty treats null and "" alike; the explicit empty text keeps a reused
        // holder from showing the previous row's type.
        if (!TextUtils.isEmpty(batteryType)) {
            holder.tvBatteryType.setText(batteryType);
        } else {
            holder.tvBatteryType.setText("");
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    // Passes the position captured at bind time, not the holder's current adapter
                    // position.
                    callBack.onItemClick(position);
                }
            }
        });
    }

    class BatteryViewHolder extends RecyclerView.ViewHolder {

        private TextView tvBatteryType;

        public BatteryViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return typeList.size();
    }

    /**
     * Implemented by the owner of the list to react to a row tap with its position.
     */
    public interface CallBack {
        void onItemClick(int position);
    }
}
