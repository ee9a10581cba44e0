/*
 * Binds each geofence bean to a list row with name, radius, address and edit, add-device and
 * delete buttons. It follows the same holder-then-bind order as the other fence adapter. The
 * address comes from the bean or from an async reverse lookup whose result is cached on the bean.
 * Polygon fences hide the radius and disable edit. Edit and add-device both start activities for a
 * result with code 101 on the host FenceManagerActivity, and delete confirms before calling
 * DeleteGeozone through the proxy.
 */
package com.fennovel.app.modules.device.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.GEOBean;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.device.FenceAddOrEditActivity;
import com.fennovel.app.modules.device.FenceManagerActivity;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.views.AlertDialog;
import com.fennovel.app.views.widget.ButtonTextView;
import com.fennovel.app.yunche.activity.SelectDeviceActivity;
import com.fennovel.map.Map;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.listener.OnGetAddressCallback;

import java.util.ArrayList;

public class FenceMangerAdapter extends BaseViewHolderAdapter<GEOBean, FenceMangerAdapter.ViewHolder> {
    /**
     * Proxy supplied by the host, used only to send the delete request for a fence.
     */
    private ServiceProcessProxy mSProxy;

    /**
     * mCtx must be a FenceManagerActivity at run time, because all click handlers cast it to that
     * type or to Activity, and any other context throws ClassCastException on click.
     */
    public FenceMangerAdapter(Context rsCtx, ImageHelper imageHelper, ServiceProcessProxy proxy) {
        super(rsCtx, imageHelper);
        this.mCtx = rsCtx;
        this.mSProxy = proxy;

    }


    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        return inflater.inflate(R.layout.device_fence_add_item, null);
    }


    @Override
    public FenceMangerAdapter.ViewHolder createAndBindViewHolder(View parent, int viewId) {
        FenceMangerAdapter.ViewHolder holder = new FenceMangerAdapter.ViewHolder();

        // fenceImei is the view that shows the fence address in bindDataToView.
        holder.fenceName = (TextView) parent.findViewById(R.id.device_add_list_item_family_name);
        holder.fenceRange = (TextView) parent.findViewById(R.id.device_add_list_item_family_time);
        holder.fenceImei = (TextView) parent.findViewById(R.id.device_add_list_item_family_imei);
        holder.fenceEdit = (ButtonTextView) parent.findViewById(R.id.device_add_list_item_edit);
        holder.fenceAdd = (ButtonTextView) parent.findViewById(R.id.device_add_list_item_add);
        holder.fenceDel = (ButtonTextView) parent.findViewById(R.id.device_add_list_item_del);

        // The button labels do not depend on the bean, so they are set once per holder rather than
        // on every bind.
        initWidgets(holder);

        return holder;
    }

    private void initWidgets(ViewHolder holder) {
        holder.fenceEdit.setText(mLanguageUtil.getString("common_edit_text"));
        holder.fenceAdd.setText(mLanguageUtil.getString("device_add"));
        holder.fenceDel.setText(mLanguageUtil.getString("common_delete_add"));
    }

    @Override
    public void bindDataToView(final ViewHolder holder, GEOBean dataSet, int position) {
        final GEOBean geoBean = (GEOBean) dataSet;

        holder.fenceName.setText(geoBean.geoname);
        // The int cast truncates the radius, e.g. 150.8 shows as the localized prefix, then 150,
        // then the meter unit.
        holder.fenceRange.setText(mLanguageUtil.getString("check_fence_radiu") + (int) geoBean.radius + mLanguageUtil.getString("fence_meter"));


        holder.fenceImei.setText("未获取到地址信息");
        // The bean is stored as the tag so the async callback writes only if this reused row still
        // shows the same fence, compared by identity.
        holder.fenceImei.setTag(geoBean);

        //没有地址或经纬度参数错误时，做反地址编码

        if ((geoBean.address == null || geoBean.address.isEmpty() || "经纬度参数错误".equals(geoBean.address)) && geoBean.geom != null && !geoBean.geom.equals("")) {
            // A lookup runs only when the address is null, empty or the coordinate-error text, and
            // geom is non-empty. geom is read as two comma-separated numbers, and the second part
            // becomes the first MyLatLng argument, e.g. "113.9,22.5" gives MyLatLng(22.5, 113.9).
            // Any other part count leaves the placeholder, and a non-numeric part makes
            // Double.parseDouble throw NumberFormatException.
            String[] sArr = geoBean.geom.split(",");
            if (sArr.length == 2) {
                MyLatLng latLng = new MyLatLng(Double.parseDouble(sArr[1]), Double.parseDouble(sArr[0]));
                // When getNetworkState returns 0, no lookup is made and the placeholder text
                // stays.
                if (Functions.getNetworkState(mCtx) != 0) {
                    Map.getAddress(mCtx, latLng, new OnGetAddressCallback() {
                        @Override
                        public void onGetAddress(String address) {
                            // An empty result is ignored, so the next bind tries the lookup again.
                            if (!address.isEmpty()) {
                                if (holder.fenceImei.getTag() == geoBean) {
                                    holder.fenceImei.setText(address);
                                }
                                // The address is cached on the bean even if the row was reused, so
                                // a later bind shows it directly.
                                geoBean.address = address;
                            }
                        }
                    });
                }

            }

        } else {
            // This branch is also reached when geom is missing, and then the coordinate-error
            // text, if stored, is shown as it is.
            if (geoBean.address != null && !"".equals(geoBean.address)) {
                holder.fenceImei.setText(geoBean.address);
            }

        }

        // Polygon fences have no single radius, so the radius line is hidden. It is made
        // visible again for circle fences in this method.
        if ("polygon".equalsIgnoreCase(geoBean.type)) {
            holder.fenceRange.setVisibility(View.GONE);
        } else {
            holder.fenceRange.setVisibility(View.VISIBLE);
        }

        // The enabled state is set in both branches because holders are reused. A null type counts
        // as not polygon, so edit stays enabled. The click listener is attached either way.
        if ("polygon".equalsIgnoreCase(geoBean.type)) {
            holder.fenceEdit.setEnabled(false);// 禁用修改按钮
        } else {
            holder.fenceEdit.setEnabled(true);
        }
        holder.fenceEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This opens FenceAddOrEditActivity and, unlike the other fence adapter, sets no
                // from_fence_edit flag.
                Intent intent = new Intent(mCtx, FenceAddOrEditActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("imei", "");
                intent.putStringArrayListExtra("imeis", getImeis(geoBean.imeis));
                bundle.putString("alertType", geoBean.alertType);
                bundle.putSerializable("geobean", geoBean);
                intent.putExtras(bundle);

                ((FenceManagerActivity) mCtx).startActivityForResult(intent, 101);
            }
        });


        holder.fenceAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The device picker gets the bean, the IMEIs both as a list and as the raw string,
                // and shouldEdit=true. Its result returns with the same request code 101 as edit.
                Intent intent = new Intent(mCtx, SelectDeviceActivity.class);
                intent.putExtra("geobean", geoBean);
                intent.putStringArrayListExtra("imeis", getImeis(geoBean.imeis));
                intent.putExtra("imeisForAddDevice", geoBean.imeis);
                intent.putExtra("shouldEdit", true);

                ((FenceManagerActivity) mCtx).startActivityForResult(intent, 101);
            }
        });

        holder.fenceDel.setOnClickListener(new View.OnClickListener() {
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
     * are dropped, so "a,b," gives [a, b].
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

    /**
     * Caches the six row views so a reused row is rebound without new findViewById calls.
     */
    class ViewHolder {
        TextView fenceName;
        TextView fenceRange;
        TextView fenceImei;
        ButtonTextView fenceEdit;
        ButtonTextView fenceAdd;
        ButtonTextView fenceDel;
    }
}
