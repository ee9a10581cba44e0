/*
 * Lists the user's vehicles, marks the one in use, and offers a button on the others to switch to
 * that vehicle. The switch itself does not happen here. The button posts a message to the Handler
 * given at construction, with what set to 0x42 and arg1 set to the row position, and whatever
 * handles that message must map the position back onto the same device list.
 */
package com.fennovel.app.yunche.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.Device;

import java.util.List;

public class MyCarsAdapter extends BaseAdapter {
    private List<Device> mDevices;
    private Context mContext;
    private Handler handler;
    //当前选中的车辆
    private int currentSelectedPostion=0;
    public MyCarsAdapter(List<Device> mDevices, Context mContext, Handler handler){
        this.mDevices=mDevices;
        this.mContext=mContext;
        this.handler=handler;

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
        // Every call inflates a new row, so convertView is never reused.
        convertView= LayoutInflater.from(mContext).inflate(R.layout.item_my_cars,null);
        Button btvUesCar=(Button) convertView.findViewById(R.id.btvCurrentCarUse);
        TextView tvImei=(TextView) convertView.findViewById(R.id.tvImei);
        TextView tvVehicleName=(TextView) convertView.findViewById(R.id.tvName);
        TextView tvCurrentCarUsing=(TextView) convertView.findViewById(R.id.tvCurrentCarUsing);
        View viewLeft=convertView.findViewById(R.id.viewLeft);
        tvImei.setText(mDevices.get(position).imei);
        tvVehicleName.setText(mDevices.get(position).vehicleName);
        // A usageState of 1 marks the vehicle in use: the left view gets the selected background,
        // the in-use label shows and the button is hidden. Any other value shows the normal
        // background and the button.
        if(1==mDevices.get(position).usageState){
            viewLeft.setBackgroundResource(R.drawable.background_item_my_cars_selected);
            tvCurrentCarUsing.setVisibility(View.VISIBLE);
            btvUesCar.setVisibility(View.GONE);
        }else{
            viewLeft.setBackgroundResource(R.drawable.background_item_my_cars_normal);
            tvCurrentCarUsing.setVisibility(View.GONE);
            btvUesCar.setVisibility(View.VISIBLE);
        }
        // The listener is attached even when the button is hidden. It captures the final position,
        // so a tap reports the row it was bound for.
        btvUesCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message.obtain() takes a message from the system pool rather than allocating a
                // new one.
                Message message = Message.obtain();
                message.what = 0x42;
                message.arg1 = position;
                handler.sendMessage(message);
            }
        });

        return convertView;
    }
}
