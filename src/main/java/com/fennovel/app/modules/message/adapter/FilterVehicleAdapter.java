/*
 * Binds FilterVehicleInfo records to check rows. The base adapter is handed the row layout, a
 * holder for its name and check box, and a step that fills both from one record.
 */
package com.fennovel.app.modules.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.FilterVehicleInfo;
import com.fennovel.app.modules.BaseViewHolderAdapter;

/**
 * Rows of the vehicle filter: the vehicle's name (its IMEI when it has none) and a box checked
 * when setFlag is "1". FiltrateActivity toggles the row on a tap.
 */
public class FilterVehicleAdapter extends BaseViewHolderAdapter<FilterVehicleInfo, FilterVehicleAdapter.ViewHolder> {

    public FilterVehicleAdapter(Context ctx) {
        super(ctx, null);
    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        return inflater.inflate(R.layout.item_filtrate_check, null);
    }

    @Override
    public ViewHolder createAndBindViewHolder(View itemView, int position) {
        ViewHolder holder = new ViewHolder();
        holder.tvName = (TextView) itemView.findViewById(R.id.tv_filtrate_name);
        holder.cbCheck = (CheckBox) itemView.findViewById(R.id.cb_filtrate_check);
        return holder;
    }

    @Override
    public void bindDataToView(ViewHolder holder, FilterVehicleInfo data, int position) {
        // An empty or null vehicle name falls back to the IMEI, e.g. name "" with IMEI "123" shows
        // 123; if the IMEI is null too, the row shows empty text.
        String name = TextUtils.isEmpty(data.getVehicleName()) ? data.getImei() : data.getVehicleName();
        holder.tvName.setText(name == null ? "" : name);
        // Only the exact string "1" checks the box; null or any other flag leaves it unchecked.
        holder.cbCheck.setChecked("1".equals(data.getSetFlag()));
    }

    class ViewHolder {
        TextView tvName;
        CheckBox cbCheck;
    }
}
