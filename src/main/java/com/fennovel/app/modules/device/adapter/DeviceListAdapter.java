/*
 * Adapter that feeds an ExpandableListView: each group is a DevListOrganize entry, and the group's
 * children are the Device list stored in mMapChild under that entry's id. setGroupData and
 * setChildData replace the data, while addGroupData and addChildData append to it. For each
 * non-empty device list, getWebBitmap fetches icons on a worker thread and hands them to mBitmaps
 * on the UI thread; each Device keeps its index into that list in Device.bitmap. getChildView
 * styles each row from the device's disable, activation, expiry and status flags and attaches
 * click handlers. The handlers open native or web map screens, chosen by a shared-preference flag
 * that is read at click time.
 */
package com.fennovel.app.modules.device.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.DevListOrganize;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.modules.device.CommandActivity;
import com.fennovel.app.modules.device.DevicePointActivity;
import com.fennovel.app.modules.device.DevicePointWebActivity;
import com.fennovel.app.modules.device.DeviceSingleActivity;
import com.fennovel.app.modules.device.DeviceSingleWebActivity;
import com.fennovel.app.modules.device.DeviceTrackActivity;
import com.fennovel.app.modules.device.DeviceTrackWebActivity;
import com.fennovel.app.modules.device.MoreOperationActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.dockexpandablelistView.controller.IDockingController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * getDockingState at the end of the class implements IDockingController, so the docking list view
 * can ask how each row relates to its group.
 */
public class DeviceListAdapter extends BaseExpandableListAdapter implements IDockingController {


	/**
	 * Used in two ways: loadImage puts an icon straight into an ImageView on the UI thread, and
	 * getBitmap returns a Bitmap on the worker thread in getWebBitmap.
	 */
	private final ImageHelper mImageHelper;
	private Activity mActivity;

	/**
	 * The order of this list defines the group positions that every adapter callback receives.
	 */
	private List<DevListOrganize> mOrganizes = new ArrayList<>();
	/**
	 * Keyed by DevListOrganize.id. A group whose id has no entry here reports zero children.
	 */
	private Map<String,List<Device>> mMapChild = new HashMap<>();


	/**
	 * Opaque dark grey. It is applied to group names only when a group row is inflated.
	 */
	private static final int GROUP_COLOR_SELECT = Color.argb(255,48,48,48);

	/**
	 * Reassigned on every getChildView call. The click listeners capture pDevice and
	 * groupPosition, not this holder.
	 */
	private ChildHolder holder;

	protected boolean needGetWebData = true;

	/**
	 * Group id mapped to icons in the same order as that group's device list. A Device's bitmap
	 * field is its index into this list.
	 */
	protected Map<String,List<Bitmap>> mBitmaps;

	private ExpandableListView mListView;
	/**
	 * Overwritten from the preference on every click, so a stored value is never reused between
	 * clicks.
	 */
	private boolean mIsShowWebMap;
	private SharedPreferences mSharedPreferences;

	public DeviceListAdapter(Activity context,ExpandableListView listView) {
		mActivity = context;
		mImageHelper = new ImageHelper(mActivity);
		mBitmaps = new HashMap<>();
		mListView = listView;
		// Private preference file; the key read from it at click time is is_show_web_map, with a
		// default of false.
		mSharedPreferences = mActivity.getSharedPreferences("web_map_shared", mActivity.MODE_PRIVATE);
	}

	/**
	 * Copies the elements into the adapter's own list, so later changes to the caller's list are
	 * not seen. It does not call notifyDataSetChanged itself.
	 */
	public void setGroupData(List<DevListOrganize> organizes) { // 初始化第一组数据
		mOrganizes.clear();
		mOrganizes.addAll(organizes);
	}

	/**
	 * mMapChild must be filled before getWebBitmap runs, because the UI-thread step compares
	 * mMapChild.get(groupId) with the exact list instance it fetched for. Clearing mBitmaps first
	 * drops icons that belong to the previous lists.
	 */
	public void setChildData(Map<String,List<Device>> map) {
		mMapChild.clear();
		mMapChild.putAll(map);

		mBitmaps.clear();
		for (Map.Entry<String, List<Device>> item : map.entrySet()) {
			getWebBitmap(item.getKey(), item.getValue());
		}
	}

	/**
	 * Appends without clearing, so organizes passed in twice appear as duplicate groups.
	 */
	public void addGroupData(List<DevListOrganize> organizes) {
		mOrganizes.addAll(organizes);
	}

	/**
	 * putAll replaces the list for any id already present, and a fetch still running for the
	 * replaced list is then dropped by the identity check. mBitmaps is not cleared, so the old
	 * icon list for that id stays until the new fetch stores its result.
	 */
	public void addChildData(Map<String,List<Device>> map) {
		mMapChild.putAll(map);
		for (Map.Entry<String, List<Device>> item : map.entrySet()) {
			getWebBitmap(item.getKey(), item.getValue());
		}
	}

	/**
	 * Returns the live map rather than a copy, so callers that change it change what the adapter
	 * shows.
	 */
	public Map<String,List<Device>> getChildData() {
		return mMapChild;
	}

	@Override
	public int getGroupCount() {
		return mOrganizes.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int size = 0;
		// Returns 0 when the map is empty or has no entry for this group's id, rather than looking
		// up a missing key.
		if(mMapChild.size() > 0 && mMapChild.containsKey(mOrganizes.get(groupPosition).id)){
			size = mMapChild.get(mOrganizes.get(groupPosition).id).size();
		}
		return size;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return  mOrganizes.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Unlike getChildrenCount, this assumes the group's id has an entry in mMapChild.
		return mMapChild.get(mOrganizes.get(groupPosition).id).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Positions serve as ids, which matches hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		// A recycled group row brings its GroupHolder in the tag, so the findViewById lookups run
		// only once per inflated view.
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.misc_ui_devicegroup_bomb_parent_item, parent, false);
			holder.mGtoupAddImg = (ImageView) convertView
					.findViewById(R.id.iv_groupaddimg);
			holder.groupName = (TextView) convertView.findViewById(R.id.tv_groupname);
			holder.groupName.setTextColor(GROUP_COLOR_SELECT);
			holder.mTotal = (TextView) convertView.findViewById(R.id.tv_total);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);

			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}

		// The arrow drawable follows the expansion state on every bind, because recycled rows keep
		// their previous background.
		if (isExpanded) {
			holder.mGtoupAddImg
					.setBackgroundResource(R.drawable.selected_drop_down);
		} else {
			holder.mGtoupAddImg.setBackgroundResource(R.drawable.selected_up_down);
		}
		// Count shown in brackets. A null total with a non-empty deviceInfoList of 3 gives "3", a
		// null or "" total otherwise gives "0", and "12" stays "12". A total of "" with a
		// non-empty list still gives "0", because the first branch needs null.
		String total = mOrganizes.get(groupPosition).total;
		if(total == null && mOrganizes.get(groupPosition).deviceInfoList != null && mOrganizes.get(groupPosition).deviceInfoList.size() > 0){
			total = mOrganizes.get(groupPosition).deviceInfoList.size()+"";
		}else if(total == null || total.equalsIgnoreCase("")){
			total = "0";
		}

		// Only the group named 默认组 is shown with the localized default_group string; every other
		// group shows its name as stored.
		if("默认组".equals(mOrganizes.get(groupPosition).organizeName)){
			holder.groupName.setText(LanguageUtil.getInstance().getString("default_group"));
			holder.mTotal.setText("("+total +")");
		}else{
			holder.groupName.setText(mOrganizes.get(groupPosition).organizeName);
			holder.mTotal.setText("("+total +")");
		}
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		View view = null;
		String iconName = "";
		String currTime;
		String locateType = "";
		// When the group has no child list, convertView is returned unchanged, with no binding.
		if(mMapChild.size() > 0 && mMapChild.containsKey(mOrganizes.get(groupPosition).id)){
			holder = null;
			// A fresh row is inflated whenever there is no view to reuse or the view carries no
			// tag.
			if (convertView == null || convertView.getTag() == null) {
				view = LayoutInflater.from(mActivity).inflate(R.layout.device_list_item,
						parent, false);
				holder = new ChildHolder();
				holder.ll_car = view.findViewById(R.id.ll_car);
				holder.icon = (ImageView) view.findViewById(R.id.device_list_item_car_img);
				holder.tv_name = (TextView) view.findViewById(R.id.device_list_item_car_name);
				holder.tv_time = (TextView) view.findViewById(R.id.device_list_item_car_time);
				holder.tv_state = (TextView) view.findViewById(R.id.device_list_item_car_state);
				holder.tv_imei = (TextView) view.findViewById(R.id.device_list_item_car_imei);
				holder.tv_distance = (TextView) view.findViewById(R.id.device_list_item_car_distance);
				holder.tv_track = (TextView) view.findViewById(R.id.device_list_item_track);
				holder.tv_history = (TextView) view.findViewById(R.id.device_list_item_history);
				holder.tv_command = (TextView) view.findViewById(R.id.device_list_item_command);
				holder.tv_more = (TextView) view.findViewById(R.id.device_list_item_more);
				holder.tv_device_Num = (TextView) view.findViewById(R.id.device_num);

				// Action labels are localized once, when the row is inflated.
				holder.tv_track.setText(LanguageUtil.getInstance().getString("common_track"));
				holder.tv_history.setText(LanguageUtil.getInstance().getString("common_trace"));
				holder.tv_command.setText(LanguageUtil.getInstance().getString("common_commond"));
				holder.tv_more.setText(LanguageUtil.getInstance().getString("main_list_more"));
			} else {
				view = convertView;
				holder = (ChildHolder) convertView.getTag();
			}

			final Device pDevice = mMapChild.get(mOrganizes.get(groupPosition).id).get(childPosition);


			// TextUtils.isEmpty treats null and "" alike, so the plate line is hidden in both
			// cases.
			if(TextUtils.isEmpty(pDevice.carOwnerNameCarPlateNumber)){
				holder.tv_device_Num.setVisibility(View.GONE);
			}else{
				holder.tv_device_Num.setVisibility(View.VISIBLE);
				holder.tv_device_Num.setText(pDevice.carOwnerNameCarPlateNumber);
			}

			// Starts as the raw device time. It is cleared later for moving devices, and a
			// non-empty value is formatted by Functions.getIdelTiem after the branches below.
			currTime = pDevice.time;

			iconName = getPngName(pDevice);

			Bitmap bm = null;

			// Uses the cached icon only when this group has a list and pDevice.bitmap lies inside
			// it. For example, with 5 cached icons, index 5 falls through to the bundled
			// device_list_icon below.
			if(mBitmaps.size() > 0 && mBitmaps.get(mOrganizes.get(groupPosition).id) != null
					&& mBitmaps.get(mOrganizes.get(groupPosition).id).size() > pDevice.bitmap){
				bm = mBitmaps.get(mOrganizes.get(groupPosition).id).get(pDevice.bitmap);
			}

			if(bm == null){
				bm = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.device_list_icon);
			}

			String status = "";
			// Precedence is disabled or unactivated first, then expired, then the live status.
			// Both greyed branches hide time and location, and later steps never make them visible
			// again.
			if (pDevice.shutDownStatus.equalsIgnoreCase("DISABLE")||pDevice.activationFlag.equals("0")) {

				Bitmap newbm = toGrayscale(bm, 0);
				if (newbm != null) {
					holder.icon.setImageBitmap(newbm);
				}

				holder.tv_state.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
				// A disabled device gets the stop-used label even when it is also unactivated.
				status = pDevice.shutDownStatus.equalsIgnoreCase("DISABLE")?LanguageUtil.getInstance().getString("device_stop_used"):LanguageUtil.getInstance().getString("main_device_status_unactivated");
				holder.tv_device_Num.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
				holder.tv_time.setVisibility(View.GONE);

				holder.tv_name.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
				holder.tv_imei.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
				holder.tv_distance.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
				holder.tv_distance.setVisibility(View.GONE);
			} else {

				// Expired devices are greyed the same way as disabled ones, with the device_expire
				// label.
				if(pDevice.expireFlag.equals("0")){

					Bitmap newbm = toGrayscale(bm, 0);
					if (newbm != null) {
						holder.icon.setImageBitmap(newbm);
					}

					holder.tv_state.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
					status = LanguageUtil.getInstance().getString("device_expire");
					//已过期 不显示时间
					holder.tv_time.setVisibility(View.GONE);
					holder.tv_name.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
					holder.tv_device_Num.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
					holder.tv_imei.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
					holder.tv_distance.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
					holder.tv_distance.setVisibility(View.GONE);
				}else{
					// Time and location are made visible again here, because a recycled row may
					// have had them hidden by a greyed branch.
					holder.tv_time.setVisibility(View.VISIBLE);
					status = "";
					holder.tv_distance.setVisibility(View.VISIBLE);

					switch (pDevice.status) {

						// Moving devices load their icon by URL through ImageHelper instead of
						// using the cached bitmap, and they hide the time.
						case "2"://在线
							mImageHelper.loadImage(iconName, holder.icon);
							holder.tv_state.setTextColor(mActivity.getResources().getColor(R.color.common_color_4bde1c));
							status = LanguageUtil.getInstance().getString("main_device_status_running");

							holder.tv_time.setVisibility(View.GONE);

							holder.tv_name.setTextColor(mActivity.getResources().getColor(R.color.common_text_4));
							holder.tv_device_Num.setTextColor(mActivity.getResources().getColor(R.color.common_text_4));
							holder.tv_imei.setTextColor(mActivity.getResources().getColor(R.color.common_color_5d5d5d));
							holder.tv_distance.setTextColor(mActivity.getResources().getColor(R.color.common_color_9a9a9a));
							break;
						case "1"://静止
							// Darkens the icon by scaling RGB by (64 + 10) / 128 = 0.578125.
							Bitmap newb = getTransparentBitmap(bm,10);
							if (newb != null) {
								holder.icon.setImageBitmap(newb);
							}
							holder.tv_state.setTextColor(mActivity.getResources().getColor(R.color.common_color_f10627));
							status = LanguageUtil.getInstance().getString("main_device_status_static");
							holder.tv_time.setTextColor(mActivity.getResources().getColor(R.color.common_color_f10627));



							holder.tv_device_Num.setTextColor(mActivity.getResources().getColor(R.color.common_text_4));
							holder.tv_name.setTextColor(mActivity.getResources().getColor(R.color.common_text_4));
							holder.tv_imei.setTextColor(mActivity.getResources().getColor(R.color.common_color_5d5d5d));
							holder.tv_distance.setTextColor(mActivity.getResources().getColor(R.color.common_color_9a9a9a));

							break;
						case "0"://离线
							// Offline rows are desaturated completely and drawn in the light grey
							// colour.
							Bitmap newb1 = toGrayscale(bm,0);
							if (newb1 != null) {
								holder.icon.setImageBitmap(newb1);
							}

							holder.tv_state.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
							status = LanguageUtil.getInstance().getString("main_device_status_offline");
							holder.tv_time.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));

							holder.tv_name.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
							holder.tv_device_Num.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
							holder.tv_imei.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
							holder.tv_distance.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
							break;
						// Any other status code loads the icon by URL and sets a null label.
						default:
							mImageHelper.loadImage(iconName, holder.icon);
							holder.tv_state.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
							holder.tv_name.setTextColor(mActivity.getResources().getColor(R.color.common_text_4));
							holder.tv_device_Num.setTextColor(mActivity.getResources().getColor(R.color.common_text_4));
							holder.tv_imei.setTextColor(mActivity.getResources().getColor(R.color.common_color_5d5d5d));
							holder.tv_distance.setTextColor(mActivity.getResources().getColor(R.color.common_color_9a9a9a));
							status = null;
							break;
					}

					// A non-zero speedType on a device that is not offline overrides the label
					// with common_online and blanks the time. For example, status "1" with
					// speedType "1" shows online and no idle time.
					if(!pDevice.speedType.equalsIgnoreCase("0")&&!pDevice.status.equalsIgnoreCase("0")){
						status = LanguageUtil.getInstance().getString("common_online");
						currTime = "";
					}
				}

			}

			// Only a non-empty time is formatted. The value blanked above stays empty, and the
			// next check then hides the view.
			if (!currTime.equals("")) {
				currTime = Functions.getIdelTiem(pDevice.time);
			}
			holder.tv_time.setText(currTime);
			// This step can only hide the time; visibility was already set in the branches above.
			if(holder.tv_time.getText().equals("")){
				holder.tv_time.setVisibility(View.GONE);
			}
			holder.tv_state.setText(status);
			holder.tv_name.setText(pDevice.deviceName);
			// The IMEI is always shown with a fixed "IMEI:" prefix.
			holder.tv_imei.setText("IMEI:" + pDevice.imei);
			// Maps the position type to a localized label. Unknown types keep the initial "" just
			// as the explicit "" case does, so the location text is empty.
			switch (pDevice.posType) {
				case "LBS":
					locateType = LanguageUtil.getInstance().getString("main_device_list_locate_lbs");
					break;
				case "GPS":
					locateType = LanguageUtil.getInstance().getString("main_device_list_locate_gps");
					break;
				case "WIFI":
					locateType = LanguageUtil.getInstance().getString("main_device_list_locate_wifi");
					break;
				case "BEACON":
					locateType = LanguageUtil.getInstance().getString("main_device_list_locate_bluetooth");
					break;
                case "":
                    locateType = "";
                    break;
				default:
					break;
			}
			holder.tv_distance.setText(locateType);

			// Listeners are attached again on every bind and capture this bind's final pDevice and
			// groupPosition, so a recycled row acts on the device it currently shows.
			holder.ll_car.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Blocks disabled devices, and activated devices that have expired, with a
					// toast. Unactivated devices (activationFlag "0") pass these checks.
					if(pDevice.shutDownStatus.equalsIgnoreCase("DISABLE")){
						ToastUtil.showToast(mActivity, LanguageUtil.getInstance().getString("device_stop_use_provider"));
						return;
					}
					if(pDevice.activationFlag.equalsIgnoreCase("1") &&pDevice.expireFlag.equalsIgnoreCase("0")){
						ToastUtil.showToast(mActivity, LanguageUtil.getInstance().getString("user_cant_use_device"));
						return;
					}

					Bundle bundle = new Bundle();
					bundle.putSerializable("device", pDevice);
					// Passes the group's usable devices, filtered by getDeviceList, along with the
					// tapped device.
					bundle.putSerializable("arraylist",getDeviceList(mOrganizes.get(groupPosition).id));

					Intent intent ;
					// The preference is read at each tap, so a change to the map mode applies
					// without rebuilding the adapter.
					mIsShowWebMap = mSharedPreferences.getBoolean("is_show_web_map",false);
					if(mIsShowWebMap){
						intent = new Intent(mActivity,
								DeviceSingleWebActivity.class);
					}else{
						intent = new Intent(mActivity,
								DeviceSingleActivity.class);
					}
					
					intent.putExtras(bundle);
					mActivity.startActivity(intent);
				}
			});

			holder.tv_track.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(pDevice.shutDownStatus.equalsIgnoreCase("DISABLE")){
						ToastUtil.showToast(mActivity, LanguageUtil.getInstance().getString("device_stop_use_provider"));
						return;
					}
					if(pDevice.activationFlag.equalsIgnoreCase("1") &&pDevice.expireFlag.equalsIgnoreCase("0")){
						ToastUtil.showToast(mActivity, LanguageUtil.getInstance().getString("user_cant_use_device"));
						return;
					}

					Bundle bundle = new Bundle();
					bundle.putString("imei", pDevice.imei);
					bundle.putString("devicename", pDevice.getVehicleName());
					bundle.putString("speedType", pDevice.speedType);
					bundle.putString("ActivationFlag", pDevice.activationFlag);
					bundle.putString("ExpireFlag", pDevice.expireFlag);
					bundle.putSerializable("arraylist",getDeviceList(mOrganizes.get(groupPosition).id));
					// The user id is added only when a user and its id are both present.
					if(GlobalData.getUser()!=null&&GlobalData.getUser().id!=null){
						bundle.putSerializable("userid",GlobalData.getUser().id);
					}

					Intent intent;
					mIsShowWebMap = mSharedPreferences.getBoolean("is_show_web_map",false);
					if(mIsShowWebMap){
						intent = new Intent(mActivity,
								DeviceTrackWebActivity.class);
					}else{
						intent = new Intent(mActivity,
								DeviceTrackActivity.class);
					}

					intent.putExtras(bundle);
					mActivity.startActivity(intent);
				}
			});

			holder.tv_history.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(pDevice.shutDownStatus.equalsIgnoreCase("DISABLE")){
						ToastUtil.showToast(mActivity, LanguageUtil.getInstance().getString("device_stop_use_provider"));
						return;
					}
					if(pDevice.activationFlag.equalsIgnoreCase("1") &&pDevice.expireFlag.equalsIgnoreCase("0")){
						ToastUtil.showToast(mActivity, LanguageUtil.getInstance().getString("user_cant_use_device"));
						return;
					}
					// The history screen receives icon, trip and OBD flags but no device list.
					Bundle bundle = new Bundle();
					bundle.putString("imei", pDevice.imei);
					bundle.putString("icon", pDevice.icon);
					bundle.putString("devicename", pDevice.getVehicleName());
					bundle.putString("tripflag", pDevice.tripFlag);
					bundle.putString("isobd", pDevice.isOBDflag);

					Intent intent;
					mIsShowWebMap = mSharedPreferences.getBoolean("is_show_web_map",false);
					if(mIsShowWebMap){
						intent = new Intent(mActivity,
								DevicePointWebActivity.class);
					}else{
						intent = new Intent(mActivity,
								DevicePointActivity.class);
					}

					intent.putExtras(bundle);
					mActivity.startActivity(intent);
				}
			});

			holder.tv_command.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The command screen also refuses the account that Functions.isTasteAccount
					// detects, and it checks this before the device flags.
					if (Functions.isTasteAccount(mActivity)) {
						ToastUtil.showToast(mActivity, LanguageUtil.getInstance().getString("protocol_test_account_no_right"));
						return;
					}
					if(pDevice.shutDownStatus.equalsIgnoreCase("DISABLE")){
						ToastUtil.showToast(mActivity, LanguageUtil.getInstance().getString("device_stop_use_provider"));
						return;
					}
					if(pDevice.activationFlag.equalsIgnoreCase("1") &&pDevice.expireFlag.equalsIgnoreCase("0")){
						ToastUtil.showToast(mActivity, LanguageUtil.getInstance().getString("user_cant_use_device"));
						return;
					}
					Intent intent = new Intent(mActivity,
							CommandActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("imei", pDevice.imei);
					bundle.putString("icon", pDevice.icon);
					intent.putExtras(bundle);
					mActivity.startActivity(intent);

				}
			});

			holder.tv_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(pDevice.shutDownStatus.equalsIgnoreCase("DISABLE")){
						ToastUtil.showToast(mActivity, LanguageUtil.getInstance().getString("device_stop_use_provider"));
						return;
					}
					if(pDevice.activationFlag.equalsIgnoreCase("1") &&pDevice.expireFlag.equalsIgnoreCase("0")){
						ToastUtil.showToast(mActivity, LanguageUtil.getInstance().getString("user_cant_use_device"));
						return;
					}

					Intent intent = new Intent(mActivity,
							MoreOperationActivity.class);
					// Extras are put directly on the Intent here instead of through a Bundle.
					intent.putExtra("device", pDevice);
					intent.putExtra("arraylist",
							(Serializable) getDeviceList(mOrganizes.get(groupPosition).id));
					mActivity.startActivity(intent);
				}
			});

		} else {
			view = convertView;
		}

		return view;
	}

	/**
	 * Starts one thread per call and fetches the icons one after another, so bitmapList keeps the
	 * device order.
	 */
	private void getWebBitmap(final String groupId, final List<Device> devices){

		// An empty list starts no thread, and its rows fall back to the bundled icon.
		if(devices.size() <= 0){
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {

				final List<Bitmap> bitmapList = new ArrayList<>();

				for(int i = 0; i < devices.size();i++){

					// getPngName returns "" for a null device or icon, and that value is still
					// passed to getBitmap.
					String iconName = getPngName(devices.get(i));

					Bitmap bitmap = mImageHelper.getBitmap(iconName);

					bitmapList.add(bitmap);
				}
				// Handed to the UI thread, which alone reads and writes mBitmaps. A result for a
				// device list that is no longer current is dropped. No notifyDataSetChanged
				// follows, so loaded icons appear only on the next redraw.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Compares instances with !=, not equals: a list with the same content but
						// a different instance counts as stale.
						if(mMapChild.get(groupId) != devices){
							return;
						}
						// Limited by both sizes, so each device gets the index of its own bitmap
						// in bitmapList.
						for(int i = 0; i < devices.size() && i < bitmapList.size(); i++){
							devices.get(i).bitmap = i;
						}
						mBitmaps.put(groupId,bitmapList);
					}
				});
			}
		}).start();
	}


	/**
	 * Cached in the group row's tag so a recycled view skips its findViewById lookups.
	 */
	public class GroupHolder {
		ImageView mGtoupAddImg;
		TextView groupName;
		public TextView mTotal;
		public ProgressBar progressBar;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Builds the icon URL from Constant.ICON_HOST. Icon "car" at width 1080 gives ICON_HOST +
	 * "list_car_3.png". An empty icon at width 720 gives "list_other_2.png", since 720 is not
	 * above 720. A null device or icon gives "".
	 */
	private String getPngName(Device pDevice) {
		if(pDevice == null || pDevice.icon == null){
			return "";
		}
		StringBuffer stringBuffer = new StringBuffer(Constant.ICON_HOST).append(pDevice.icon.isEmpty() ? "list_other" : "list_"+pDevice.icon);
		if (GlobalData.mScreenWidth > 720) {
			stringBuffer.append("_3.png");
		} else {
			stringBuffer.append("_2.png");
		}

		return stringBuffer.toString();
	}


	/**
	 * 把彩色转换成黑白
	 * @param bmpOriginal 传入的Bitmap
	 * @param pixels 0代表是黑白
	 * @return
	 */
	public static Bitmap toGrayscale(Bitmap bmpOriginal,double pixels)
	{
		// Draws the source through a saturation matrix onto a new ARGB_8888 bitmap of the same
		// size, leaving the source unchanged. A value of 1 would keep the colours, and null input
		// returns null.
		if(bmpOriginal!=null){
			Paint paint = new Paint();
			int width = bmpOriginal.getWidth();
			int height = bmpOriginal.getHeight();
			Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmpGrayscale);
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation((float) pixels);
			ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
			paint.setColorFilter(f);
			c.drawBitmap(bmpOriginal, 0, 0, paint);
			return  bmpGrayscale;
		}else{
			return bmpOriginal;
		}
	}

	private Bitmap getTransparentBitmap(Bitmap sourceImg , int number) {
		if (sourceImg == null)
			return null;

		// A new bitmap is drawn into, so the cached source bitmap keeps its colours. The alpha row
		// of the matrix below passes alpha through unchanged.
		Bitmap bmpOriginal = Bitmap.createBitmap(sourceImg.getWidth(), sourceImg.getHeight(), Bitmap.Config.ARGB_8888);

		// scales the RGB channels by (64 + number) / 128, alpha unchanged
		float hue = 64 + (float) number;
		hue /= 128;
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.set(new float[]{hue, 0, 0, 0, 0,
				0, hue, 0, 0, 0,
				0, 0, hue, 0, 0,
				0, 0, 0, 1, 0});
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

		Canvas canvas = new Canvas(bmpOriginal);
		canvas.drawBitmap(sourceImg, 0, 0, paint);

		return bmpOriginal;

	}


	/**
	 * Mutates the shared Device objects in mMapChild: latLng and marker are set to null on every
	 * device in the group, including the ones it excludes. It keeps devices that are not disabled
	 * and are not both activated and expired, and an empty group gives an empty list.
	 */
	private Serializable getDeviceList(String organizeId){
		List<Device> deviceList = new ArrayList<>();
		if(mMapChild.get(organizeId).size() > 0){
			for (Device device: mMapChild.get(organizeId)) {
				device.latLng=null;
				device.marker=null;
				if(!device.shutDownStatus.equalsIgnoreCase("DISABLE")
						&&!(device.activationFlag.equalsIgnoreCase("1") &&device.expireFlag.equalsIgnoreCase("0"))){
					deviceList.add(device);
				}
			}
		}

		return (Serializable) deviceList;
	}

	/**
	 * Returns 1 for the header of a collapsed group (childPosition -1) and 2 for the last child.
	 * For example, with 4 children, childPosition 3 gives 2. An expanded group with no children
	 * also gives 2 for its header, since -1 equals 0 - 1; every other case gives 3.
	 */
	@Override
	public int getDockingState(int groupPosition, int childPosition) {
		int statue;
		if(childPosition == -1&&!mListView.isGroupExpanded(groupPosition)){
			statue = 1;
		}else if (childPosition == getChildrenCount(groupPosition)-1) {
			statue = 2;
		}else {
			statue = 3;
		}

		return statue;
	}
}
