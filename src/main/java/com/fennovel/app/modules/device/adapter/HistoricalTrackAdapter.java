/*
 * Fills trip segment rows with start time, driving duration, distance, average speed and start and
 * end addresses. BaseViewHolderAdapter drives it: createItemView inflates the row,
 * createAndBindViewHolder looks up its views, and bindDataToView fills them for each position. The
 * two addresses come from asynchronous Map.getAddress lookups on coordinates passed through
 * gpsConversion. Each address TextView's tag holds the segment, so late replies for a reused row
 * are dropped.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.SegmentPageList;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.utils.CalcUtils;
import com.fennovel.app.utils.TimeUtils;
import com.fennovel.map.Map;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.listener.OnGetAddressCallback;

public class HistoricalTrackAdapter extends BaseViewHolderAdapter<SegmentPageList, HistoricalTrackAdapter.ViewHolder> {

    public HistoricalTrackAdapter(Context ctx, ImageHelper helper) {
        super(ctx, helper);
    }

    @Override
    public View createItemView(LayoutInflater inflater, int type) {
        return inflater.inflate(R.layout.historical_track_item, null);
    }

    @Override
    public ViewHolder createAndBindViewHolder(View convertView, int pos) {
        ViewHolder holder = new ViewHolder();
        holder.tvTime = convertView.findViewById(R.id.tv_track_time);
        holder.tvStartLocation = convertView.findViewById(R.id.tv_start_location);
        holder.tvEndLocation = convertView.findViewById(R.id.tv_end_location);
        holder.tvUseTIme = convertView.findViewById(R.id.tv_use_time);
        holder.tvDriveDistance = convertView.findViewById(R.id.tv_driver_distance);
        holder.tvAverageSpeed = convertView.findViewById(R.id.tv_average_speed);
        return holder;
    }

    @Override
    public void bindDataToView(ViewHolder holder, SegmentPageList segmentPageList, int position) {
        // Run time is held in seconds and formatted by TimeUtils.secToTime; distance goes through
        // CalcUtils.metre2KiloMe and gets a km suffix, while average speed is shown as stored with
        // km/h appended.
        long timeSecond = segmentPageList.getRunTimeSecond();
        holder.tvTime.setText(segmentPageList.getStartTime());
        holder.tvUseTIme.setText(TimeUtils.secToTime(timeSecond));
        holder.tvDriveDistance.setText(CalcUtils.metre2KiloMe(segmentPageList.getDistance()) + "km");
        holder.tvAverageSpeed.setText(segmentPageList.getAvgSpeed() + "km/h");

        final MyLatLng startLocation = new MyLatLng(Double.valueOf(segmentPageList.getStartLat()),
                Double.valueOf(segmentPageList.getStartLng()));
        // The reply can arrive after the view has been reused for another row, so it only writes
        // if the row still shows this segment.
        holder.tvStartLocation.setTag(segmentPageList);
        // Clearing first keeps the previous segment's address from showing while this lookup is
        // pending.
        holder.tvStartLocation.setText("");
        Map.getAddress(mCtx, startLocation.gpsConversion(startLocation), new OnGetAddressCallback() {
            @Override
            public void onGetAddress(String address) {
                // The tag is compared by identity, so only the segment object bound last may
                // write; a null or empty address shows a fixed not-found message instead.
                if (holder.tvStartLocation.getTag() == segmentPageList)
                    holder.tvStartLocation.setText(TextUtils.isEmpty(address) ? "未获取到位置信息" : address);
            }
        });

        final MyLatLng endLocation = new MyLatLng(Double.valueOf(segmentPageList.getEndLat()),
                Double.valueOf(segmentPageList.getEndLng()));
        // The end address repeats the tag, clear and lookup steps on its own view, so each of the
        // two replies is checked independently.
        holder.tvEndLocation.setTag(segmentPageList);
        holder.tvEndLocation.setText("");
        Map.getAddress(mCtx, endLocation.gpsConversion(endLocation), new OnGetAddressCallback() {
            @Override
            public void onGetAddress(String address) {
                if (holder.tvEndLocation.getTag() == segmentPageList)
                    holder.tvEndLocation.setText(TextUtils.isEmpty(address) ? "未获取到位置信息" : address);
            }
        });
    }

    class ViewHolder {
        /**
         * 日期
         */
        TextView tvTime;
        /**
         * 车机位置
         */
        TextView tvStartLocation;
        /**
         * 熄火位置
         */
        TextView tvEndLocation;
        /**
         * 行车时长
         */
        TextView tvUseTIme;
        /**
         * 行驶距离
         */
        TextView tvDriveDistance;
        /**
         * 平均速度
         */
        TextView tvAverageSpeed;
    }
}
