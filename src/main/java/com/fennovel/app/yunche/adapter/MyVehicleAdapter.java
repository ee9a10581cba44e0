/*
 * Binds a list of Device records to vehicle rows showing image, name, IMEI, online or offline
 * badge, in-use state and share state. The adapter handles no actions itself and passes taps out
 * by three routes. "Use vehicle" sends a Message to the supplied Handler, "detail" posts an
 * EventBusModel on the default EventBus, and the permission button calls the CallBack. All three
 * identify the vehicle only by list position, so the receiver must read the same list this adapter
 * holds.
 */
package com.fennovel.app.yunche.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fennovel.app.R;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.views.CircleImageView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MyVehicleAdapter extends BaseAdapter {
   /**
    * shareStatus value that marks a vehicle shared to this user. Such rows get the return button
    * and cannot open the detail screen.
    */
   private static final int IS_SHARE = 1;
   private int currentSelectedPostion = 0;
   private Context mContext;
   private List<Device> mDevices;
   protected LayoutInflater mInflater;
   private Handler handler;
   private CallBack callBack;
   /**
    * Sent as arg2 of the use message. It stays 0 until a row with usageState 1 is bound or found
    * by the click scan.
    */
   int usingPosition = 0;

   public MyVehicleAdapter(List<Device> devices, Context ctx, Handler handler, CallBack callBack) {
      super();
      this.handler = handler;
      this.mContext = ctx;
      this.mDevices = devices;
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

   class ViewHolder {
      TextView tv_vehicel_name;
      TextView tv_dev_imei;

      FrameLayout usingLayout; //正在使用大布局

      TextView tv_dev_online;
      TextView tv_dev_offline;
      TextView tv_empower;
      TextView tv_use_veh;
      TextView tv_veh_permission;
      TextView tv_veh_detail;
      CircleImageView civ_veh_img;
   }

   @Override
   public View getView(final int position, View convertView, ViewGroup parent) {
      ViewHolder vh = null;

      // Views are looked up only for a freshly inflated row. The holder is stored as the tag so
      // recycled rows reuse those lookups.
      if (convertView == null) {
         convertView = mInflater.inflate(R.layout.item_lv_my_vehicle, parent, false);
         vh = new ViewHolder();
         vh.tv_vehicel_name = (TextView) convertView.findViewById(R.id.tv_vehicel_name);
         vh.tv_dev_imei = (TextView) convertView.findViewById(R.id.tv_dev_imei);
         vh.usingLayout = (FrameLayout) convertView.findViewById(R.id.usingLayout);
         vh.tv_dev_online = (TextView) convertView.findViewById(R.id.tv_dev_online);
         vh.tv_dev_offline = (TextView) convertView.findViewById(R.id.tv_dev_offline);
         vh.tv_empower = (TextView) convertView.findViewById(R.id.tv_empower);
         vh.tv_use_veh = (TextView) convertView.findViewById(R.id.tv_use_veh);
         vh.tv_veh_permission = (TextView) convertView.findViewById(R.id.tv_veh_permission);
         vh.tv_veh_detail = (TextView) convertView.findViewById(R.id.tv_veh_detail);
         vh.civ_veh_img = (CircleImageView) convertView.findViewById(R.id.civ_veh_img);
         convertView.setTag(vh);
      } else {
         vh = (ViewHolder) convertView.getTag();
      }

      final Device dev = mDevices.get(position);

      String url = dev.vehicleImageUrl;
      // Both branches call Glide so a recycled row never keeps the previous vehicle's picture.
      // With a URL, the default icon shows as a placeholder until the download completes.
      if (!TextUtils.isEmpty(url))
         Glide.with(mContext).load(url).asBitmap().placeholder(R.drawable.icon_my_vehicle_img).into(vh.civ_veh_img);
      else
         Glide.with(mContext).load(R.drawable.icon_my_vehicle_img).asBitmap().into(vh.civ_veh_img);

      vh.tv_dev_imei.setText(dev.imei + "");

      vh.tv_vehicel_name.setText(dev.getVehicleName() + "");

      //0离线
      if (dev.status.equals("0")) {
         vh.tv_dev_online.setVisibility(View.GONE);
         vh.tv_dev_offline.setVisibility(View.VISIBLE);
      } else {
         vh.tv_dev_online.setVisibility(View.VISIBLE);
         vh.tv_dev_offline.setVisibility(View.GONE);
      }

      // usingPosition is updated while rows are bound and recomputed over the whole list when
      // "use" is tapped, since the in-use row may not have been drawn yet.
      if (dev.usageState == 1) {  //正在使用
         usingPosition = position;
         vh.tv_use_veh.setTextColor(mContext.getResources().getColor(R.color.using_vehicle_grey));
         vh.tv_use_veh.setText(mContext.getResources().getString(R.string.is_using));
         // Disabling the button keeps a listener left over from a recycled row from firing for the
         // vehicle already in use.
         vh.tv_use_veh.setEnabled(false);
         vh.usingLayout.setVisibility(View.VISIBLE);
      } else {
         vh.usingLayout.setVisibility(View.GONE);
         vh.tv_use_veh.setTextColor(mContext.getResources().getColor(R.color.common_blue));
         vh.tv_use_veh.setText(mContext.getResources().getString(R.string.use_vehicle));
         vh.tv_use_veh.setEnabled(true);
         // The listener is set again on every bind because a recycled view would otherwise still
         // carry the previous row's captured position.
         vh.tv_use_veh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (!mDevices.get(position).isUsing) {
                  // Takes the first device with usageState 1. If none matches, usingPosition keeps
                  // its last value. Example: tapping row 3 while row 1 is in use sends arg1 3 and
                  // arg2 1.
                  for (int i = 0; i < mDevices.size(); i++) {
                     if (mDevices.get(i).usageState == 1) {
                        usingPosition = i;
                        break;
                     }
                  }
                  Message msg = Message.obtain();
                  msg.what = 0x42; //66
                  msg.arg1 = position;
                  msg.arg2 = usingPosition;
                  handler.sendMessage(msg);
               }
            }
         });
      }


      // A shared vehicle stops at a toast. Any other vehicle posts an event whose data is this
      // row's position, for a subscriber that reads the same list.
      vh.tv_veh_detail.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {

            if (dev.shareStatus == IS_SHARE) {
               ToastUtil.showToast(mContext, "被分享车辆无法操作");
               return;
            }
            EventBusModel<Integer> model = new EventBusModel<>();
            model.flag = "flag_setting_request";
            model.caller = "flag_setting_request";
            model.data = position;
            EventBus.getDefault().post(model);
         }
      });

      //分享状态
      if (dev.shareStatus == IS_SHARE) {  //被分享车辆
         // Each branch replaces the listener, so a recycled row switches correctly between
         // returning and empowering as its vehicle's share state differs.
         vh.tv_empower.setVisibility(View.VISIBLE);
         vh.tv_veh_permission.setText(mContext.getResources().getString(R.string.return_vehicle));
         vh.tv_veh_permission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               callBack.returnVehicle(position);
            }
         });
      } else {  //不是被分享车辆
         vh.tv_empower.setVisibility(View.GONE);
         vh.tv_veh_permission.setText(mContext.getResources().getString(R.string.empower_friend));
         vh.tv_veh_permission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               callBack.empowerVehicle(position);
            }
         });
      }

      return convertView;
   }


   /**
    * Implemented by the host to act on the permission button. The position indexes the list passed
    * to the constructor.
    */
   public interface CallBack{
      void empowerVehicle(int position); //授权车辆
      void returnVehicle(int position); //归还车辆
   }
}
