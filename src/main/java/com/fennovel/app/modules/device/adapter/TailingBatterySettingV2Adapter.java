/*
 * Shows battery types as a single-choice list whose highlight comes from one of two flags, chosen
 * by isFromAddDev. When editing an existing device, a useStatus of 1 marks the chosen row, and a
 * click resets useStatus and sel on every item before setting both on the clicked one. When adding
 * a device, the sel flag marks the row, and a click clears only the row recorded in
 * curSelPosition. Each click changes the shared list in place and calls notifyDataSetChanged, so
 * rebinding redraws the highlights and updates curSelPosition.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennovel.app.R;
import com.fennovel.app.yunche.entity.TailingBatteryType;

import java.util.List;

public class TailingBatterySettingV2Adapter extends RecyclerView.Adapter<TailingBatterySettingV2Adapter.SettingViewHolder> {

    private Context mCtx;
    private List<TailingBatteryType> typeList;
    /**
     * When true, binding reads and toggles the sel flag; when false, it uses useStatus.
     */
    private boolean isFromAddDev;
    private LayoutInflater layoutInflater;
    /**
     * Holds the position of the last bound selected row; it is only set during binding, so with no
     * selected item it stays 0 and an add-mode click clears item 0. Edit-mode clicks clear every
     * row instead.
     */
    private int curSelPosition;
    private int selPosition;

    public TailingBatterySettingV2Adapter(Context context, List<TailingBatteryType> typeList, boolean isFromAddDev) {
        this.mCtx = context;
        this.typeList = typeList;
        this.isFromAddDev = isFromAddDev;
        layoutInflater = LayoutInflater.from(mCtx);
    }

    @NonNull
    @Override
    public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_rv_tailing_battery_settingv2, null);
        SettingViewHolder viewHolder = new SettingViewHolder(view);
        viewHolder.tvType = view.findViewById(R.id.tv_battery_type);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull SettingViewHolder holder, int position) {
        TailingBatteryType typeBean = typeList.get(position);
        // Concatenating "" yields a String whatever getTypeName returns; a null name shows as the
        // text null.
        String typeName = typeBean.getTypeName() + "";
        holder.tvType.setText(typeName);
        if (!isFromAddDev) {
            if (typeBean.getUseStatus() == 1) {
                curSelPosition = position;
                holder.tvType.setBackgroundResource(R.drawable.bg_battery_type_sel);
            } else {
                holder.tvType.setBackgroundResource(R.drawable.bg_battery_type_nor);
            }
            // The clicked position is captured at bind time; the full notifyDataSetChanged after
            // each click rebinds the rows, so captured positions stay current.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: with three items and item 0 at useStatus 1, clicking item 2 sets
                    // all three to 0, then sets item 2 to 1 with sel true, and the rebind
                    // highlights only item 2.
                    for (TailingBatteryType t : typeList) {
                        t.setSel(false);
                        t.setUseStatus(0);
                    }
                    typeList.get(position).setSel(true);
                    typeList.get(position).setUseStatus(1);
                    notifyDataSetChanged();
                }
            });
        } else {
            if (typeBean.isSel()) {
                curSelPosition = position;
                holder.tvType.setBackgroundResource(R.drawable.bg_battery_type_sel);
            } else {
                holder.tvType.setBackgroundResource(R.drawable.bg_battery_type_nor);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears just one row, so the list keeps a single selection only while at most
                    // one item has sel set; example: with nothing selected curSelPosition is 0, so
                    // clicking row 2 clears row 0 and selects row 2.
                    typeList.get(curSelPosition).setSel(false);
                    typeList.get(position).setSel(true);
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return typeList.size();
    }

    class SettingViewHolder extends RecyclerView.ViewHolder {
        TextView tvType;

        public SettingViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
