/*
 * Shows vehicle types as rows with a name and an image, sized so that about two and a half rows
 * fill the screen height left after totalheight. Tapping a row's image opens ScanDevActivity. The
 * tap passes the type's value and the shouldGoLogin flag that was given to the constructor.
 */
package com.fennovel.app.yunche.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.VehicleTypeList;
import com.fennovel.app.modules.device.ScanDevActivity;

import java.util.List;

public class VehicelModelsChooseAdapter extends BaseAdapter {
    private List<VehicleTypeList> list;
    private Context context;
    private boolean shouldGoLogin;
    /**
     * Pixel height subtracted from the real screen height before dividing it among rows.
     */
    private int totalheight;

    public VehicelModelsChooseAdapter(List<VehicleTypeList> list, Context context, boolean shouldGoLogin, int totalheight) {
        this.list = list;
        this.context = context;
        this.shouldGoLogin = shouldGoLogin;
        this.totalheight = totalheight;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_vehiclemodels_type_choose, parent, false);
            vh = new ViewHolder();
            vh.ivVehicle = (ImageView) convertView.findViewById(R.id.iv_vehicle);
            vh.tvVehicleName = (TextView) convertView.findViewById(R.id.tv_vehicle);
            vh.llItem = (LinearLayout) convertView.findViewById(R.id.ll_item);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        VehicleTypeList vehicleTypeList = list.get(position);
        vh.tvVehicleName.setText(vehicleTypeList.getVehicleTypeName());
        // A new ImageHelper is created for each bind to load the type's image into the recycled
        // ImageView.
        ImageHelper imageHelper = new ImageHelper(context);
        imageHelper.loadImage(vehicleTypeList.getAddVehicleImageUrl(), vh.ivVehicle);
        // The context must be an Activity for this cast. getRealMetrics measures the full display,
        // including system bars.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int height = dm.heightPixels;

        ViewGroup.LayoutParams linearLayoutParams = vh.llItem.getLayoutParams();
        // For example, a 2340-pixel display with totalheight 340 gives (2340 - 340) / 2.5 = 800
        // pixels per row. The cast truncates any fraction.
        linearLayoutParams.height = (int) ((height - totalheight) / 2.5);


        Log.e("zwd", height + "ff" + totalheight + "ff" + linearLayoutParams.height);
        vh.llItem.setLayoutParams(linearLayoutParams);
        // The type value is read from the list at click time, using the position captured at bind.
        vh.ivVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String id = list.get(position).getVehicleTypeValue();

                turnToScanDevActivity(id);
            }
        });

        return convertView;
    }


    /**
     * The extra keys "vehicle_type" and "shouldGoLogin" must match the keys ScanDevActivity reads.
     */
    private void turnToScanDevActivity(String type) {
        Intent intent = new Intent(context, ScanDevActivity.class);
        intent.putExtra("vehicle_type", type);
        intent.putExtra("shouldGoLogin", shouldGoLogin);
        context.startActivity(intent);
    }

    class ViewHolder {
        ImageView ivVehicle;
        TextView tvVehicleName;
        LinearLayout llItem;
    }
}
