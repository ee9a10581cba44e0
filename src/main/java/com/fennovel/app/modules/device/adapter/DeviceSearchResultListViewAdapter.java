/*
 * Renders each device in a search result as a row with icon, name, IMEI, state text, idle time and
 * location type, and wires five action buttons to detail, tracking, history, command and
 * more-options screens. The row's look is chosen in priority order: disabled or unactivated, then
 * expired, then the status code ("0" offline, "1" static, "2" running, anything else), with a
 * non-"0" speedType overriding the state text to online. The icon is either grayed by toGrayscale,
 * dimmed by getTransparentBitmap, or loaded normally from the URL built by getPngName. Every click
 * handler first rejects disabled devices and those with activationFlag "1" and expireFlag "0"; the
 * detail, tracking and history buttons then read a shared-preference flag at click time to pick a
 * web-map or native activity.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.device.CommandActivity;
import com.fennovel.app.modules.device.DevicePointActivity;
import com.fennovel.app.modules.device.DevicePointWebActivity;
import com.fennovel.app.modules.device.DeviceSingleActivity;
import com.fennovel.app.modules.device.DeviceSingleWebActivity;
import com.fennovel.app.modules.device.DeviceTrackActivity;
import com.fennovel.app.modules.device.DeviceTrackWebActivity;
import com.fennovel.app.modules.device.MoreOperationActivity;
import com.fennovel.app.utils.Constant;

import java.io.Serializable;

public class DeviceSearchResultListViewAdapter extends BaseViewHolderAdapter<Device,DeviceSearchResultListViewHolder> {
    /**
     * Field initializers run after super(...) returns, so this ImageHelper is built from mCtx as
     * the base class leaves it; the constructor's ImageHelper argument only goes to super, and
     * this class uses its own instance for getBitmap and loadImage.
     */
    private final ImageHelper mImageHelper = new ImageHelper(mCtx);
    /**
     * Not read at construction; each click handler refreshes it from preferences just before
     * choosing which activity to start.
     */
    private boolean mIsShowWebMap;
    private SharedPreferences mSharedPreferences;

    public DeviceSearchResultListViewAdapter(Context context, ImageHelper mImageHelper) {
        super(context, mImageHelper);
        // Private preference file "web_map_shared"; the handlers read its "is_show_web_map" key,
        // defaulting to false.
        mSharedPreferences = mCtx.getSharedPreferences("web_map_shared", Context.MODE_PRIVATE);
    }

    @Override
    public View createItemView(LayoutInflater mInflater, int position) {
        View view = mInflater.inflate(R.layout.device_searchlist_item, null);
        return view;
    }

    @Override
    public DeviceSearchResultListViewHolder createAndBindViewHolder(View view, int beginPosition) {
        DeviceSearchResultListViewHolder holder = new DeviceSearchResultListViewHolder();
        holder.ll_car = view.findViewById(R.id.ll_car);
        holder.icon = (ImageView) view
                .findViewById(R.id.device_list_item_car_img);
        holder.tv_name = (TextView) view
                .findViewById(R.id.device_list_item_car_name);
        holder.tv_time = (TextView) view
                .findViewById(R.id.device_list_item_car_time);
        holder.tv_account = (TextView) view.findViewById(R.id.device_searchlist_item_account);
        holder.tv_state = (TextView) view
                .findViewById(R.id.device_list_item_car_state);
        holder.tv_imei = (TextView) view
                .findViewById(R.id.device_list_item_car_imei);
        holder.tv_distance = (TextView) view
                .findViewById(R.id.device_list_item_car_distance);
        holder.tv_track = (TextView) view
                .findViewById(R.id.device_list_item_track);
        holder.tv_history = (TextView) view
                .findViewById(R.id.device_list_item_history);
        holder.tv_command = (TextView) view
                .findViewById(R.id.device_list_item_command);
        holder.tv_more = (TextView) view
                .findViewById(R.id.device_list_item_more);

        // The four button labels don't depend on the device, so they are set once per holder
        // rather than on every bind.
        holder.tv_track.setText(LanguageUtil.getInstance().getString("common_track"));
        holder.tv_history.setText(LanguageUtil.getInstance().getString("common_trace"));
        holder.tv_command.setText(LanguageUtil.getInstance().getString("common_commond"));
        holder.tv_more.setText(LanguageUtil.getInstance().getString("main_list_more"));
        return holder;
    }

    @Override
    public void bindDataToView(DeviceSearchResultListViewHolder holder, final Device pDevice,int position) {
        //车辆图标
        String time = pDevice.time;
        // Idle duration is only computed for a non-empty time; a null time makes equals throw.
        String idelDuration = time.equals("") ? "" : Functions.getIdelTiem(pDevice.time);
        String pngName = getPngName(pDevice);
        // May be null; the gray and dim branches then skip setImageBitmap, leaving whatever image
        // the reused row already had.
        Bitmap iconBitmap = mImageHelper.getBitmap(pngName);

        // Org name shows only when non-null and non-empty; INVISIBLE rather than GONE keeps the
        // row layout from shifting.
        if (pDevice.orgName != null && !pDevice.orgName.equals("")) {
            holder.tv_account.setVisibility(View.VISIBLE);
            holder.tv_account.setText(pDevice.orgName);
        } else {
            holder.tv_account.setVisibility(View.INVISIBLE);
        }

        // Stays empty unless a branch below sets it; the default status case sets it to null.
        String stateText = "";
        //设备停用  ||  未激活
        if (pDevice.shutDownStatus.equalsIgnoreCase("DISABLE") || pDevice.activationFlag.equals("0")) {
            //变灰过程
            Bitmap bitmap = toGrayscale(iconBitmap, 0);
            // toGrayscale returns null only for a null source, so this guard just skips the update
            // in that case.
            if (bitmap != null)
                holder.icon.setImageBitmap(bitmap);

            holder.tv_state.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
            // Disabled wins over unactivated for the text, e.g. shutDownStatus "disable" with
            // activationFlag "0" shows the stopped-use string.
            stateText = pDevice.shutDownStatus.equalsIgnoreCase("DISABLE") ? LanguageUtil.getInstance().getString("device_stop_used") : LanguageUtil.getInstance().getString("main_device_status_unactivated");
            // Time and distance are hidden for disabled or unactivated rows; later code only ever
            // hides them further, so they stay hidden.
            holder.tv_time.setVisibility(View.GONE);
            holder.tv_name.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
            holder.tv_imei.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
            holder.tv_distance.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
            holder.tv_distance.setVisibility(View.GONE);

        } else {
            //设备已过期
            if (pDevice.expireFlag.equals("0")) {
                // expireFlag "0" gets the same gray treatment as a disabled device, with the
                // expired text.
                Bitmap bitmap = toGrayscale(iconBitmap, 0);
                if (bitmap != null)
                    holder.icon.setImageBitmap(bitmap);

                holder.tv_state.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));

                stateText = LanguageUtil.getInstance().getString("device_expire");
                holder.tv_time.setVisibility(View.GONE);
                holder.tv_name.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
                holder.tv_imei.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
                holder.tv_distance.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
                holder.tv_distance.setVisibility(View.GONE);
            } else {
                // Re-shown here because a reused row may have hidden them for a different device.
                holder.tv_time.setVisibility(View.VISIBLE);
                holder.tv_distance.setVisibility(View.VISIBLE);
                /**
                 * status  0、离线，1、静止，2、运动
                 */
                switch (pDevice.status) {
                    // Offline: gray icon and gray text across state, time, name, IMEI and
                    // distance.
                    case "0":
                        //灰色图标
                        Bitmap bitmap = toGrayscale(iconBitmap, 0);
                        if (bitmap != null)
                            holder.icon.setImageBitmap(bitmap);

                        holder.tv_state.setTextColor(mCtx.getResources()
                                .getColor(R.color.common_color_bcbcbc));

                        stateText = LanguageUtil.getInstance().getString("main_device_status_offline");

                        holder.tv_time.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
                        holder.tv_name.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
                        holder.tv_imei.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
                        holder.tv_distance.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));

                        break;
                    // Static: icon dimmed with number 10, so each RGB channel is scaled by (10 +
                    // 64) / 128 = 0.578125 while alpha is unchanged; state and time turn the
                    // f10627 color.
                    case "1":
                        //调暗的图标
                        Bitmap transparentBitmap = getTransparentBitmap(iconBitmap,10);
                        if (transparentBitmap!=null)
                            holder.icon.setImageBitmap(transparentBitmap);

                        holder.tv_state.setTextColor(mCtx.getResources().getColor(R.color.common_color_f10627));

                        stateText = LanguageUtil.getInstance().getString("main_device_status_static");

                        holder.tv_time.setTextColor(mCtx.getResources().getColor(R.color.common_color_f10627));
                        holder.tv_name.setTextColor(mCtx.getResources()
                                .getColor(R.color.common_text_4));
                        holder.tv_imei.setTextColor(mCtx.getResources()
                                .getColor(R.color.common_color_5d5d5d));
                        holder.tv_distance.setTextColor(mCtx.getResources()
                                .getColor(R.color.common_color_9a9a9a));

                        break;
                    // Running: the full-color icon is loaded by URL, and the idle-time view is
                    // hidden because a moving device has no idle time; tv_time's color is not set
                    // in this case.
                    case "2":
                        //正常图标
                        mImageHelper.loadImage(pngName, holder.icon);
                        holder.tv_state.setTextColor(mCtx.getResources()
                                .getColor(R.color.common_color_4bde1c));

                        stateText = LanguageUtil.getInstance().getString("main_device_status_running");
                        holder.tv_time.setVisibility(View.GONE);
                        holder.tv_name.setTextColor(mCtx.getResources()
                                .getColor(R.color.common_text_4));
                        holder.tv_imei.setTextColor(mCtx.getResources()
                                .getColor(R.color.common_color_5d5d5d));
                        holder.tv_distance.setTextColor(mCtx.getResources()
                                .getColor(R.color.common_color_9a9a9a));

                        break;
                    // Any other status also loads the normal icon but leaves the time view's color
                    // and visibility from earlier, and sets no state text.
                    default:
                        //其它情况默认正常图标
                        mImageHelper.loadImage(pngName, holder.icon);
                        holder.tv_state.setTextColor(mCtx.getResources()
                                .getColor(R.color.common_color_bcbcbc));

                        holder.tv_name.setTextColor(mCtx.getResources()
                                .getColor(R.color.common_text_4));
                        holder.tv_imei.setTextColor(mCtx.getResources()
                                .getColor(R.color.common_color_5d5d5d));
                        holder.tv_distance.setTextColor(mCtx.getResources()
                                .getColor(R.color.common_color_9a9a9a));

                        stateText = null;
                        break;
                }

                //speedType 不为 0 并且设备不是离线状态的时候  显示在线状态
                if (!pDevice.speedType.equalsIgnoreCase("0") && !pDevice.status.equalsIgnoreCase("0")) {
                    // Applies to any non-offline status, the default case included; e.g. status
                    // "1" with speedType "2" shows the online string, and clearing idleDuration
                    // makes the time view hide below.
                    stateText = LanguageUtil.getInstance().getString("common_online");
                    idelDuration = "";
                }

            }
        }

        // An empty idle time hides the view; nothing here re-shows it, so visibility for non-empty
        // text relies on the earlier branch.
        holder.tv_time.setText(idelDuration);
        if (holder.tv_time.getText().equals(""))
            holder.tv_time.setVisibility(View.GONE);

        holder.tv_state.setText(stateText);

        // Prefers the owner-and-plate text and falls back to deviceName when that is null or
        // empty.
        holder.tv_name.setText(TextUtils.isEmpty(pDevice.carOwnerAndPlateNumber) ? pDevice.deviceName : pDevice.carOwnerAndPlateNumber);
        holder.tv_imei.setText("IMEI:" + pDevice.imei);

        String locateTypeStr = "";
        // A null posType throws from the string switch; unknown values leave locateTypeStr empty.
        switch (pDevice.posType) {
            case "GPS":
                locateTypeStr = LanguageUtil.getInstance().getString("main_device_list_locate_gps");
                break;
            case "WIFI":
                locateTypeStr = LanguageUtil.getInstance().getString("main_device_list_locate_wifi");
                break;
            case "BEACON":
                locateTypeStr = LanguageUtil.getInstance().getString("main_device_list_locate_bluetooth");
                break;
            case "LBS":
                locateTypeStr = LanguageUtil.getInstance().getString("main_device_list_locate_lbs");
                break;
            default:
                break;
        }

        // Unknown location types hide the distance line, but its text is still set below to the
        // prefix alone.
        if (locateTypeStr.isEmpty()) {
            holder.tv_distance.setVisibility(View.GONE);
        }

        holder.tv_distance.setText(LanguageUtil.getInstance().getString("trace_point_locate_type2") + locateTypeStr);

        // Listeners are reassigned on every bind so each captures the current row's device rather
        // than one from a reused row.
        holder.ll_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Same two gates in every handler: disabled first, then activated-but-expired;
                // either shows a toast and starts nothing.
                if (pDevice.shutDownStatus.equalsIgnoreCase("DISABLE")) {
                    ToastUtil.showToast(mCtx, LanguageUtil.getInstance().getString("device_stop_use_provider"));
                    return;
                }
                if (pDevice.activationFlag.equalsIgnoreCase("1") && pDevice.expireFlag.equalsIgnoreCase("0")) {
                    ToastUtil.showToast(mCtx, LanguageUtil.getInstance().getString("user_cant_use_device"));
                    return;
                }
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("device", pDevice);
                // The whole current list is passed along; the cast throws if the list type isn't
                // Serializable.
                mBundle.putSerializable("arraylist", (Serializable) getList());

                // Read at click time so a changed preference takes effect without rebinding the
                // list.
                mIsShowWebMap = mSharedPreferences.getBoolean("is_show_web_map", false);

                Intent intent;
                if (mIsShowWebMap) {
                    intent = new Intent(mCtx, DeviceSingleWebActivity.class);
                } else {
                    intent = new Intent(mCtx, DeviceSingleActivity.class);
                }
                intent.putExtras(mBundle);
                mCtx.startActivity(intent);
            }
        });

        holder.tv_track.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (pDevice.shutDownStatus.equalsIgnoreCase("DISABLE")) {
                    ToastUtil.showToast(mCtx, LanguageUtil.getInstance().getString("device_stop_use_provider"));
                    return;
                }
                if (pDevice.activationFlag.equalsIgnoreCase("1") && pDevice.expireFlag.equalsIgnoreCase("0")) {
                    ToastUtil.showToast(mCtx, LanguageUtil.getInstance().getString("user_cant_use_device"));
                    return;
                }

                Bundle mBundle = new Bundle();
                mBundle.putString("imei", pDevice.imei);
                mBundle.putString("devicename", pDevice.getVehicleName());
                mBundle.putString("speedType", pDevice.speedType);
                mBundle.putString("ActivationFlag", pDevice.activationFlag);
                mBundle.putString("ExpireFlag", pDevice.expireFlag);
                mBundle.putSerializable("arraylist", (Serializable) getList());
                // userid is only added when a user and its id are both present.
                if (GlobalData.getUser() != null && GlobalData.getUser().id != null)
                    mBundle.putSerializable("userid", GlobalData.getUser().id);

                mIsShowWebMap = mSharedPreferences.getBoolean("is_show_web_map", false);

                Intent intent;
                if (mIsShowWebMap) {
                    intent = new Intent(mCtx, DeviceTrackWebActivity.class);
                } else {
                    intent = new Intent(mCtx, DeviceTrackActivity.class);
                }
                intent.putExtras(mBundle);
                mCtx.startActivity(intent);
            }
        });

        holder.tv_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (pDevice.shutDownStatus.equalsIgnoreCase("DISABLE")) {
                    ToastUtil.showToast(mCtx, LanguageUtil.getInstance().getString("device_stop_use_provider"));
                    return;
                }
                if (pDevice.activationFlag.equalsIgnoreCase("1") && pDevice.expireFlag.equalsIgnoreCase("0")) {
                    ToastUtil.showToast(mCtx, LanguageUtil.getInstance().getString("user_cant_use_device"));
                    return;
                }

                // History passes icon, trip flag and OBD flag instead of the device list.
                Bundle mBundle = new Bundle();
                mBundle.putString("imei", pDevice.imei);
                mBundle.putString("icon", pDevice.icon);
                mBundle.putString("devicename", pDevice.getVehicleName());
                mBundle.putString("tripflag", pDevice.tripFlag);
                mBundle.putString("isobd", pDevice.isOBDflag);

                mIsShowWebMap = mSharedPreferences.getBoolean("is_show_web_map", false);

                Intent intent;
                if (mIsShowWebMap) {
                    intent = new Intent(mCtx, DevicePointWebActivity.class);
                } else {
                    intent = new Intent(mCtx, DevicePointActivity.class);
                }
                intent.putExtras(mBundle);
                mCtx.startActivity(intent);
            }
        });

        holder.tv_command.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The trial-account check runs before the device-state gates, so such accounts
                // always get the no-permission toast.
                if (Functions.isTasteAccount(mCtx)) {//通过账号判断是否是体验账号 //体验账号没有发送指令权限
                    ToastUtil.showToast(mCtx, LanguageUtil.getInstance().getString("protocol_test_account_no_right"));
                    return;
                }

                if (pDevice.shutDownStatus.equalsIgnoreCase("DISABLE")) {
                    ToastUtil.showToast(mCtx, LanguageUtil.getInstance().getString("device_stop_use_provider"));
                    return;
                }
                if (pDevice.activationFlag.equalsIgnoreCase("1") && pDevice.expireFlag.equalsIgnoreCase("0")) {
                    ToastUtil.showToast(mCtx, LanguageUtil.getInstance().getString("user_cant_use_device"));
                    return;
                }

                Intent mIntent = new Intent(mCtx, CommandActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("imei", pDevice.imei);
                mBundle.putString("icon", pDevice.icon);
                mIntent.putExtras(mBundle);
                mCtx.startActivity(mIntent);
            }
        });

        holder.tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (pDevice.shutDownStatus.equalsIgnoreCase("DISABLE")) {
                    ToastUtil.showToast(mCtx, LanguageUtil.getInstance().getString("device_stop_use_provider"));
                    return;
                }
                if (pDevice.activationFlag.equalsIgnoreCase("1") && pDevice.expireFlag.equalsIgnoreCase("0")) {
                    ToastUtil.showToast(mCtx, LanguageUtil.getInstance().getString("user_cant_use_device"));
                    return;
                }

                // Extras go straight onto the intent here, with the device and full list.
                Intent intent = new Intent(mCtx, MoreOperationActivity.class);
                intent.putExtra("device", pDevice);
                intent.putExtra("arraylist", (Serializable) getList());
                mCtx.startActivity(intent);
            }
        });
    }

    private String getPngName(Device device) {
        // Builds ICON_HOST + "list_<icon>" or "list_other" when icon is empty, then "_3.png" for
        // screens wider than 720 px or "_2.png" otherwise; e.g. icon "car" at width 1080 gives
        // ICON_HOST + "list_car_3.png".
        StringBuffer sb = new StringBuffer(Constant.ICON_HOST);
        sb.append(TextUtils.isEmpty(device.icon) ? "list_other" : "list_" + device.icon);

        if (GlobalData.mScreenWidth > 720) {
            sb.append("_3.png");
        } else {
            sb.append("_2.png");
        }

        return sb.toString();
    }

    /**
     * Draws the source onto a new ARGB_8888 bitmap of the same size through a saturation filter;
     * vars 0 removes all color, and this class only passes 0. A null source returns null.
     */
    public static Bitmap toGrayscale(Bitmap bmpOriginal, double vars) {
        if (bmpOriginal != null) {
            int width, height;
            height = bmpOriginal.getHeight();
            width = bmpOriginal.getWidth();
            Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmpGrayscale);
            Paint paint = new Paint();

            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation((float) vars);

            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
            paint.setColorFilter(f);
            c.drawBitmap(bmpOriginal, 0, 0, paint);
            return bmpGrayscale;
        } else {
            return bmpOriginal;
        }
    }

    /**
     * 按 (number + 64) / 128 缩放图片的RGB通道，透明度不变
     */
    private Bitmap getTransparentBitmap(Bitmap sourceImg, int number) {

        // A null source yields null so callers skip setting the image.
        if (sourceImg == null) {
            return null;
        }

        Bitmap bmap = Bitmap.createBitmap(sourceImg.getWidth(), sourceImg
                .getHeight(), Bitmap.Config.ARGB_8888);
        // Dividing by 128.0 keeps the fraction; with integer division a number of 10 would give 0
        // and a black icon.
        float m = (float) ((number + 64) / 128.0);
        // Diagonal matrix: R, G and B are each multiplied by m with zero offsets, and the alpha
        // row is identity so transparency is preserved.
        float[] mx = new float[] { m, 0, 0, 0, 0,//R
                0, m, 0, 0, 0,// G
                0, 0, m, 0, 0, //B
                0, 0, 0, 1, 0 };//alpha
        ColorMatrix cm=new ColorMatrix();
        cm.set(mx);
        Paint pon=new Paint();
        pon.setColorFilter(new ColorMatrixColorFilter(cm));
        Canvas canvas=new Canvas(bmap);
        canvas.drawBitmap(sourceImg,0,0,pon);
        return bmap;
    }


}
