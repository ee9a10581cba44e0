/*
 * Shows the Baidu offline-map city catalog and lets the user queue city downloads, with one row
 * for the record with ID 1 and one for the city found by device location. After the activity is
 * created, the fragment posts a message that builds the expandable city list, fills the
 * first-record row and starts the location client. It then starts a handler loop that re-reads
 * download status every second. Search text replaces the list with matching records, clicks on
 * list rows start downloads subject to a cap of 25 active downloads, and location callbacks set
 * the city ID used by the local row. onDestroy cancels the loop and releases the map and location
 * clients.
 */
package com.fennovel.app.modules.device;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.gyf.immersionbar.ImmersionBar;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.adapter.CityExpandableAdapter;
import com.fennovel.app.modules.device.adapter.OfflineMapCityAdapter;
import com.fennovel.app.utils.CalcUtils;
import com.fennovel.app.views.DownloadProgressButton;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class OfflineMapCityListFragment extends BaseFragment implements MKOfflineMapListener {

    /**
     * Message code for the periodic status refresh; its own handler case re-posts it every
     * REFRESH_CITY_LIST_TIME milliseconds.
     */
    private final static int REFRESH_CITY_LIST = 10001;
    private final static int REFRESH_CITY_LIST_TIME = 1000;

    /**
     * 离线地图管理类
     */
    private MKOfflineMap mOffline;

    /**
     * The shared MKOfflineMap instance used by every lookup and download here; it is created in
     * onActivityCreated and destroyed in onDestroy.
     */
    private OfflineMapCityAdapter offlineMapCityAdapter;
    /**
     * 支持离线地图的城市列表
     */
    private ArrayList<MKOLSearchRecord> offlineCityList = new ArrayList<>();
    /**
     * 已下载的离线地图信息列表
     */
    private ArrayList<MKOLUpdateElement> downloadedMaps;

    @ViewInject(R.id.et_search)
    EditText etSearch;

    @ViewInject(R.id.tvBaseCommend)
    TextView tvRecommend;
    @ViewInject(R.id.tvBasePackageSize)
    TextView tvRecPackageSize;
    @ViewInject(R.id.btnBaseDownload)
    DownloadProgressButton btnBaseDownload;
    @ViewInject(R.id.tvBaseFinish)
    TextView tvBaseFinish;

    @ViewInject(R.id.tvLocalCityName)
    TextView tvLocalCityName;
    @ViewInject(R.id.tvPackageSize)
    TextView tvPackageSize;
    @ViewInject(R.id.download_btn)
    DownloadProgressButton btnLocalDownload;
    @ViewInject(R.id.tvLocalFinish)
    TextView tvLocalFinish;
    @ViewInject(R.id.elv_city)
    ExpandableListView cityExpandable_lv;

    /**
     * Replaced with a new adapter each time setCityList runs, so search results and refresh
     * notifications always act on the current list.
     */
    private CityExpandableAdapter cityExpandAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_offline_map_city_list, container, false);
    }

    @Override
    public void initNavigationBar() {

    }

    public void updateView() {

    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this).barColor(R.color.common_main_start).statusBarDarkFont(false).fitsSystemWindows(false).init();
    }

    /**
     * mOffline must be created and initialised here before the delayed setData message runs,
     * because setData and every listener below read it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 初始化离线地图
        mOffline = new MKOfflineMap();
        mOffline.init(this);
        // 获取支持的离线地图城市列表
        ArrayList<MKOLSearchRecord> supportedCities = mOffline.getOfflineCityList();
        if (supportedCities != null) {
            offlineCityList.addAll(supportedCities);
        }

        // Each edit runs a new search; an empty or null result falls back to the full catalog, so
        // clearing the box restores the whole list.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ArrayList<MKOLSearchRecord> arr = mOffline.searchCity(etSearch.getText().toString());
                if (arr != null && arr.size() > 0) {
                    setCityList(arr);
                } else {
                    setCityList(mOffline.getOfflineCityList());
                }
            }
        });

        // Runs the same search when the keyboard's search key is pressed; returning true consumes
        // only that action.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ArrayList<MKOLSearchRecord> arr = mOffline.searchCity(etSearch.getText().toString());
                    if (arr != null && arr.size() > 0) {
                        setCityList(arr);
                    } else {
                        setCityList(mOffline.getOfflineCityList());
                    }
                    return true;
                }
                return false;
            }
        });
        // Defers list building and location start by 200 ms through message code 1.
        handler.sendEmptyMessageDelayed(1, 200);
    }

    /**
     * Runs on the thread that created the fragment, so list and button updates from both cases
     * happen on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    setData();
                    break;
                // removeMessages before re-posting keeps at most one pending refresh, so a second
                // trigger cannot start a parallel loop.
                case REFRESH_CITY_LIST:
                    if (mOffline != null) {
                        getNewCityMessage();
                    }
                    handler.removeMessages(REFRESH_CITY_LIST);
                    handler.sendEmptyMessageDelayed(REFRESH_CITY_LIST, REFRESH_CITY_LIST_TIME);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Order matters: initView creates cityExpandAdapter before the first REFRESH_CITY_LIST
     * message, whose handler calls notifyDataSetChanged on it.
     */
    private void setData() {
        initView();
        setBaseMap();
        mLocationClient = new LocationClient(MainApplication.getInstance());
        mLocationClient.registerLocationListener(myListener);
        setLocationOption();
        mLocationClient.start();
        handler.sendEmptyMessage(REFRESH_CITY_LIST);
    }

    private void initView() {
        cityExpandable_lv.setGroupIndicator(null);
        cityExpandable_lv.setDivider(null);
        setCityList(mOffline.getOfflineCityList());
    }

    /**
     * 设置城市列表
     *
     * @param groupData 分组城市数据
     */
    private void setCityList(ArrayList<MKOLSearchRecord> groupData) {
        // A null catalog becomes an empty list, so the adapter is built with zero groups.
        if (groupData == null) {
            groupData = new ArrayList<>();
        }
        // children is parallel to groupData: index i holds the child rows for group i. A group
        // with sub-cities gets the record itself first, then its sub-cities, so child position 0
        // downloads the whole group; a record without sub-cities gets an empty list.
        ArrayList<List<MKOLSearchRecord>> children = new ArrayList<>();
        for (MKOLSearchRecord msr : groupData) {
            if (msr.childCities != null) {
                List<MKOLSearchRecord> childrenItem = new ArrayList<>();
                childrenItem.add(msr);
                for (MKOLSearchRecord child : msr.childCities) {
                    childrenItem.add(child);
                }
                children.add(childrenItem);
            } else {
                children.add(new ArrayList<MKOLSearchRecord>());
            }
        }
        initCityExpandableListView(groupData, children);
    }

    /**
     * 初始化城市列表的ExpandableListView
     */
    private void initCityExpandableListView(final ArrayList<MKOLSearchRecord> group, final ArrayList<List<MKOLSearchRecord>> child) {
        cityExpandAdapter = new CityExpandableAdapter(getContext(), group, child, mOffline);
        cityExpandable_lv.setAdapter(cityExpandAdapter);
        cityExpandable_lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                MKOLSearchRecord updateinfo = group.get(groupPosition);
                // Only records without sub-cities start a download on group click; returning false
                // for the others lets the list expand them.
                if (updateinfo.childCities == null) {
                    // The cap is checked with "greater than 25": with 26 active entries the click
                    // is refused, with 25 it goes through.
                    if (getDownloadingCitys() > 25) {
                        ToastUtil.showToast(getContext(), "超过最大同时下载数", Toast.LENGTH_SHORT);
                        return true;
                    }
                    int cityid = updateinfo.cityID;
                    // The ID check covers every entry in the update info, whatever its status, so
                    // finished cities are also reported as already queued.
                    if (getUpdatedCitys().contains(cityid)) {
                        ToastUtil.showToast(getContext(), "已存在下载列表中");
                    } else {
                        mOffline.start(cityid);
                        ToastUtil.showToast(getContext(), "已添加到下载任务");
                    }
                    updateView();
                    cityExpandAdapter.notifyDataSetChanged();
                    return true;
                }
                return false;
            }
        });
        cityExpandable_lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                MKOLSearchRecord msr = child.get(groupPosition).get(childPosition);
                int cityid = msr.cityID;
                if (getUpdatedCitys().contains(cityid)) {
                    ToastUtil.showToast(getContext(), "已存在下载列表中");
                } else {
                    // Records of type 1 are checked by their sub-city count: with 20 active and a
                    // record holding 8 sub-cities, 20 + 8 = 28 > 25 and the start is refused.
                    if (msr.cityType == 1) {
                        int cnum = getDownloadingCitys();
                        if ((cnum + msr.childCities.size()) > 25) {
                            ToastUtil.showToast(getContext(), "超过最大同时下载数");
                            return true;
                        }
                    } else {
                        if (getDownloadingCitys() > 25) {
                            ToastUtil.showToast(getContext(), "超过最大同时下载数");
                            return true;
                        }
                    }
                    mOffline.start(cityid);
                    ToastUtil.showToast(getContext(), "已添加到下载任务");
                }
                updateView();
                cityExpandAdapter.notifyDataSetChanged();
                // Returns false after handling the click, including after a successful start; only
                // the cap refusals above return true.
                return false;
            }
        });
    }

    /**
     * 获取正在下载和等待下载的城市数
     */
    private Integer getDownloadingCitys() {
        // Counts update-info entries whose status is 1 or 2, which the Javadoc above describes as
        // downloading or waiting; a null list counts as 0.
        downloadedMaps = mOffline.getAllUpdateInfo();
        if (downloadedMaps == null) {
            return 0;
        }
        Integer count = 0;
        if (!downloadedMaps.isEmpty()) {
            for (MKOLUpdateElement e : downloadedMaps) {
                if (e.status == 1 || e.status == 2) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 获取已在下载列表中的城市
     */
    public ArrayList<Integer> getUpdatedCitys() {
        // Collects the city ID of every update-info entry, with no status filter; a null list
        // yields an empty result.
        ArrayList<Integer> IDs = new ArrayList<Integer>();
        downloadedMaps = mOffline.getAllUpdateInfo();
        if (downloadedMaps == null) {
            downloadedMaps = new ArrayList<MKOLUpdateElement>();
        }
        if (downloadedMaps.size() != 0) {
            for (MKOLUpdateElement e : downloadedMaps) {
                IDs.add(e.cityID);
            }
        }
        return IDs;
    }

    /**
     * 刷新界面更新状态
     */
    private void getNewCityMessage() {
        getBaseMap();

        if (cityID != -1) {
            setLocalCityMap();
        }

        cityExpandAdapter.notifyDataSetChanged();
    }

    /**
     * 设置基本地图
     */
    private void setBaseMap() {
        // The first record of the catalog supplies the name and formatted package size shown in
        // the recommended row.
        ArrayList<MKOLSearchRecord> list = mOffline.getOfflineCityList();
        if (list != null && list.size() > 0) {
            MKOLSearchRecord baseMap = list.get(0);

            String cityName = baseMap.cityName;
            long packSize = baseMap.dataSize;
            tvRecommend.setText(cityName);
            String fileSizeStr = CalcUtils.formatDataSize(packSize);
            tvRecPackageSize.setText(fileSizeStr);
        }

        // 设置城市下载状态按钮
        getBaseMap();
    }

    /**
     * Reads status for ID 1 and redraws the recommended button. Visibility is reset first so each
     * refresh can move the row between the button and the finished label.
     */
    private void getBaseMap() {
        MKOLUpdateElement basemap = mOffline.getUpdateInfo(1);
        btnBaseDownload.setVisibility(View.VISIBLE);
        tvBaseFinish.setVisibility(View.GONE);

        if (basemap != null) {
            int status = basemap.status;
            int ratio = basemap.ratio;

            switch (status) {
                case MKOLUpdateElement.DOWNLOADING:
                    // 下载中
                    btnBaseDownload.setState(1);
                    btnBaseDownload.setProgress(ratio);
                    // Progress text is the ratio with a percent sign, e.g. ratio 42 shows "42%".
                    btnBaseDownload.setCurrentText(ratio + "%");
                    break;
                case MKOLUpdateElement.WAITING:
                    // 等待下载
                    btnBaseDownload.setState(1);
                    btnBaseDownload.setProgress(0);
                    btnBaseDownload.setCurrentText("等待中");
                    break;
                case MKOLUpdateElement.FINISHED:
                // Status 10 is handled the same as FINISHED: the button is hidden and the finished
                // label shown.
                case 10:
                    // 完成
                    btnBaseDownload.setVisibility(View.GONE);
                    tvBaseFinish.setVisibility(View.VISIBLE);
                    break;
                default:
                    btnBaseDownload.setState(1);
                    btnBaseDownload.setProgress(0);
                    btnBaseDownload.setCurrentText("下载");
                    // The click listener is set only in this branch and the null branch, and it is
                    // never cleared, so once attached it stays on the button in later states.
                    btnBaseDownload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOffline.start(1);
                        }
                    });
                    break;

            }
        } else {
            btnBaseDownload.setState(1);
            btnBaseDownload.setProgress(0);
            btnBaseDownload.setCurrentText("下载");
            btnBaseDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOffline.start(1);
                }
            });
        }
    }

    /**
     * 设置当前城市下载状态
     */
    private void setLocalCityMap() {
        MKOLUpdateElement localmap = mOffline.getUpdateInfo(cityID);
        btnLocalDownload.setVisibility(View.VISIBLE);
        tvLocalFinish.setVisibility(View.GONE);
        if (localmap != null) {
            int status = localmap.status;
            int ratio = localmap.ratio;
            switch (status) {
                case MKOLUpdateElement.DOWNLOADING:
                    // 下载中
                    btnLocalDownload.setState(1);
                    btnLocalDownload.setProgress(ratio);
                    btnLocalDownload.setCurrentText(ratio + "%");
                    break;
                case MKOLUpdateElement.WAITING:
                    // 等待下载
                    btnLocalDownload.setState(1);
                    btnLocalDownload.setProgress(0);
                    btnLocalDownload.setCurrentText("等待中");
                    break;
                case MKOLUpdateElement.FINISHED:
                case 10:
                    // 下载完成
                    btnLocalDownload.setVisibility(View.GONE);
                    tvLocalFinish.setVisibility(View.VISIBLE);
                    break;
                default:
                    btnLocalDownload.setState(1);
                    btnLocalDownload.setProgress(0);
                    btnLocalDownload.setCurrentText("下载");
                    btnLocalDownload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads cityID when clicked rather than when attached, so a newer
                            // location fix changes which city starts.
                            mOffline.start(cityID);
                        }
                    });
                    break;
            }
        } else {
            btnLocalDownload.setState(1);
            btnLocalDownload.setProgress(0);
            btnLocalDownload.setCurrentText("下载");
            btnLocalDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOffline.start(cityID);
                }
            });
        }
    }

    /**
     * 定位获取当前cityID并设置相应的状态
     */
    private int cityID = -1;

    /**
     * Takes the first search match for the located city name, stores its ID, fills the name and
     * size labels, and draws its button at once rather than waiting for the next refresh.
     */
    private void getLocalCityMap(String cityName) {
        ArrayList<MKOLSearchRecord> list = mOffline.searchCity(cityName);
        if (list != null && list.size() > 0) {
            MKOLSearchRecord localMap = list.get(0);
            //当前城市id
            cityID = localMap.cityID;
            //当前城市名
            String name = localMap.cityName;
            //当前城市包大小
            long packSize = localMap.dataSize;

            // 设置名称和状态
            tvLocalCityName.setText(name + "（当前城市）");
            tvPackageSize.setText(CalcUtils.formatDataSize(packSize));

            setLocalCityMap();
        }
    }

    /**
     * Callback from mOffline registered by init(this): new-map events are only logged, network
     * errors show a toast, other types are ignored.
     */
    @Override
    public void onGetOfflineMapState(int type, int status) {
        switch (type) {
            case MKOfflineMap.TYPE_NEW_OFFLINE:
                // 有新离线地图安装
                Log.d("OfflineDemo", String.format("add offlinemap num:%d", status));
                break;
            case MKOfflineMap.TYPE_NETWORK_ERROR:
                ToastUtil.showToast(getContext(),"百度地图网络出错~");
                break;
        }
    }

    /**
     * 定位客户端
     */
    public LocationClient mLocationClient = null;

    /**
     * Configures the location client before start() in setData; GPS on, cache disabled, and
     * address type "all".
     */
    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setServiceName("com.baidu.location.service_v2.9");
        option.setAddrType("all");
        option.setPriority(2); // 设置定位优先级
        option.setPriority(1); // 设置定位优先级
        option.disableCache(true); // 禁止启用缓存定位
        mLocationClient.setLocOption(option);
    }

    public MyLocationListenner myListener = new MyLocationListenner();

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {
        /**
         * Called for each location fix; each fix re-runs the city lookup and may replace cityID.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            //获取当前城市
            String localCityName = location.getCity();
            getLocalCityMap(localCityName);
        }
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending message, stopping the refresh loop so it cannot touch
        // views or mOffline after destroy.
        handler.removeCallbacksAndMessages(null);
        // mOffline is null only if onActivityCreated never ran, and mLocationClient is null only
        // if setData never ran.
        if (mOffline != null) {
            mOffline.destroy();
        }
        if (mLocationClient != null){
            mLocationClient.stop();
        }
        super.onDestroy();
    }

}
