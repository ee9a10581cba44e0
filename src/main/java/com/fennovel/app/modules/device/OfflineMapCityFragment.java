/*
 * Shows offline map downloads for a base package, for the city the device is located in, and for a
 * searchable city list, all through one MKOfflineMap instance. onActivityCreated creates that
 * instance, fills the list from its city list, sets up the base-map row, and starts a
 * LocationClient whose callback looks up the current city. It also starts a one-second Handler
 * loop. Each tick rereads download progress for the base package and, once a city has been found,
 * for that city, then redraws the list. onDestroyView stops the loop, unregisters and stops the
 * location client, and destroys the offline map object.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.gyf.immersionbar.ImmersionBar;
import com.fennovel.app.R;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.adapter.OfflineMapCityAdapter;
import com.fennovel.app.utils.CalcUtils;
import com.fennovel.app.views.DownloadProgressButton;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class OfflineMapCityFragment extends BaseFragment implements MKOfflineMapListener {

  @ViewInject(R.id.tvBasePackageSize)
  TextView tvRecPackageSize;
  @ViewInject(R.id.tvBaseCommend)
  TextView tvRecommend;
  @ViewInject(R.id.et_search)
  EditText etSearch;
  @ViewInject(R.id.rvCity)
  RecyclerView rvCity;
  @ViewInject(R.id.download_btn)
  DownloadProgressButton btnLocalDownload;
  @ViewInject(R.id.tvPackageSize)
  TextView tvPackageSize;
  @ViewInject(R.id.tvLocalCityName)
  TextView tvLocalCityName;
  @ViewInject(R.id.btnBaseDownload)
  DownloadProgressButton btnBaseDownload;

  /**
   * The adapter is given this same list object, so every change is made with clear/addAll followed
   * by notifyDataSetChanged.
   */
  private ArrayList<MKOLSearchRecord> offlineCityList = new ArrayList<>();
  private MKOfflineMap mOffline;

  public LocationClient mLocationClient = null;
  public MyLocationListenner myListener = new MyLocationListenner();
  private OfflineMapCityAdapter offlineMapCityAdapter;
  /**
   * -1 means no located city yet; getLocalCityMap sets it, and the refresh loop and the local
   * download button both read it.
   */
  private int cityID = -1;

  private static final int REFRESH_CITY_LIST = 10001;
  /**
   * Delay between refresh ticks, in milliseconds.
   */
  private static final int REFRESH_CITY_LIST_TIME = 1000;
  /**
   * Each tick rearms itself after dropping any pending copy, so at most one refresh is queued;
   * the loop is stopped when the view is destroyed.
   */
  private Handler handler = new Handler()  {
    public void handleMessage(Message message) {
      super.handleMessage(message);
      if (message.what==REFRESH_CITY_LIST) {
        getNewCityMessage();
        handler.removeMessages(REFRESH_CITY_LIST);
        handler.sendEmptyMessageDelayed(REFRESH_CITY_LIST,REFRESH_CITY_LIST_TIME);
      }
    }
  };

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_offline_map_city_list, container, false);
  }

  public void updateView() {
  }

  @Override
  public  void initImmersionBar() {
    ImmersionBar.with(this).barColor(R.color.common_main_start).statusBarDarkFont(false).fitsSystemWindows(false).init();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    mOffline = new MKOfflineMap();
    // Registering this fragment as the listener is what routes offline map events to
    // onGetOfflineMapState.
    mOffline.init(this);
    offlineCityList.addAll(mOffline.getOfflineCityList());
    offlineMapCityAdapter = new OfflineMapCityAdapter(getContext(), offlineCityList, mOffline);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
    rvCity.setAdapter(offlineMapCityAdapter);
    rvCity.setLayoutManager(linearLayoutManager);
    etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only the search action is handled and consumed (true); other editor actions return false
        // so default handling continues.
        if (i == EditorInfo.IME_ACTION_SEARCH) {
          ArrayList<MKOLSearchRecord> mkolSearchRecords = mOffline.searchCity(etSearch.getText().toString());
          // A null or empty search result restores the full city list instead of showing an empty
          // list.
          if (mkolSearchRecords != null && mkolSearchRecords.size() > 0) {
            offlineCityList.clear();
            offlineCityList.addAll(mkolSearchRecords);
            offlineMapCityAdapter.notifyDataSetChanged();
          } else {
            offlineCityList.clear();
            offlineCityList.addAll(mOffline.getOfflineCityList());
            offlineMapCityAdapter.notifyDataSetChanged();
          }
          return true;
        } else {
          return false;
        }
      }
    });
    setBaseMap();
    //声明LocationClient类
    mLocationClient = new LocationClient(getContext());
    //注册监听函数
    mLocationClient.registerLocationListener(myListener);
    setLocationOption();
    mLocationClient.start();
    // The first tick runs at once, and later ticks follow every REFRESH_CITY_LIST_TIME ms.
    handler.sendEmptyMessage(REFRESH_CITY_LIST);
  }


  private void getNewCityMessage() {
      getBaseMap();
    // The local-city row is refreshed only after a location callback has found a matching city and
    // set cityID.
    if (cityID!=-1) {
      setLocalCityMap();
    }
      // Redraws every list row on each tick, so the rows are rebuilt once per second while the
      // view exists.
      offlineMapCityAdapter.notifyDataSetChanged();
  }

  /**设置基础地图的信息**/
  private void setBaseMap() {
    ArrayList<MKOLSearchRecord> mkolSearchRecords = mOffline.getOfflineCityList();
    if (mkolSearchRecords != null && mkolSearchRecords.size() > 0) {
      MKOLSearchRecord mkolSearchRecord = mkolSearchRecords.get(0);
      String cityName = mkolSearchRecord.cityName;
      long dataSize = mkolSearchRecord.dataSize;
      tvRecommend.setText(cityName);
      String size = CalcUtils.formatDataSize(dataSize);
      tvRecPackageSize.setText(size);
    }
      getBaseMap();
  }

  private void getBaseMap() {
    // Reads the update record for ID 1, the same ID the download button passes to start().
    MKOLUpdateElement updateInfo = mOffline.getUpdateInfo(1);
    if (updateInfo != null) {
      int status = updateInfo.status;
      int ratio = updateInfo.ratio;
      switch (status) {
        // Status 1 shows the progress: for example, ratio 42 fills the bar to 42 and sets the text
        // to "42%".
        case 1:
          btnBaseDownload.setState(1);
          btnBaseDownload.setProgress(ratio);
          btnBaseDownload.setCurrentText(ratio+"%");
          break;
        // Statuses 2, 4 and 10 set only a fixed label and attach no click listener here.
        case 2:
          btnBaseDownload.setState(0);
          btnBaseDownload.setCurrentText("等待中");
          break;
        case 4:
        case 10:
          btnBaseDownload.setState(0);
          btnBaseDownload.setCurrentText("已下载");
          break;
        default:
          btnBaseDownload.setState(0);
          btnBaseDownload.setCurrentText("下载");
          btnBaseDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              mOffline.start(1);
            }
          });
          break;
      }
    } else {
      btnBaseDownload.setState(0);
      btnBaseDownload.setCurrentText("下载");
      btnBaseDownload.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          mOffline.start(1);
        }
      });
    }
  }

  /**设置定位地图的信息**/
  private void getLocalCityMap(String city) {
    ArrayList<MKOLSearchRecord> mkolSearchRecords = mOffline.searchCity(city);
    if (mkolSearchRecords != null && mkolSearchRecords.size() > 0) {
      MKOLSearchRecord mkolSearchRecord = mkolSearchRecords.get(0);
      cityID = mkolSearchRecord.cityID;
      String cityName = mkolSearchRecord.cityName;
      long dataSize = mkolSearchRecord.dataSize;
      tvLocalCityName.setText(cityName+"（当前城市）");
      tvPackageSize.setText(CalcUtils.formatDataSize(dataSize));
      setLocalCityMap();
    }
  }

  /**
   * Mirrors getBaseMap for cityID; the click handlers read the cityID field when clicked, so a
   * later location result changes which city they download.
   */
  private void setLocalCityMap() {
    MKOLUpdateElement updateInfo = mOffline.getUpdateInfo(cityID);
    if (updateInfo != null) {
      int status = updateInfo.status;
      int ratio = updateInfo.ratio;
      switch (status) {
        case 1:
          btnLocalDownload.setState(1);
          btnLocalDownload.setProgress(ratio);
          btnLocalDownload.setCurrentText(ratio+"%");
          break;
        case 2:
          btnLocalDownload.setState(0);
          btnLocalDownload.setCurrentText("等待中");
          break;
        case 4:
        case 10:
          btnLocalDownload.setState(0);
          btnLocalDownload.setCurrentText("已下载");
          break;
        default:
          btnLocalDownload.setState(0);
          btnLocalDownload.setCurrentText("下载");
          btnLocalDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              mOffline.start(cityID);
            }
          });
          break;
      }
    } else {
      btnLocalDownload.setState(0);
      btnLocalDownload.setCurrentText("下载");
      btnLocalDownload.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          mOffline.start(cityID);
        }
      });
    }
  }

  @Override
  public void onGetOfflineMapState(int type, int state) {
    // Event types other than 6 and 2 are ignored.
    switch (type) {
      case 6:
        // 有新离线地图安装
        Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
        break;
      case 2: {
        // 网络错误
        showToast("百度地图网络出错~");
      }
      break;
    }
  }

  /**
   * Each location result runs the city lookup again using the city name it carries.
   */
  public class MyLocationListenner implements BDLocationListener {

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
      String city = bdLocation.getCity();
      getLocalCityMap(city);
    }
  }

  /**
   * Applies its options to mLocationClient, so it must run after the client is created and before
   * start().
   */
  private void setLocationOption() {
    LocationClientOption option = new LocationClientOption();
    option.setOpenGps(true);            //打开gps
    option.setServiceName("com.baidu.location.service_v2.9");
    option.setAddrType("all");          //返回的定位结果包含地址信息
    option.setPriority(2);  // 设置定位优先级
    option.setPriority(1);      // 设置定位优先级
    option.disableCache(true);        //禁止启用缓存定位
    mLocationClient.setLocOption(option);
  }


  @Override
  public void onDestroyView() {
    // The loop is stopped first, so no pending tick calls mOffline or the views after they are
    // torn down.
    handler.removeMessages(REFRESH_CITY_LIST);
    // The null checks cover the case where onActivityCreated never assigned these fields.
    if (mLocationClient != null) {
      mLocationClient.unRegisterLocationListener(myListener);
      mLocationClient.stop();
    }
    if (mOffline != null) {
      mOffline.destroy();
    }
    super.onDestroyView();
  }

  @Override
  public void initNavigationBar() {

  }
}
