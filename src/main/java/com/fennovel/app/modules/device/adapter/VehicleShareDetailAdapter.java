/*
 * Fills a ListView with vehicle share grants, one row per grant, showing vehicle name, IMEI,
 * device type and the phone number the vehicle is authorised to. Rows are recycled through a
 * ViewHolder stored as the view tag. Tapping the unshare button hands the row position to
 * ShareClickCallBack, leaving the action to the caller.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.ShareVehDetailBean;

import java.util.ArrayList;
import java.util.List;

public class VehicleShareDetailAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Holds ShareVehDetailBean grants despite its name; the initial empty list is replaced by the
     * constructor argument.
     */
    private List<ShareVehDetailBean> myCarBeanList = new ArrayList<>();
    protected LayoutInflater mInflater;
    ShareClickCallBack shareClickCallBack;

    public VehicleShareDetailAdapter(Context mContext, List<ShareVehDetailBean> list, ShareClickCallBack shareClickCallBack) {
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
        // Row positions double as ids, so an id follows the position rather than the grant.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Only a fresh row inflates and looks up its views; a recycled row reuses the holder kept
        // in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_lv_vehicle_share_detail, parent, false);
            holder = new ViewHolder();
            holder.tv_vehicel_name = convertView.findViewById(R.id.tv_vehicel_name);
            holder.tv_dev_imei = convertView.findViewById(R.id.tv_dev_imei);
            holder.tv_dev_type = convertView.findViewById(R.id.tv_dev_type);
            holder.tv_vehicel_unshare = convertView.findViewById(R.id.tv_vehicel_unshare);
            holder.tv_share_detail = convertView.findViewById(R.id.tv_share_detail);
            holder.tv_share_count = convertView.findViewById(R.id.tv_share_count);
            convertView.setTag(holder);
        } else {
            // 避免重复findView
            holder = (ViewHolder) convertView.getTag();
        }
        ShareVehDetailBean myCarBean = myCarBeanList.get(position);
        holder.tv_dev_imei.setText(myCarBean.getImei());
        holder.tv_vehicel_name.setText(myCarBean.getVehicleName());
        holder.tv_dev_imei.setText(myCarBean.getImei());
        holder.tv_dev_type.setText(myCarBean.getDeviceType());
        // The text reads 已授权给 ("authorised to") followed by the grant's phone value, and it is
        // rebuilt on every call so recycled rows never keep another grant's number.
        String tv_info = "已授权给" + myCarBean.getPhone();
        holder.tv_share_count.setText(tv_info);
        // Rebound on each call so a recycled row reports its current position; only the unshare
        // button gets a listener in this adapter.
        holder.tv_vehicel_unshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareClickCallBack.unshare(position);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView tv_vehicel_name;
        TextView tv_dev_imei;
        TextView tv_dev_type;
        TextView tv_share_detail;
        TextView tv_vehicel_unshare;
        TextView tv_share_count;
    }

    /**
     * Caller-supplied handler that receives the position of the row whose unshare button was
     * tapped.
     */
    public interface ShareClickCallBack {
        void unshare(int pos);
    }
}
