/*
 * Shows a history of lost-vehicle reports, with each row giving the report id, its status, the
 * vehicle name and the creation time. Inflating the row, looking up its views and filling them are
 * split across three overrides of BaseViewHolderAdapter. That class's type parameters tie
 * ReportResponse data to this ViewHolder.
 */
package com.fennovel.app.yunche.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.yunche.entity.ReportResponse;

public class LostCarHistoryAdapter extends BaseViewHolderAdapter<ReportResponse, LostCarHistoryAdapter.ViewHolder> {

    public LostCarHistoryAdapter(Context context, ImageHelper imageHelper) {
        super(context, imageHelper);
    }

    @Override
    public View createItemView(LayoutInflater layoutInflater, int position) {
        return layoutInflater.inflate(R.layout.item_lost_car_history, null);
    }

    @Override
    public ViewHolder createAndBindViewHolder(View root, int position) {
        ViewHolder mHolder = new ViewHolder();

        mHolder.tvReportNumber = root.findViewById(R.id.tvReportNumber);
        mHolder.tvReportStatus = root.findViewById(R.id.tvReportStatus);
        mHolder.tvCarName = root.findViewById(R.id.tvCarName);
        mHolder.tvTime = root.findViewById(R.id.tvTime);

        return mHolder;
    }

    @Override
    public void bindDataToView(ViewHolder viewHolder, ReportResponse datas, int position) {
        // The id is prefixed with a Chinese "report number:" label, so an id of 15 appears right
        // after that label.
        viewHolder.tvReportNumber.setText("挂失编号:" + datas.getId());
        // Only a lossStatus of exactly "1" counts as an active report; any other value, including
        // null, shows the revoked label. The text colour is set in both branches, so the status
        // never keeps another row's colour.
        if ("1".equals(datas.getLossStatus())) {
            viewHolder.tvReportStatus.setText("挂失中");
            viewHolder.tvReportStatus.setTextColor(Color.parseColor("#ffaa05"));
        } else {
            viewHolder.tvReportStatus.setTextColor(Color.parseColor("#ff727272"));
            viewHolder.tvReportStatus.setText("已撤销");
        }
        viewHolder.tvCarName.setText(datas.getVehicleName());
        viewHolder.tvTime.setText(datas.getCreateTime());
    }

    class ViewHolder {

        TextView tvReportNumber;//挂失编号
        TextView tvReportStatus;//挂失状态
        TextView tvCarName;
        TextView tvTime;//挂失时间
    }
}
