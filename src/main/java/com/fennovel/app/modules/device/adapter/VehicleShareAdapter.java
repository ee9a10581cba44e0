/*
 * Fills a ListView with the user's vehicles, showing name, IMEI, device type and how many people
 * each vehicle is shared with. getView reuses recycled rows through a tagged ViewHolder and
 * rebinds every field on each call. Taps on the share button or the share-detail link go back to
 * ShareClickCallBack with the row position. The adapter keeps the caller's list reference rather
 * than a copy.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.MyCarBean;

import java.util.ArrayList;
import java.util.List;

public class VehicleShareAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * This empty list is replaced by the constructor's argument.
     */
    private List<MyCarBean> myCarBeanList = new ArrayList<>();
    protected LayoutInflater mInflater;
    ShareClickCallBack shareClickCallBack;

    public VehicleShareAdapter(Context mContext, List<MyCarBean> list, ShareClickCallBack shareClickCallBack) {
        this.mContext = mContext;
        this.myCarBeanList = list;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.shareClickCallBack = shareClickCallBack;
    }

    @Override
    public int getCount() {
        return this.myCarBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return myCarBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they do not stay attached to a vehicle when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Only a fresh row inflates and looks up its views; a recycled row brings its holder back
        // from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_lv_vehicle_share, parent, false);
            holder = new ViewHolder();
            holder.tv_vehicel_name = convertView.findViewById(R.id.tv_vehicel_name);
            holder.tv_dev_imei = convertView.findViewById(R.id.tv_dev_imei);
            holder.tv_dev_type = convertView.findViewById(R.id.tv_dev_type);
            holder.tv_vehicel_share = convertView.findViewById(R.id.tv_vehicel_share);
            holder.tv_share_detail = convertView.findViewById(R.id.tv_share_detail);
            holder.tv_share_count = convertView.findViewById(R.id.tv_share_count);
            convertView.setTag(holder);
        } else {
            // 避免重复findView
            holder = (ViewHolder) convertView.getTag();
        }
        MyCarBean myCarBean = myCarBeanList.get(position);
        holder.tv_dev_imei.setText(myCarBean.getImei());
        holder.tv_vehicel_name.setText(myCarBean.getVehicleName());
        holder.tv_dev_imei.setText(myCarBean.getImei());
        holder.tv_dev_type.setText(myCarBean.getDeviceType());
        // A count of 0 hides the detail link and blanks the count text; otherwise, for example, 3
        // gives 已共享给3人 ("shared with 3 people") and the link is shown. Both branches set
        // visibility because a recycled row keeps the previous row's state.
        int shareCount = myCarBean.getShareQuantity();
        String tv_info = "";
        if (shareCount == 0) {
            holder.tv_share_detail.setVisibility(View.GONE);
        } else {
            tv_info = "已共享给" + shareCount + "人";
            holder.tv_share_detail.setVisibility(View.VISIBLE);
        }
        holder.tv_share_count.setText(tv_info);
        // Listeners are replaced on each call so a recycled row reports its current position to
        // the callback.
        holder.tv_vehicel_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareClickCallBack.share(position);
            }
        });
        holder.tv_share_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareClickCallBack.shareDetail(position);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView tv_vehicel_name;
        TextView tv_dev_imei;
        TextView tv_dev_type;
        TextView tv_share_detail;
        TextView tv_vehicel_share;
        TextView tv_share_count;
    }

    public interface ShareClickCallBack {
        void share(int pos);

        void shareDetail(int pos);
    }
}
