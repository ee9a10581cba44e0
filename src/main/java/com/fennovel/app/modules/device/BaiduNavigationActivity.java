/*
 * Shows an in-app navigation view toward a tracked device and lets the user hand the route to an
 * external map app. onCreate reads the device id, start coordinates and map-app list from the
 * intent, builds the view through Map, wraps it with a selector icon, and starts a one-minute
 * polling loop on mHandler. Each poll asks ServiceProcessProxy for the device location, and
 * onEventMainThread receives the reply through EventBus and reroutes only when the position has
 * changed. Picking a list entry simulates back presses on a worker thread, then posts message 11
 * so openOtherMap runs on the main thread.
 */
package com.fennovel.app.modules.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.NavigationUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.DeviceLocation;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.MapAppBean;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.views.SlideBottomPanel;
import com.fennovel.map.Map;
import com.fennovel.map.MyLatLng;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class BaiduNavigationActivity extends Activity implements  AdapterView.OnItemClickListener
{


	private Map mMap; //地图

	/**
	 * Message code for the polling loop, handled in mHandler and removed in onDestroy.
	 */
	private static final int GET_DEVICE_LOCATION = 102;


	private FrameLayout frameLayout;
	private  ArrayList<MapAppBean> mapAppBeenList;
	private MyLatLng vLatlng;
	protected ServiceProcessProxy mSProxy; //通信类
	private String mImei;
	/**
	 * Row last picked in onItemClick; message 11 reads it to find the chosen map app.
	 */
	private int mposition;
	private PopupWindow mPopupWindow;
	private NavigationUtil navigationUtil;

	/**
	 * Polling interval in milliseconds: 1 * 60 * 1000 = 60000, one minute between location
	 * requests.
	 */
	public static final int GET_DEVICE_LOCATION_DELAY = 1 * 60 * 1000;
	/**
	 * Cleared by the first reply that either reroutes or reports an empty record, so the
	 * empty-record toast appears at most once.
	 */
	private boolean isFirstRequest = true;
	/**
	 * Last destination given to Map; each polled position is compared with it so an unchanged
	 * position does not reroute.
	 */
	private MyLatLng mEndLatlng;
	private static final String TAG = "BaiduNavigationActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Map.activityList.add(this);
		EventBus.getDefault().register(this);

		mImei=getIntent().getExtras().getString("imei");
		Double lat=getIntent().getExtras().getDouble("lat");
		Double lng=getIntent().getExtras().getDouble("lng");
		vLatlng = new MyLatLng(lat, lng);

		// Starting from the intent position means the first poll reroutes only if the device has
		// moved since the screen opened.
		if (mEndLatlng == null) {
			mEndLatlng = vLatlng;
		}
		// Must be read before the popup and parent view are built, because the adapter and the
		// icon's visibility check both read this list.
		mapAppBeenList = (ArrayList<MapAppBean>) getIntent().getExtras().getSerializable("map_type_list");
		//地图导航
		mMap = new Map();
		// Built before getParentView, whose icon click handler shows it; getSelectWindow also
		// creates navigationUtil, which openOtherMap uses later.
		if (mPopupWindow == null) {
			mPopupWindow = getSelectWindow();
		}
		View baiduView = mMap.getNavigationView(this);

        if (baiduView != null) {
            setContentView(getParentView(baiduView));
        }
        // If getInstance throws, the stack trace is printed and creation continues with mSProxy
        // left null.
        try {
			mSProxy = ServiceProcessProxy.getInstance();
        }catch (Exception e) {
        	e.printStackTrace();
        }

		// The first request goes out one minute after creation, not at once; after that the
		// handler reschedules itself.
		mHandler.sendEmptyMessageDelayed(GET_DEVICE_LOCATION, GET_DEVICE_LOCATION_DELAY);

	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case GET_DEVICE_LOCATION:{
					getDeviceLocation();
					// Re-arms the timer after every request, giving a fixed one-minute loop until
					// onDestroy removes the pending message.
					sendEmptyMessageDelayed(GET_DEVICE_LOCATION, GET_DEVICE_LOCATION_DELAY);
				}
				break;
				// Posted by onItemClick after the simulated back presses; turns the picked row
				// into its drawable id, which openOtherMap switches on.
				case 11:
					int drawable = mapAppBeenList.get(mposition).drawable;
					openOtherMap(drawable);
					break;
			}
		}
	};


	/**
	 * Only sends the request; the reply reaches onEventMainThread, which matches it by flag and
	 * caller. Nothing is sent when GlobalData has no user or after onDestroy has set isDestroy.
	 */
	private void getDeviceLocation() {
		if (GlobalData.getUser() == null) {
			return;
		}
		if (!isDestroy) {
			LogUtil.e("lun","********************* 更新11111111线路 ***********************");
			mSProxy.Method("GetLocation", GlobalData.getUser().id, mImei, "","");
		}
	}

	/**
	 * Stacks the navigation view and a 20 dp selector icon at the top right; the icon is added
	 * only when at least one map app is listed.
	 */
	private FrameLayout getParentView(View view) {
			frameLayout = new FrameLayout(this);
			ImageView imageView = new ImageView(this);
			FrameLayout.LayoutParams content = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			int commonMargin = 5;
			// Pushes the icon below the status bar: a 75 px status bar gives 25 + 75 = 100 px.
			int margin = 25+SlideBottomPanel.getStatusBarHeight();

			content.setMargins(commonMargin, margin, 20, commonMargin);
			content.width = dip2px(20);
			content.height = dip2px(20);
			content.gravity = Gravity.RIGHT;
			imageView.setLayoutParams(content);
			imageView.setImageResource(R.drawable.select);
			frameLayout.addView(view);
			if (mapAppBeenList.size() > 0) {
				frameLayout.addView(imageView);
			}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Places the popup's right edge 8 px left of the icon's right edge: icon 60 px,
				// popup 385 px gives 60 - 385 - 8 = -333.
				int g = view.getWidth() - mPopupWindow.getWidth() - 8;
				mPopupWindow.showAsDropDown(view, g, 0);
			}
		});
		return frameLayout;
	}

	private PopupWindow getSelectWindow() {
		View view = getLayoutInflater().inflate(R.layout.map_select_window_layout, null);
		ListView listView = (ListView) view.findViewById(R.id.map_select_list);
		navigationUtil = new NavigationUtil(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		PopupWindow	 popupWindow = new PopupWindow(view, dip2px(140), WindowManager.LayoutParams.WRAP_CONTENT);
		// A background drawable together with setOutsideTouchable lets a touch outside the popup
		// dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setOutsideTouchable(true);
		return  popupWindow;
	}

	/**
	 * 接口数据获取
	 * @param model
	 */
	public void onEventMainThread(EventBusModel model) {

		// Acts only on GetLocation replies whose caller is getDeviceLocation here; other events on
		// the bus are ignored.
		if (model.flag.equals(C.message.getSuccessFlag("GetLocation"))) { //获取位置成功
			if (model.caller.equals("BaiduNavigationActivity.getDeviceLocation")) {
				PackageModel result = model.getData();
				// A nonzero code shows its error message and leaves the route unchanged.
				if (model.getCode() != 0) {
					Toast.makeText(this,RetCode.getCodeMsg(getApplication(),model.getCode()),Toast.LENGTH_SHORT).show();
				} else {
					if (!result.isNullRecord) {
						DeviceLocation info = (DeviceLocation) result.getData();
						if (info.lat == null || info.lng == null)
							return;
						vLatlng = new MyLatLng(info.latitudeAsDouble(), info.longitudeAsDouble());
						// Exact double comparison: a reply at the current destination returns
						// early, so Map is not reset each minute while the device stays still.
						if (mEndLatlng != null && mEndLatlng.latitude == vLatlng.latitude && mEndLatlng.longitude == vLatlng.longitude) {
							return;
						}
						mEndLatlng = vLatlng;
						LogUtil.e("lun","********************* 更新线路 ***********************");
						mMap.resetNavigation(mEndLatlng);
						isFirstRequest = false;
					} else if(isFirstRequest){
						Toast.makeText(this, LanguageUtil.getInstance().getString("common_not_result"), Toast.LENGTH_SHORT).show();
						isFirstRequest = false;
					}
				}
			}
		} else if (model.flag.equals(C.message.getFailureFlag("GetLocation"))) {//获取位置失败
			if (model.caller.equals("BaiduNavigationActivity.getDeviceLocation")) {

			}
		}
	}
	/**
	 * Set in onDestroy and checked by getDeviceLocation before it sends a request.
	 */
	private boolean isDestroy = false;
	/*----------	   生命周期   	 ------------*/

	@Override
	protected void onResume() {
		super.onResume();
		if (mMap != null) {
			mMap.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mMap != null) {
			mMap.onPause();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);
		isDestroy = true;
		if (mMap != null) {
			mMap.onDestroy();
		}
		Map.activityList.remove(this);
		// Stops the polling loop; without it the handler would keep re-posting every minute.
		mHandler.removeMessages(GET_DEVICE_LOCATION);
		if (mPopupWindow != null || mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mMap != null) {
			mMap.onStop();
		}
	}

	@Override
	public void onBackPressed() {
		if (mMap != null) {
			mMap.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (mMap != null) {
			mMap.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event)
	{
		if (mMap != null) {
			// super.onKeyDown runs first and its result is passed to Map, which returns the final
			// value.
			return mMap.onKeyDown(keycode, event, super.onKeyDown(keycode, event));
		}
		return super.onKeyDown(keycode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mMap != null) {
			mMap.onStart();
		}
	}
	/**
	 * Rounds to the nearest pixel: 140 dp at density 2.625 is 367.5, plus 0.5 truncates to 368.
	 */
	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}


	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return mapAppBeenList.size();
		}

		@Override
		public MapAppBean getItem(int i) {
			return mapAppBeenList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			view = getLayoutInflater().inflate(R.layout.map_select_info_layout, null);
			ImageView mapIcon = (ImageView) view.findViewById(R.id.map_icon);
			TextView mapName = (TextView) view.findViewById(R.id.title_map);
			View divider = view.findViewById(R.id.map_devider);
			MapAppBean bean = mapAppBeenList.get(i);
			mapIcon.setImageResource(bean.drawable);
			mapName.setText(bean.name);
			// The last row's divider is made transparent so no line shows below the final entry.
			if (i == mapAppBeenList.size() - 1) {
				divider.setBackgroundResource(R.color.common_transparent);
			}
			return view;
		}
	};

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		mposition = i;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 模拟两次返回键，关闭弹窗后再打开所选地图
				for (int j = 1; j < 3; j++) {
					// Only the second press waits 300 ms, giving the first one time to be handled.
					if (j == 2) {
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					Instrumentation inst = new Instrumentation();
					inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
					// Message 11 is posted only after the second press, so the chosen app opens
					// after both presses are delivered.
					if (j == 2) {
						mHandler.sendEmptyMessage(11);
					}
				}
			}
		}).start();
	}



	/**
	 * position holds a MapAppBean drawable resource id, not a row index; each case converts
	 * vLatlng as that app expects before calling navigationUtil.
	 */
	private void openOtherMap(int position) {
		switch (position) {
			case R.drawable.baidu_map_icon:
				if (vLatlng != null && vLatlng.mLatLng != null) {
					// Converted with gpsConversion; longitude is passed before latitude here.
					MyLatLng myLatLng = vLatlng.gpsConversion(vLatlng);
				navigationUtil.goToBaiduMapNavigation(myLatLng.mLatLng.longitude, myLatLng.mLatLng.latitude);
			}
			break;
			case R.drawable.gaode_map_icon:
				if (vLatlng != null && vLatlng.mLatLng != null) {
					// Passed unconverted, as strings, latitude first.
					navigationUtil.goToGaodeMapNavigation(vLatlng.mLatLng.latitude + "", vLatlng.mLatLng.longitude + "");
				}
				break;
			case R.drawable.tencent_map_icon:
				if (vLatlng != null && vLatlng.mLatLng != null) {
					// The phone position gets only convertBaiduToHX, while the device position
					// gets gpsConversion and then convertBaiduToHX.
					MyLatLng oManLatLng = vLatlng.convertBaiduToHX(GlobalData.getLatLng());
					MyLatLng myLatLng = vLatlng.convertBaiduToHX(vLatlng.gpsConversion(vLatlng));
					// Tencent needs a start point as well: the phone (GlobalData.getLatLng()) in GCJ-02.
					navigationUtil.goToTenXunMapNavigation(oManLatLng.mLatLng.latitude, oManLatLng.mLatLng.longitude, myLatLng.mLatLng.latitude, myLatLng.mLatLng.longitude);
				}
				break;

			case R.drawable.navigation_google_map_icon:
				navigationUtil.goToGoogleMapNavigation(vLatlng.mLatLng.latitude, vLatlng.mLatLng.longitude);
				break;
		}
	}
}
