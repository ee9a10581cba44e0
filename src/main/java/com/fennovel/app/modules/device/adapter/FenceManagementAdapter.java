/*
 * Binds each geofence bean to a list row that shows its name, radius, address and in/out alarm
 * type, with edit and delete icons. createItemView inflates the row, createAndBindViewHolder finds
 * its six views once, and bindDataToView fills them on every bind. When the bean has no usable
 * address but does have coordinates, a reverse lookup through Map.getAddress fills the row later
 * and stores the address in the bean. Edit opens FenceAddOrEditNewActivity for a result on the
 * host FenceManagerActivity, and delete asks for confirmation before sending DeleteGeozone through
 * the service proxy.
 */
package com.fennovel.app.modules.device.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.GEOBean;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.device.FenceAddOrEditNewActivity;
import com.fennovel.app.modules.device.FenceManagerActivity;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.views.AlertDialog;
import com.fennovel.map.Map;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.listener.OnGetAddressCallback;

import java.util.ArrayList;

/**
 * 地理围栏列表
 *
 */

public class FenceManagementAdapter extends BaseViewHolderAdapter<GEOBean, FenceManagementAdapter.ViewHolder> {
    /**
     * Proxy supplied by the host, used here only to send the delete request for a fence.
     */
    private ServiceProcessProxy mSProxy;

    /**
     * Caches the row's views so that rebinding a reused row does not search the layout again.
     */
    class ViewHolder {
        TextView tv_fence_name;
        TextView tv_fence_radius;
        TextView tv_fence_address;
        TextView tv_fence_inout;
        ImageView iv_fence_edit;
        ImageView iv_fence_del;
    }

    /**
     * mCtx must be a FenceManagerActivity at run time, because the click handlers cast it to that
     * type and to Activity; any other context throws ClassCastException on click.
     */
    public FenceManagementAdapter(Context ctx, ImageHelper imageHelper, ServiceProcessProxy proxy) {
        super(ctx, imageHelper);
        this.mCtx = ctx;
        this.mSProxy = proxy;
    }


    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        // The row is inflated with no parent, so the list's layout params are not applied to the
        // row root.
        return inflater.inflate(R.layout.item_lv_device_fence_manage, null);
    }

    @Override
    public FenceManagementAdapter.ViewHolder createAndBindViewHolder(View parent, int viewId) {
        FenceManagementAdapter.ViewHolder holder = new FenceManagementAdapter.ViewHolder();

        holder.iv_fence_del = parent.findViewById(R.id.iv_fence_del);
        holder.iv_fence_edit = parent.findViewById(R.id.iv_fence_edit);
        holder.tv_fence_name = parent.findViewById(R.id.tv_fence_name);
        holder.tv_fence_radius = parent.findViewById(R.id.tv_fence_radius);
        holder.tv_fence_address = parent.findViewById(R.id.tv_fence_address);
        holder.tv_fence_inout = parent.findViewById(R.id.tv_fence_inout);

        return holder;
    }

    @Override
    public void bindDataToView(final ViewHolder holder, GEOBean dataSet, int position) {
        final GEOBean geoBean = (GEOBean) dataSet;

        holder.tv_fence_name.setText(geoBean.geoname);
        // The int cast truncates the radius to whole meters, e.g. 150.8 shows as 150 followed by
        // the localized meter unit.
        holder.tv_fence_radius.setText("半径" + (int) geoBean.radius + mLanguageUtil.getString("fence_meter"));

        /*围栏地址 begin*/
        holder.tv_fence_address.setText("未获取到地址信息");//初始化，防止item复用
        // The bean is stored as the tag so the async callback can check by identity that this
        // reused row still shows the same fence before it writes the address.
        holder.tv_fence_address.setTag(geoBean);

        // A lookup runs only when the address is null, empty or the coordinate-error text, and
        // geom is non-empty.
        if ((geoBean.address == null || geoBean.address.isEmpty() || "经纬度参数错误".equals(geoBean.address)) && geoBean.geom != null && !geoBean.geom.equals("")) {
            // geom is read as two comma-separated numbers, and the second part becomes the first
            // MyLatLng argument, e.g. "113.9,22.5" gives MyLatLng(22.5, 113.9). Any other part
            // count skips the lookup and leaves the placeholder. A non-numeric part makes
            // Double.parseDouble throw NumberFormatException.
            String[] sArr = geoBean.geom.split(",");
            if (sArr.length == 2) {
                MyLatLng latLng = new MyLatLng(Double.parseDouble(sArr[1]), Double.parseDouble(sArr[0]));
                // When getNetworkState returns 0, no lookup is made and the placeholder stays
                // until a later bind.
                if (Functions.getNetworkState(mCtx) != 0) {
                    Map.getAddress(mCtx, latLng, new OnGetAddressCallback() {
                        @Override
                        public void onGetAddress(String address) {
                            // An empty result is ignored, so the bean keeps no address and the
                            // next bind tries the lookup again.
                            if (!address.isEmpty()) {
                                if (holder.tv_fence_address.getTag() == geoBean) {
                                    holder.tv_fence_address.setText(address);
                                }
                                // The address is cached on the bean even if the row now shows
                                // another fence, so a later bind shows it without a new lookup.
                                geoBean.address = address;
                            }
                        }
                    });
                }

            }

        } else {
            // This branch is also reached when geom is missing, and then an address holding the
            // coordinate-error text is shown as it is.
            if (geoBean.address != null && !"".equals(geoBean.address)) {
                holder.tv_fence_address.setText(geoBean.address);

            }

        }
        /*围栏地址 end*/

        /*围栏报警 begin*/
        String alertType = geoBean.alertType;
        // Matching is by substring: "in,out" gives the entry/leave label, "in" gives entry and
        // "out" gives leave. A non-empty value with neither substring gives empty text. A null or
        // empty value clears the view so a reused row keeps no old label.
        if (!TextUtils.isEmpty(alertType)) {
            String inOutAlarmType = "";
            if (alertType.contains("in") && alertType.contains("out")) {
                inOutAlarmType = "进入/离开报警";
            } else if (alertType.contains("in")) {
                inOutAlarmType = "进入报警";
            } else if (alertType.contains("out")) {
                inOutAlarmType = "离开报警";
            }
            holder.tv_fence_inout.setText(inOutAlarmType);
        } else {
            holder.tv_fence_inout.setText("");
        }
        /*围栏报警 end*/

        holder.iv_fence_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Launched from the host with request code 101, so the result comes back to
                // FenceManagerActivity's onActivityResult.
                Intent intent = new Intent(mCtx, FenceAddOrEditNewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("imei", "");
                intent.putStringArrayListExtra("imeis", getImeis(geoBean.imeis));
                bundle.putString("alertType", geoBean.alertType);
                bundle.putSerializable("geobean", geoBean);
                bundle.putBoolean("from_fence_edit", true);
                intent.putExtras(bundle);

                ((FenceManagerActivity) mCtx).startActivityForResult(intent, 101);
            }
        });


        holder.iv_fence_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires mCtx to be an Activity for the dialog.
                final AlertDialog alertDialog = new AlertDialog((Activity) mCtx);
                alertDialog.createDialog();
                alertDialog.setMsg(mLanguageUtil.getString("sure_to_delete_fence"));
                alertDialog.setButtonOkTextColor(mCtx.getResources().getColor(R.color.common_blue));
                alertDialog.setWarnIconVisibity(true);

                View.OnClickListener oklistener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // Only the fence id is sent. This adapter does not remove the row itself.
                        mSProxy.Method("DeleteGeozone", geoBean.geonId);
                    }
                };
                alertDialog.setOkOnClickListener(oklistener);
                alertDialog.show();
            }
        });
    }


    /**
     * Splits a comma-separated IMEI string into a list. null gives an empty list, "a,b" gives [a,
     * b], and a string without a comma, even "", gives a one-element list. Trailing empty parts
     * are dropped by split, so "a,b," gives [a, b].
     */
    private ArrayList<String> getImeis(String imeis) {
        ArrayList<String> arrayList = new ArrayList<String>();
        if (imeis == null) {
            return arrayList;
        }

        if (imeis.indexOf(",") != -1) {
            String[] mEmeis = imeis.split(",");
            for (int i = 0; i < mEmeis.length; i++) {
                arrayList.add(mEmeis[i]);
            }
        } else {
            arrayList.add(imeis);
        }
        return arrayList;
    }

}
