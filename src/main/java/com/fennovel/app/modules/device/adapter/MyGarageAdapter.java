/*
 * Lists devices in a ListView, one recycled row per Device, with name, image, online state, a
 * share label, and either an in-use marker or a button to switch use. Row actions go three ways.
 * The switch button sends a Handler message with what 66, the clicked position and the current
 * in-use position. Tapping the image posts an EventBus request with the position unless the device
 * is shared, and the more icon calls CallBack with the position, choosing the method by share
 * status. The list is held by reference and read on every call.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MyGarageAdapter extends BaseAdapter {

    /**
     * 是否为分享
     */
    private static final int IS_SHARE = 1;
    /**
     * Updated while views are bound, so it holds the last bound position whose device has usage
     * state 1. It is sent with switch requests only when no listed device has usage state 1.
     */
    int usingPosition = 0;
    private int currentSelectedPostion = 0;
    private Context mContext;
    protected LayoutInflater mInflater;

    private List<Device> mDevices;
    private CallBack callBack;
    private Handler handler;


    /**
     * Keeps the caller's list and handler by reference; the inflater comes from the given context.
     */
    public MyGarageAdapter(List<Device> mDevices, Context mContext, Handler handler,CallBack callBack) {
        this.handler = handler;
        this.mContext = mContext;
        this.mDevices = mDevices;
        this.callBack = callBack;
        mInflater = LayoutInflater.from(mContext);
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
        ViewHolder vh = null;
        // Rows are reused through the ViewHolder tag. Every visibility and listener is set again
        // on each call so a reused row doesn't keep another device's state, and the listeners
        // capture this call's position and device.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_lv_my_garage, parent, false);
            vh = new ViewHolder();
            vh.tv_vehicel_name = (TextView) convertView.findViewById(R.id.tv_veh_name);
            vh.tv_dev_status = (TextView) convertView.findViewById(R.id.tv_veh_status);
            vh.tv_empower = (TextView) convertView.findViewById(R.id.tv_empower);
            vh.tv_veh_using = (TextView) convertView.findViewById(R.id.tv_using);
            vh.tv_use_veh = (TextView) convertView.findViewById(R.id.tv_use_veh);
            vh.iv_veh_img = (ImageView) convertView.findViewById(R.id.iv_veh_img);
            vh.iv_more = (ImageView) convertView.findViewById(R.id.iv_more);

            vh.fl_usingLayout = (FrameLayout) convertView.findViewById(R.id.usingLayout);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final Device dev = mDevices.get(position);
        String imagurl = dev.vehicleImageUrl;
        String vhc = dev.vehicleType;

        new ImageHelper(mContext).loadImage(imagurl, vh.iv_veh_img);

        //设备名称
        vh.tv_vehicel_name.setText(""+dev.getVehicleName());

        //设备在线离线状态
        if (dev.status.equals("0")) {
            // Status "0" takes this offline branch; any other value, including an empty one, shows
            // online.
            Drawable drawableOffline = mContext.getResources().getDrawable(R.drawable.bg_mine_fragment_veh_offline);
            vh.tv_dev_status.setBackground(drawableOffline);
            vh.tv_dev_status.setText("离线");

        } else {
            Drawable drawableOnline = mContext.getResources().getDrawable(R.drawable.bg_mine_fragment_veh_online);
            vh.tv_dev_status.setBackground(drawableOnline);
            vh.tv_dev_status.setText("在线");
        }

        if (dev.usageState == 1)//车辆是否正在使用
        {
            usingPosition = position;
            vh.tv_veh_using.setVisibility(View.VISIBLE);
            vh.tv_use_veh.setVisibility(View.GONE);
            vh.fl_usingLayout.setVisibility(View.VISIBLE);
        } else {
            vh.fl_usingLayout.setVisibility(View.GONE);
            vh.tv_veh_using.setVisibility(View.GONE);
            vh.tv_use_veh.setVisibility(View.VISIBLE);
            vh.tv_use_veh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The request goes out only when isUsing is false, a field separate from
                    // usageState. arg2 comes from a scan of the whole list, since usingPosition
                    // depends on which rows happened to be bound. For example, clicking row 3
                    // while row 0 is in use sends arg1 3 and arg2 0.
                    if (!mDevices.get(position).isUsing) {
                        Message message = Message.obtain();
                        message.what = 66;
                        message.arg1 = position;
                        message.arg2 = findUsingPosition();
                        handler.sendMessage(message);
                    }
                }
            });
        }
        /**
         * 1 代表此设用被授权
         */
        if (dev.shareStatus == IS_SHARE) {
            vh.tv_empower.setVisibility(View.VISIBLE);
        } else {
            vh.tv_empower.setVisibility(View.GONE);
        }

        /*车辆设置界面跳转监听*/
        vh.iv_veh_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shared devices (shareStatus 1) only get a toast; others post a request whose
                // data is the row position for the subscriber to act on.
                if (dev.shareStatus == 1) {

                    ToastUtil.showToast(mContext, "被分享车辆无法操作");

                } else {

                    EventBusModel<Integer> requestItmEvent = new EventBusModel<Integer>();
                    requestItmEvent.flag = "flag_setting_request";
                    requestItmEvent.caller = "flag_setting_request";
                    requestItmEvent.data = position;
                    EventBus.getDefault().post(requestItmEvent);
                }
            }
        });

        /*更多设置触发父类回调*/
        vh.iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shared devices go to onShareVehManager, all others to onMyVehManager.
                if (dev.shareStatus == 1) {
                    callBack.onShareVehManager(position);
                } else {
                    callBack.onMyVehManager(position);
                }
            }
        });


        return convertView;
    }

    /**
     * Returns the first index with usage state 1; when there is none it falls back to
     * usingPosition, which starts at 0.
     */
    private int findUsingPosition() {
        for (int i = 0; i < mDevices.size(); i++) {
            if (mDevices.get(i).usageState == 1) {
                return i;
            }
        }
        return usingPosition;
    }

    /**
     * Implemented by the host to handle the more icon; both methods receive the row position.
     */
    public interface CallBack {
        void onShareVehManager(int position);

        void onMyVehManager(int position);
    }

    class ViewHolder {
        TextView tv_vehicel_name;
        TextView tv_dev_status;
        ImageView iv_more;
        ImageView iv_veh_img;
        TextView tv_empower;
        TextView tv_veh_using;
        TextView tv_use_veh;

        FrameLayout fl_usingLayout;

    }


}
