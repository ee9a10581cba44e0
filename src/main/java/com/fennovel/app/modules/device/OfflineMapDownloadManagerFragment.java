/*
 * Lists the offline map packages known to MKOfflineMap in a RecyclerView and keeps that list
 * current by polling. onActivityCreated creates the map engine with this fragment as its listener,
 * loads getAllUpdateInfo into mkolUpdateElementList, and starts a handler loop that reloads the
 * list every REFRESH_CITY_LIST_TIME milliseconds. The adapter holds the same list, so each reload
 * only needs notifyDataSetChanged. onResume resumes paused or failed downloads and onPause pauses
 * active ones. Deletion goes through a bottom popup opened from the adapter callback, and
 * onDestroy stops the loop before destroying the engine.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.gyf.immersionbar.ImmersionBar;
import com.fennovel.app.R;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.adapter.OfflineMapDownloadManagerAdapter;
import com.fennovel.app.modules.device.adapter.PopAdapter;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class OfflineMapDownloadManagerFragment extends BaseFragment implements MKOfflineMapListener {
    /**
     * The Message.what value for the refresh loop; handleMessage ignores every other code.
     */
    private static final int REFRESH_CITY_LIST = 10001;
    /**
     * Delay in milliseconds between refreshes, so the list is reloaded about once per second while
     * the loop runs.
     */
    private static final int REFRESH_CITY_LIST_TIME = 1000;
    private MKOfflineMap mkOfflineMap;
    /**
     * Shared with the adapter by reference, so it is only ever refilled in place with clear and
     * addAll and never reassigned; a new list would not reach the adapter.
     */
    private ArrayList<MKOLUpdateElement> mkolUpdateElementList = new ArrayList<>();
    @ViewInject(R.id.rvCity)
    RecyclerView rvCity;
    private OfflineMapDownloadManagerAdapter mapDownloadManagerAdapter;
    @ViewInject(R.id.cb_wifi_auto_update_map)
    CheckBox cbWifiAutoUpdateMap;
    private View vInflate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vInflate = inflater.inflate(R.layout.fragment_offline_map_manager, container, false);
        return vInflate;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The engine is created and initialised here, before any getAllUpdateInfo call in this
        // class, and onResume and onPause rely on it already being set, which holds because
        // onActivityCreated runs before them.
        mkOfflineMap = new MKOfflineMap();
        mkOfflineMap.init(this);
        ArrayList<MKOLUpdateElement> allUpdateInfo = mkOfflineMap.getAllUpdateInfo();
        // A null result leaves the list empty for the first render.
        if (allUpdateInfo != null) {
            mkolUpdateElementList.clear();
            mkolUpdateElementList.addAll(allUpdateInfo);
        }
        mapDownloadManagerAdapter = new OfflineMapDownloadManagerAdapter(getContext(), mkolUpdateElementList, mkOfflineMap);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvCity.setAdapter(mapDownloadManagerAdapter);
        rvCity.setLayoutManager(linearLayoutManager);
        // The callback's argument is used as an index into mkolUpdateElementList when the popup's
        // delete item is chosen.
        mapDownloadManagerAdapter.setCallBack(new OfflineMapDownloadManagerAdapter.CallBack() {
            @Override
            public void delete(int id) {
                showPopwindowCartype(id);
            }
        });
        // Starts the polling loop, whose first refresh runs as soon as the message is handled;
        // later ones reschedule themselves.
        handler.sendEmptyMessage(REFRESH_CITY_LIST);
        // Restores the saved auto-update choice under the key "atuoUpdateMap", defaulting to
        // unchecked when nothing was stored.
        boolean atuo_update_map = SharedPre.getInstance(getContext()).getBoolean("atuoUpdateMap", false);
        cbWifiAutoUpdateMap.setChecked(atuo_update_map);
        cbWifiAutoUpdateMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click listener runs after the CheckBox has toggled, so isChecked already
                // reports the new state that gets stored.
                if (cbWifiAutoUpdateMap.isChecked()) {
                    SharedPre.getInstance(getContext()).putBoolean("atuoUpdateMap", true);
                } else {
                    SharedPre.getInstance(getContext()).putBoolean("atuoUpdateMap", false);
                }
            }
        });
    }

    @Override
    public void initNavigationBar() {

    }

    /**
     * Created without a Looper argument, so it uses the looper of the thread that constructs the
     * fragment, and every refresh runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == REFRESH_CITY_LIST) {
                if (mkOfflineMap != null) {
                    getNewDownloadCity();
                }
                // Clearing pending refreshes before posting the next one keeps at most one queued,
                // so an extra sendEmptyMessage cannot double the polling rate.
                handler.removeMessages(REFRESH_CITY_LIST);
                handler.sendEmptyMessageDelayed(REFRESH_CITY_LIST, REFRESH_CITY_LIST_TIME);

            }

        }
    };

    /**
     * A null result from the engine keeps the previous contents, but the adapter is still told to
     * redraw so progress values in the existing elements show up.
     */
    private void getNewDownloadCity() {
        LogUtil.e("获取最新下载列表");
        ArrayList<MKOLUpdateElement> allUpdateInfo = mkOfflineMap.getAllUpdateInfo();
        if (allUpdateInfo != null) {
            mkolUpdateElementList.clear();
            mkolUpdateElementList.addAll(allUpdateInfo);
        }
        mapDownloadManagerAdapter.notifyDataSetChanged();
    }

    /**
     * Left empty; state changes reach the screen through the once-per-second poll instead.
     */
    @Override
    public void onGetOfflineMapState(int i, int i1) {

    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this).barColor(R.color.common_main_start)
                .statusBarDarkFont(false)
                .fitsSystemWindows(false)
                .init();
    }

    @Override
    public void onPause() {
        // Pauses before the superclass call, while the engine is still live.
        pauseAllUnDownLoadCity();
        super.onPause();
    }

    @Override
    public void onResume() {
        startDownLoadAllCitys();
        super.onResume();
    }

    /**
     * 暂停所有正在下载的地图
     */
    private void pauseAllUnDownLoadCity() {
        // Each matching entry is paused by its cityID; a null or empty result pauses nothing.
        ArrayList<MKOLUpdateElement> allUpdateInfo = mkOfflineMap.getAllUpdateInfo();
        if (allUpdateInfo != null && !allUpdateInfo.isEmpty()) {
            for (MKOLUpdateElement mkolUpdateElement : allUpdateInfo) {
                // 状态 1、2：下载中或等待下载
                if (mkolUpdateElement.status == 1 || mkolUpdateElement.status == 2) {
                    mkOfflineMap.pause(mkolUpdateElement.cityID);
                }
            }
        }
    }

    private void startDownLoadAllCitys() {
        ArrayList<MKOLUpdateElement> allUpdateInfo = mkOfflineMap.getAllUpdateInfo();
        // A null result is treated as an empty list, which returns without starting anything.
        if (allUpdateInfo == null) {
            allUpdateInfo = new ArrayList<>();
        }
        if (allUpdateInfo.isEmpty()) {
            return;
        }
        for (MKOLUpdateElement mkolUpdateElement : allUpdateInfo) {
            switch (mkolUpdateElement.status) {
                // 已暂停：继续下载
                case 3:
                    mkOfflineMap.start(mkolUpdateElement.cityID);
                    break;
                // 出错状态：删除后重新下载
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    // The package is removed before start so the download begins again from
                    // nothing, not from the failed state.
                    mkOfflineMap.remove(mkolUpdateElement.cityID);
                    mkOfflineMap.start(mkolUpdateElement.cityID);
                    break;
            }

        }


    }

    /**
     * position is the adapter index captured when the popup opens; it is read from
     * mkolUpdateElementList only when delete is picked.
     */
    private void showPopwindowCartype(final int position) {
        List<String> nicknames = new ArrayList<>();
        nicknames.add("删除");
        nicknames.add("取消");
        View popView = View.inflate(getContext(), R.layout.camera_pop_menu, null);
        ListView mListView = (ListView) popView.findViewById(R.id.mListView);
        PopAdapter adapter = new PopAdapter(nicknames, getContext());
        mListView.setAdapter(adapter);
        // 创建PopupWindow对象
        final PopupWindow popWindow = new PopupWindow(popView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 点击其他地方消失
        popWindow.setFocusable(true);
        popView.findViewById(R.id.view_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                switch (position1) {
                    case 0:
                        // Example: with three packages and position 1, the second element's cityID
                        // is removed.
                        int cityID = mkolUpdateElementList.get(position).cityID;
                        // The list is reloaded only if the engine reports a successful removal; a
                        // null reload clears it so the deleted row disappears.
                        if (mkOfflineMap.remove(cityID)) {
                            ArrayList<MKOLUpdateElement> allUpdateInfo = mkOfflineMap.getAllUpdateInfo();
                            if (allUpdateInfo != null) {
                                mkolUpdateElementList.clear();
                                mkolUpdateElementList.addAll(allUpdateInfo);
                                mapDownloadManagerAdapter.notifyDataSetChanged();
                            } else {
                                mkolUpdateElementList.clear();
                                mapDownloadManagerAdapter.notifyDataSetChanged();
                            }
                        }

                        break;
                    // Cancel does nothing beyond the shared dismiss below.
                    case 1:

                        break;

                    default:
                        break;
                }
                // Runs for every item, so either choice closes the popup.
                popWindow.dismiss();

            }
        });
        // 在底部显示
        popWindow.showAtLocation(vInflate, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    @Override
    public void onDestroy() {
        // Dropping the pending refresh first stops handleMessage from calling into the engine
        // after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (mkOfflineMap != null) {
            mkOfflineMap.destroy();
        }
        super.onDestroy();

    }
}
