/*
 * Shows a device's failure list page by page, under its name and a failure count taken from the
 * intent. Loading starts in initView with a PageHelper reset and nextPage. The helper callback
 * onNextPage then sends GetFailureList through mSProxy, and the reply returns as an EventBus event
 * handled in onEventMainThread. A second route, getFailureList with request, builds the request
 * URL itself and parses the JSON reply with Gson and org.json inside a TObserver, feeding the same
 * doOnSucc and doOnFail. Both routes write mVehicleMalfunctionList and mFailureListData, which
 * hold only the latest page.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.FailureList;
import com.fennovel.app.entitys.FailureListData;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.message.adapter.DeviceMaifunctionAdapter;
import com.fennovel.app.protocol.ConnectServiceImpl;
import com.fennovel.app.protocol.TObserver;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备故障界面
 */

@ContentView(R.layout.device_vehicle_malfunction_activity)
public class DeviceMalfunctionActivity extends BaseActivity implements PageHelper.onPageHelperListener, PullToRefreshBase.OnRefreshListener,
        LoadingView.onNetworkRetryListener, AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {
    @ViewInject(R.id.common_listview)
    PullToRefreshListView mRefreshView;
    @ViewInject(R.id.common_loadingview)
    LoadingView mLoadingView;
    @ViewInject(R.id.tvDeviceName)
    TextView tvDeviceName;
    @ViewInject(R.id.tvErroNum)
    TextView tvErroNum;
    private DeviceMaifunctionAdapter mAdapter;

    /**
     * Holds the rows of the latest page only; it can be null when a reply carries no failure list.
     */
    private ArrayList<FailureList> mVehicleMalfunctionList;
    private String mImei;
    private String mName;
    private PageHelper mPageHelper;

    /**
     * The count shown in tvErroNum comes from the intent, not from counting the list.
     */
    private int failureNum;
    private String keyword = "";
    private FailureListData mFailureListData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.device_vehicle_malfunction_activity);
        super.onCreate(savedInstanceState);
        // Subscribed before initView, because initView already requests page one and its reply
        // arrives as an event.
        EventBus.getDefault().register(this);
        getIntentDatas();
        initView();
    }

    @Override
    public void initNavigationBar() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        // The title is set here because initNavigationBar is left empty.
        mNavigation.setNavTitle(mLanguageUtil.getString("common_vehicle_malfunction"));
        tvDeviceName.setText(mName);
        mRefreshView.getRefreshableView().setDividerHeight(0);
        mRefreshView.getRefreshableView().setOnScrollListener(this);
        mAdapter = new DeviceMaifunctionAdapter(this, null);
        mRefreshView.setOnItemClickListener(this);
        mRefreshView.setAdapter(mAdapter);
        mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        mPageHelper = new PageHelper();
        mPageHelper.setOnPageHelperListener(this);
        mRefreshView.setOnRefreshListener(this);
        mLoadingView.setNetworkRetryListener(this);
        // Starts the first load; the loading view shown right after stays until the reply is
        // handled.
        mPageHelper.reset();
        mPageHelper.nextPage();
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
    }

    @Override
    public void onNextPage(int pageNo, int pageSize) {
        // Without a logged-in user and user id nothing is sent, so no reply event follows.
        if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
            mSProxy.Method("GetFailureList", mImei, pageNo + "", pageSize + "");
        }

    }

    @Override
    public void onNetworkRetryEvent() {
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // The header restarts at page one. The footer, when there is no next page, shows a toast
        // and closes itself, since no reply will arrive to close it.
        if (refreshView.isHeaderShown()) {
            mPageHelper.reset();
            mPageHelper.nextPage();
        } else if (refreshView.isFooterShown()) {
            if (!mPageHelper.hasNextPage()) {
                showToast(LanguageUtil.getInstance().getString("data_nomore"));
                mRefreshView.onRefreshComplete();
            } else {
                mPageHelper.nextPage();
            }
        }
    }

    /**
     * Page one replaces the adapter contents and shows the intent's failureNum; later pages
     * append. For example, a page-one reply with 0 rows shows the no-result view and reports 0 to
     * pageDone.
     */
    private void doOnSucc() {
        if (mPageHelper.getCurPageIdx() == 1) {
            // A null list is handled here in case the reply carries no failureList.
            if (mVehicleMalfunctionList == null || mVehicleMalfunctionList.size() == 0) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
            } else {
                tvErroNum.setText(failureNum + "");
                mAdapter.setData(mVehicleMalfunctionList);
                mLoadingView.setVisibility(View.GONE);
            }
        } else {
            mAdapter.addData(mVehicleMalfunctionList);
        }
        this.mPageHelper.pageDone(mVehicleMalfunctionList != null ? mVehicleMalfunctionList.size() : 0);
    }

    /**
     * Later pages keep their rows and show a toast: a generic failure text when no model is given,
     * "no more data" for code 0, otherwise the server's msg. pageFail follows in every case.
     */
    private void doOnFail(PackageModel packageModel) {
        if (this.mPageHelper.getCurPageIdx() == 1) {
            mLoadingView.setVisibility(View.VISIBLE);
            if (packageModel == null) {
                mLoadingView.showNetworkError();
            } else {
                mLoadingView.showNoResultData();
            }
        } else {
            if (packageModel == null)
                ToastUtil.showToast(this, LanguageUtil.getInstance().getString("version_operation_failed"));
            else if (packageModel.code == 0)
                ToastUtil.showToast(this, LanguageUtil.getInstance().getString("data_nomore"));
            else
                ToastUtil.showToast(this, packageModel.msg);
        }
        this.mPageHelper.pageFail();
    }

    public void onEventMainThread(EventBusModel eventBusModel) {
        // Closes the pull header or footer for every event delivered here, including events for
        // other screens; the branches below close it again.
        mRefreshView.onRefreshComplete();
        // A success reply must carry this screen's caller tag, while a failure reply is matched on
        // the flag alone.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("GetFailureList"))
                && eventBusModel.caller.equals("DeviceMalfunctionActivity.onNextPage")) {
            PackageModel packageModel = eventBusModel.getData();
            if (packageModel.code == 0) {
                if (!packageModel.isNullRecord) {
                    mFailureListData = (FailureListData) packageModel.getData();
                    mVehicleMalfunctionList = mFailureListData.failureList;
                    doOnSucc();
                } else {
                    // An empty record goes through doOnSucc with an empty list, which ends paging.
                    mVehicleMalfunctionList = new ArrayList<>();
                    doOnSucc();
                }
            } else {
                // A non-zero code passes the model along. Page one then shows the no-result view
                // rather than a network error, and later pages toast the server message.
                doOnFail(packageModel);
            }
            mRefreshView.onRefreshComplete();
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("GetFailureList"))) {
            mRefreshView.onRefreshComplete();
            mLoadingView.setVisibility(View.GONE);
            // On later pages the loading view stays hidden and the rows remain. On page one the
            // network-error view offers a retry through onNetworkRetryEvent, which restarts from
            // page one.
            if (mPageHelper.getCurPageIdx() == 1) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNetworkError();
            }
            mPageHelper.pageFail();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Needs intent extras with a non-null "devicename"; an empty name falls back to the IMEI. A
     * missing "failureNum" reads as 0.
     */
    private void getIntentDatas() {
        mImei = getIntent().getExtras().getString("imei");
        mName = getIntent().getExtras().getString("devicename");
        mName = mName.isEmpty() ? mImei : mName;
        failureNum = getIntent().getExtras().getInt("failureNum");

    }


    /**
     * Adds a slash only when API_HOST does not already end with one, then appends the query. For
     * example, pageNo 2 and pageSize 10 end the URL with "&pageNo=2&pageSize=10". The URL goes to
     * request under the "url" key.
     */
    public void getFailureList(int pageNo, int pageSize) {
        Map<String, String> parse = new HashMap<>();
        StringBuilder sb;
        sb = new StringBuilder().append(Constant.API_HOST)
                .append(Constant.API_HOST.endsWith("/") ? "" : "/")
                .append("api?method=getFailureList&imei=")
                .append(mImei).append("&ver=2&pageNo=")
                .append(pageNo).append("&pageSize=").append(pageSize);
        parse.put("url", sb.toString());
        request(parse);
    }

    public void request(final Map<String, String> parse) {
        // The observer wraps the same map, so reload can resend it unchanged through another
        // request call.
        TObserver mTObserver = new TObserver(parse) {

            @Override
            public void tNext(String string) {
                mRefreshView.onRefreshComplete();
                LogUtil.e(string);
                Gson gson = new Gson();
                // This first parse reads only the envelope for its code; the data part is parsed
                // separately below.
                PackageModel packageModel = gson.fromJson(string, new TypeToken<PackageModel>() {
                }.getType());
                if (packageModel.code == 0) {
                    try {
                        JSONObject obj = new JSONObject(string);
                        // get throws JSONException when "data" is missing, and the catch then
                        // handles it like a network error with doOnFail(null).
                        String json = obj.get("data").toString();
                        mFailureListData = gson.fromJson(json, FailureListData.class);
                        mVehicleMalfunctionList = mFailureListData.failureList;
                        doOnSucc();
                    } catch (JSONException e) {
                        doOnFail(null);
                        e.printStackTrace();
                    }
                } else {
                    doOnFail(packageModel);
                }

            }

            @Override
            public void reload(Map<String, String> parse1) {
                request(parse1);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Any transport error is handled as a network failure, showing the error view on
                // page one or a generic toast on later pages.
                doOnFail(null);
            }
        };
        ConnectServiceImpl.DynamicUrl(parse, mTObserver);
    }

}
