/*
 * Lists the user's vehicles in rows that show name, IMEI, model type, online state, a shared tag
 * and a use button. Rows are recycled through a ViewHolder stored as the view tag, so every
 * varying visual property is set in both branches of each check. Tapping use on a vehicle not in
 * use sends the Handler a message with what 0x42 and arg1 the position. Tapping the edit area
 * posts an EventBusModel flagged "flag_setting_request", with the position as data, on the default
 * EventBus. Both report only the row position, so receivers need the same list ordering to find
 * the vehicle.
 */
package com.fennovel.app.yunche.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MyCarsNewAdapter extends BaseAdapter {

    private List<Device> mDevices;
    private Context mContext;
    private Handler handler;
    protected LayoutInflater mInflater;
    //当前选中的车辆
    private int currentSelectedPostion=0;
    public MyCarsNewAdapter(List<Device> mDevices, Context mContext, Handler handler){
        this.handler=handler;
        this.mContext=mContext;
        this.mDevices=mDevices;
        mInflater= LayoutInflater.from(mContext);

    }
    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;

        if (convertView == null) {
            // Inflating with the parent and attachToRoot false keeps the row's layout parameters
            // without adding the row to the list itself.
            convertView = mInflater.inflate(R.layout.item_lv_my_car, parent, false);
            mHolder = new ViewHolder();


            mHolder.tv_vehicel_name=(TextView) convertView.findViewById(R.id.tv_vehicel_name);
            mHolder.tv_dev_imei=(TextView) convertView.findViewById(R.id.tv_dev_imei);
            mHolder.tv_dev_type=(TextView) convertView.findViewById(R.id.tv_dev_type);
            mHolder.tv_dev_online=(TextView) convertView.findViewById(R.id.tv_dev_online);
            mHolder.tv_dev_share=(TextView) convertView.findViewById(R.id.tv_dev_share);
            mHolder.ll_edit=(LinearLayout)convertView.findViewById(R.id.ll_edit);
            mHolder.tv_use=(TextView) convertView.findViewById(R.id.tv_use);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        Device custom_device=mDevices.get(position);

        mHolder.tv_dev_imei.setText(custom_device.imei);
        mHolder.tv_vehicel_name.setText(custom_device.getVehicleName());

        // A status of "0" means offline and gets the red outline, red text and offline string; any
        // other value shows online with the green outline and text.
        if (custom_device.status.equals("0")){

            mHolder.tv_dev_online.setBackground( mContext.getResources().getDrawable(R.drawable.common_red_stork_radius_10));
            mHolder.tv_dev_online.setTextColor(mContext.getResources().getColor(R.color.red) );
            mHolder.tv_dev_online.setText(mContext.getResources().getString(R.string.dev_offline));
        }else {

            mHolder.tv_dev_online.setText(mContext.getResources().getString(R.string.dev_online));
           Drawable drawable= mContext.getResources().getDrawable(R.drawable.common_green_stroke_radius_10);
            mHolder.tv_dev_online.setBackground(drawable );
            mHolder.tv_dev_online.setTextColor(mContext.getResources().getColor(R.color.green) );

        }

        // A usageState of 1 shows the in-use style and disables the view, which stops taps from
        // reaching a listener left on a recycled row. Any other value restores the enabled use
        // button.
        if (custom_device.usageState ==1){
            mHolder.tv_use.setBackground( mContext.getResources().getDrawable(R.drawable.common_blue_stroke_radius_10));
            mHolder.tv_use.setTextColor(mContext.getResources().getColor(R.color.common_blue) );
            mHolder.tv_use.setText(mContext.getResources().getString(R.string.is_using));
            mHolder.tv_use.setEnabled(false);
        }else {
            mHolder.tv_use.setBackground( mContext.getResources().getDrawable(R.drawable.common_blue_radius_10));
            mHolder.tv_use.setTextColor(mContext.getResources().getColor(R.color.c_white) );
            mHolder.tv_use.setText(mContext.getResources().getString(R.string.use_vehicle));
            mHolder.tv_use.setEnabled(true);

            // The listener checks isUsing on the list entry at tap time, so a device that became
            // flagged as using after binding sends no message.
            mHolder.tv_use.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mDevices.get(position).isUsing){
                        Message message = Message.obtain();
                        message.what = 0x42;
                        message.arg1 = position;
                        handler.sendMessage(message);
                    }

                }
            });
        }

        // The listener is reattached on every bind, so a recycled row reports its current position
        // rather than the one it was first built for.
        mHolder.ll_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBusModel eventBusModel = new EventBusModel();
                eventBusModel.flag = "flag_setting_request";
                eventBusModel.caller = "flag_setting_request";
                eventBusModel.data=position;
                EventBus.getDefault().post(eventBusModel);

            }
        });
        // Only a shareStatus of 1 shows the shared label. Otherwise the label is set to GONE so
        // recycled rows do not keep it.
        if (custom_device.shareStatus==1){
            mHolder.tv_dev_share.setVisibility(View.VISIBLE);
        }else {
            mHolder.tv_dev_share.setVisibility(View.GONE);
        }
        mHolder.tv_dev_type.setText(custom_device.mcType);
        return convertView;
    }
    /**
     * Holds the cached child views of one row, saved with setTag so findViewById runs only when
     * the row is first inflated.
     */
    class ViewHolder {
        TextView tv_vehicel_name;
        TextView tv_dev_imei;
        TextView tv_dev_type;
        TextView tv_dev_online;
        TextView tv_dev_share;
        TextView tv_use;
        LinearLayout ll_edit;
    }
}
