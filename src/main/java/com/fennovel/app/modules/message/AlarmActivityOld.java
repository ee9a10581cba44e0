/*
 * Shows a paged alarm list with pull-to-refresh, taking its keyword from the "imei" intent extra.
 * PageHelper drives loading: reset plus nextPage calls back onNextPage, which sends GetAlarmInfo
 * with the page index, page size and keyword. Replies arrive through EventBus in onEventMainThread
 * and go to doOnSucc or doOnFail, which update the adapter and loading view and then report back
 * to PageHelper. A type 3 event reloads from page 1, and closeRedPoint clears the global push flag
 * and the app's notifications.
 */
package com.fennovel.app.modules.message;

import android.app.NotificationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.AlarmInfo;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.message.adapter.AlarmFragmentAdapter;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.List;

@ContentView(R.layout.activity_alarm)

public class AlarmActivityOld extends BaseActivity implements PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener, PageHelper.onPageHelperListener, LoadingView.onNetworkRetryListener {

    private List<AlarmInfo> mAlarmInfoList;
    private AlarmFragmentAdapter mAdapter;

    private PageHelper mPageHelper;

    @ViewInject(R.id.common_loadingview)
    private LoadingView mLoadingView;
    @ViewInject(R.id.common_listview)
    private PullToRefreshListView mRefreshView;

    private String keyword = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // getStringExtra gives null when there is no "imei" extra, and keyword is then sent as it
        // is with each page request.
        keyword = getIntent().getStringExtra("imei");
        Log.e("AlarmActivityOld", "onCreate: "+keyword );
        initView();
        // Runs after initView, so the first page request has already been sent.
        closeRedPoint();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(mLanguageUtil.getString("alarm_title"));
    }

    private void initView() {
        // Divider height is in pixels.
        mRefreshView.getRefreshableView().setDividerHeight(16);
        mAdapter = new AlarmFragmentAdapter(this, null, null);
        mRefreshView.setOnItemClickListener(this);
        mRefreshView.setAdapter(mAdapter);
        mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        mPageHelper = new PageHelper();
        mPageHelper.setOnPageHelperListener(this);
        mRefreshView.setOnRefreshListener(this);
        mLoadingView.setNetworkRetryListener(this);
        // The first page is requested at creation rather than on resume, so returning to this
        // screen does not reload it.
        mPageHelper.reset();
        mPageHelper.nextPage();
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
    }

    public void onEventMainThread(EventBusModel model) {
        // Every event ends the refresh animation, whatever its flag.
        mRefreshView.onRefreshComplete();
        if (model.flag.equals(C.message.getSuccessFlag("GetAlarmInfo")) && model.caller.equals("AlarmActivity.onNextPage")) {
            PackageModel result = (PackageModel) model.getData();
            if (result.code == 0) {
                if (!result.isNullRecord) {
                    mAlarmInfoList = (List<AlarmInfo>) result.getData();
                    doOnSucc();
                } else {
                    doOnFail(result);
                }
            } else {
                doOnFail(null);
            }

            mRefreshView.onRefreshComplete();
        } else if (model.flag.equals(C.message.getFailureFlag("GetAlarmInfo"))) {
            mRefreshView.onRefreshComplete();
            mLoadingView.setVisibility(View.GONE);
            // A failure on page 1 shows the full-page network error; on later pages the list
            // stays.
            if (mPageHelper.getCurPageIdx() == 1) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNetworkError();
            }
            mPageHelper.pageFail();
        }
        // Any type 3 event reloads from page 1 regardless of its flag. closeRedPoint posts a type
        // 4 event, so it does not trigger this branch again.
        if (model.type == 3) {
            mRefreshView.setRefreshing();
            mPageHelper.reset();
            mPageHelper.nextPage();
            closeRedPoint();
        }
    }

    private void doOnSucc() {
        // Page 1 replaces the adapter contents or shows no data when empty; later pages append.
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
        mPageHelper.pageDone(mAlarmInfoList.size());
    }

    private void doOnFail(PackageModel result) {
        // On page 1 the failure takes over the list area. Later pages show a toast: operation
        // failed for a null result, "no more" for code 0, otherwise the message RetCode gives for
        // the code.
        if (mPageHelper.getCurPageIdx() == 1) {
            mLoadingView.setVisibility(View.VISIBLE);
            if (result == null) {
                mLoadingView.showNetworkError();
            } else {
                mLoadingView.showNoResultData();
            }
        } else {
            if (result == null) {
                showToast(mLanguageUtil.getString("version_operation_failed"));
            } else if (result.code == 0) {
                showToast(mLanguageUtil.getString("data_nomore"));
            } else {
                showToast(RetCode.getCodeMsg(this, result.code));
            }
        }
        mPageHelper.pageFail();
    }

    @Override
    public void onNextPage(int pageIdx, int pageSize) {
        // No request is sent without a logged-in user that has an id.
        if (GlobalData.getUser() != null && GlobalData.getUser().id != null)
            mSProxy.Method("GetAlarmInfo", "" + pageIdx, "" + pageSize, keyword);
    }

    @Override
    public void onNetworkRetryEvent() {
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if (refreshView.isHeaderShown()) {
            mPageHelper.reset();
            mPageHelper.nextPage();
        } else if (refreshView.isFooterShown()) {
            // With no further page no request goes out, so the refresh is ended here.
            if (!mPageHelper.hasNextPage()) {
                showToast(mLanguageUtil.getString("data_nomore"));
                mRefreshView.onRefreshComplete();
            } else {
                mPageHelper.nextPage();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every tap opens the detail screen with the tapped alarm, with no coordinate check.
        AlarmInfo alarmInfo = (AlarmInfo) parent.getAdapter().getItem(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("alarm", alarmInfo);
        startActivity(AlarmDetailActivity.class, bundle);
    }

    private void closeRedPoint() {
        // Acts only while the global push flag is set and clears it first, then posts a type 4
        // event and removes all notifications this app has posted.
        if (GlobalData.isPush) {
            GlobalData.isPush = false;
            EventBusModel eventBusModelM = new EventBusModel(4);
            eventBusModelM.flag = "com.fennovel.app.modules.message.jpush.JPushReceiver";
            eventBusModelM.caller = "com.fennovel.app.modules.message.jpush.JPushReceiver";
            EventBus.getDefault().post(eventBusModelM);
            NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nMgr.cancelAll();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
