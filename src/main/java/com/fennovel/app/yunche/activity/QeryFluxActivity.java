/*
 * Shows the user's vehicles in a pull-to-refresh list and, when a row is tapped, opens a web page
 * for flux queries whose URL carries the session token, a timestamp and a signature. Every load
 * goes through mPageHelper. onResume, the retry button and a header pull all reset it and ask for
 * the next page, and the onNextPage callback sends the GetCarDetailList call. onEventMainThread
 * handles the reply. It fills the adapter or shows an empty, error or toast state, depending on
 * whether the current page index is 1, and then marks the page done or failed. The EventBus
 * registration made in onCreate is undone in onDestroy.
 */
package com.fennovel.app.yunche.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.fennovel.app.yunche.adapter.QueryFluxAdapter;
import com.fennovel.httpcrypt.utils.HttpCrypto;
import com.lidroid.xutils.view.annotation.ContentView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List of devices (one reply holds them all) whose items open a signed web page for flux queries.
 * Results arrive as EventBus messages for "GetCarDetailList", so page state lives in mPageHelper
 * between request and reply.
 */
@ContentView(R.layout.activity_query_flux)
public class QeryFluxActivity extends BaseActivity implements PageHelper.onPageHelperListener,
        PullToRefreshBase.OnRefreshListener,
        LoadingView.onNetworkRetryListener,
        AdapterView.OnItemClickListener, View.OnClickListener
        , AbsListView.OnScrollListener {
    private PageHelper mPageHelper;
    private PullToRefreshListView mRefreshView;
    private QueryFluxAdapter mAdapter;
    /**
     * Holds only the device list of the latest successful reply; the adapter is what keeps rows
     * across replies.
     */
    private List<Device> mAlarmInfoList;
    private LoadingView mLoadingView;
    private AlertDialog mDialog;
    private String keyword = "";
    private EditText mSearchText;

    private TextView tvDelete;
    private TextView tvClear;
    private View mDeleteLl;
    private View contralBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The registration must stay paired with the unregister in onDestroy, or the bus keeps
        // delivering to and referencing a finished activity.
        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("流量查询");
    }

    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.common_loadingview);
        mRefreshView = (PullToRefreshListView) findViewById(R.id.common_listview);
        mRefreshView.getRefreshableView().setDividerHeight(0);
        mRefreshView.getRefreshableView().setOnScrollListener(this);
        // Starts with no data; doOnSucc replaces the data on page 1 and appends it on later pages.
        mAdapter = new QueryFluxAdapter(this, null);
        mRefreshView.setOnItemClickListener(this);
        mRefreshView.setAdapter(mAdapter);

        //设置刷新监听为顶部刷新和底部刷新
        mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        mPageHelper = new PageHelper();

        mPageHelper.setOnPageHelperListener(this);
        mRefreshView.setOnRefreshListener(this);
        mLoadingView.setNetworkRetryListener(this);


        // The loading view covers the list until the first reply arrives; doOnSucc hides it only
        // when rows exist.
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting before nextPage makes every return to the screen reload from page 1 rather
        // than append to the rows already shown.
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    public void onEventMainThread(EventBusModel message) {
        // Success and failure of the same call are told apart by these two flags built from the
        // call name.
        String qryProgramList = C.message.getSuccessFlag("GetCarDetailList");
        String qryProgramListFail = C.message.getFailureFlag("GetCarDetailList");

        if (message.flag.equals(qryProgramList)) {

            PackageModel pm = (PackageModel) message.getData();

            // Code 0 with isNullRecord means the call worked but returned nothing, so doOnFail
            // gets the model and shows no-result on page 1 or a no-more-data toast later. A
            // nonzero code passes null instead, which shows the network-error state.
            if (pm.code == 0) {
                if (!pm.isNullRecord) {
                    mAlarmInfoList = (List<Device>) pm.getData();
                    doOnSucc();
                } else {
                    doOnFail(pm);
                }
            } else {//失敗
                doOnFail(null);
            }

            // Ends the pull animation on every outcome so the header or footer spinner does not
            // stay open.
            if (mRefreshView != null) {
                mRefreshView.onRefreshComplete();
            }
        } else if (message.flag.equals(qryProgramListFail)) {
            if (mRefreshView != null) {
                mRefreshView.onRefreshComplete();
            }

            // Hidden first and shown again with the error only on page 1; on later pages the
            // loaded rows stay visible and only the page is marked failed.
            mLoadingView.setVisibility(View.GONE);
            if (mPageHelper.getCurPageIdx() == 1) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNetworkError();
            }
            mPageHelper.pageFail();
        }
    }

    /**
     * On page 1 an empty list shows the no-result view instead of rows, and a non-empty list
     * replaces the adapter data. Any later page appends.
     */
    private void doOnSucc() {
        if (mPageHelper.getCurPageIdx() == 1) {
            if (mAlarmInfoList.size() == 0) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
            } else {

                mAdapter.setData(mAlarmInfoList);
                mLoadingView.setVisibility(View.GONE);
            }
        } else {
            mAdapter.addData(mAlarmInfoList);
        }

        // The request takes no page, so its reply holds every vehicle and no page follows; onRefresh
        // checks this before loading more.
        mPageHelper.pageDone(0);
    }

    /**
     * Page 1 failures take over the screen with a network error when pm is null and no-result
     * otherwise. Later pages only toast so loaded rows stay visible, and the page is marked failed
     * in both cases.
     */
    private void doOnFail(PackageModel pm) {
        if (mPageHelper.getCurPageIdx() == 1) {
            mLoadingView.setVisibility(View.VISIBLE);
            if (pm == null) {
                mLoadingView.showNetworkError();
            } else {
                mLoadingView.showNoResultData();
            }
        } else {
            if (pm == null) {
                ToastUtil.showToast(this, LanguageUtil.getInstance().getString("version_operation_failed"));
            } else if (pm.code == 0) {   //从第2页开始
                ToastUtil.showToast(this, LanguageUtil.getInstance()
                        .getString("data_nomore"));
            } else {
                ToastUtil.showToast(this, pm.code);
            }
        }

        mPageHelper.pageFail();
    }

    private void closeRedPoint() {
        if (GlobalData.isPush) {
            GlobalData.isPush = false;
            EventBusModel eventBusModel = new EventBusModel(4);
            eventBusModel.flag = "com.fennovel.app.modules.message.jpush.JPushReceiver";
            eventBusModel.caller = "com.fennovel.app.modules.message.jpush.JPushReceiver";
            EventBus.getDefault().post(eventBusModel);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.cancelAll();
        }
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
        //取消注册
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onNextPage(int startPage, int pageCount) {
        // startPage and pageCount are not forwarded: the reply holds the whole list.
        mSProxy.Method("GetCarDetailList");
    }

    @Override
    public void onNetworkRetryEvent() {
        // The retry button restarts from page 1, the same as onResume.
        mPageHelper.reset();
        mPageHelper.nextPage();
    }


    @Override
    public void onRefresh(PullToRefreshBase refreshView) {

        // A header pull reloads from page 1. A footer pull without a next page sends no request,
        // so no reply will arrive to end the refresh and it is closed here by hand.
        if (refreshView.isHeaderShown()) {
            mPageHelper.reset();
            mPageHelper.nextPage();
        } else if (refreshView.isFooterShown()) {
            if (!mPageHelper.hasNextPage()) {
                showToast(LanguageUtil.getInstance()
                        .getString("data_nomore"));
                mRefreshView.onRefreshComplete();
            } else {
                mPageHelper.nextPage();
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The same four fields go into both the signed map and the query string, so changing one
        // without the other leaves a sign that does not match the URL.
        Intent mIntent = new Intent(this, MyWebViewActivity.class);
        mIntent.putExtra("title", "流量查询");
        Map<String, String> map = new HashMap<>();
        // Taken once and reused for the map and the URL so both carry the identical value.
        String timestamp = DateToStringUtils.timeStamp2Date(System.currentTimeMillis(), null);
        map.put("accessToken", SharedPre.getInstance(MainApplication.getInstance()).getToken());
        map.put("timestamp", timestamp);
        map.put("method", "getCarListSim");
        map.put("ver", "1");
        // Signed over the map above, so the sign value changes with the timestamp on every tap.
        String sign = HttpCrypto.getInstance(this).signRequest(map, "YOUR_SIGN_SECRET", "md5");
        String url = Constant.API_HOST + "static/public/cloudCar/index.html#/Flowquery/?accessToken="
                + SharedPre.getInstance(MainApplication.getInstance()).getToken()
                + "&sign=" + sign + "&timestamp=" + timestamp + "&ver=1&method=getCarListSim";
        mIntent.putExtra("url", url);
        startActivity(mIntent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private boolean isLastItemVisible(AbsListView view) {
        return view.getLastVisiblePosition() == view.getCount() - 1;
    }
}
