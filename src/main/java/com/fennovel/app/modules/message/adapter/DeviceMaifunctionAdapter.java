/*
 * Binds FailureList records to list rows showing each fault's name, code and time. The base
 * adapter is handed three steps: inflating the row layout, collecting its three text views into a
 * ViewHolder, and filling them from one record.
 */
package com.fennovel.app.modules.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.FailureList;
import com.fennovel.app.modules.BaseViewHolderAdapter;

/**
 * Rows of a device's fault list: fault name, fault code and report time.
 */
public class DeviceMaifunctionAdapter extends BaseViewHolderAdapter<FailureList, DeviceMaifunctionAdapter.ViewHolder> {

    public DeviceMaifunctionAdapter(Context ctx, ImageHelper imageHelper) {
        super(ctx, imageHelper);
    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        return inflater.inflate(R.layout.item_device_maifunction, null);
    }

    @Override
    public ViewHolder createAndBindViewHolder(View itemView, int position) {
        ViewHolder holder = new ViewHolder();
        holder.tvName = (TextView) itemView.findViewById(R.id.tv_failure_name);
        holder.tvCode = (TextView) itemView.findViewById(R.id.tv_failure_code);
        holder.tvTime = (TextView) itemView.findViewById(R.id.tv_failure_time);
        return holder;
    }

    @Override
    public void bindDataToView(ViewHolder holder, FailureList data, int position) {
        // Null fields show as empty text, and all three are set on every bind, so a reused holder
        // shows only the current record.
        holder.tvName.setText(data.failureName == null ? "" : data.failureName);
        holder.tvCode.setText(data.failureCode == null ? "" : data.failureCode);
        holder.tvTime.setText(data.createTime == null ? "" : data.createTime);
    }

    /**
     * Filled by createAndBindViewHolder and read by bindDataToView.
     */
    class ViewHolder {
        TextView tvName;
        TextView tvCode;
        TextView tvTime;
    }
}
