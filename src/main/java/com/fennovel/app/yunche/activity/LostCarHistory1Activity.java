/*
 * Shows the user's loss reports as a pull-to-refresh list and opens one in LostCarHistory2Activity
 * when tapped. Every load calls mPageHelper.reset and then nextPage. onNextPage, the PageHelper
 * listener callback, sends QueryLossList, and the reply comes back through EventBus to
 * onEventMainThread. That handler passes good replies to doOnSucc and empty or failed ones to
 * doOnFail, and both choose between the LoadingView and toasts by whether the current page index
 * is 1. The adapter and mAllAlarmInfoList are filled together, so a tapped row can be looked up in
 * the list.
 */
package com.fennovel.app.yunche.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.fennovel.app.yunche.adapter.LostCarHistoryAdapter;
import com.fennovel.app.yunche.entity.ReportResponse;
import com.lidroid.xutils.view.annotation.ContentView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 挂失记录列表页面
 */
@ContentView(R.layout.activity_lost_car_history)
public class LostCarHistory1Activity extends BaseActivity implements PageHelper.onPageHelperListener, PullToRefreshBase.OnRefreshListener,
        LoadingView.onNetworkRetryListener, AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener
{
    private PageHelper mPageHelper;
    private LoadingView mLoadingView;
    private PullToRefreshListView mRefreshView;
    /**
     * Reports from the latest reply only; replaced on each successful QueryLossList reply with
     * code 0 and records.
     */
    private List<ReportResponse> mAlarmInfoList;
    /**
     * Every report loaded since the last page-1 reply, in adapter order; onItemClick reads rows
     * from here, so it must stay in step with mAdapter.
     */
    private final List<ReportResponse> mAllAlarmInfoList = new ArrayList<ReportResponse>();
    private LostCarHistoryAdapter mAdapter;

    private View mDeleteLl;
    private TextView tvDelete;
    private TextView tvClear;
    private EditText mSearchText;
    private AlertDialog mDialog;
    private String keyword = "";//搜索关键字
    private View contralBar;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered before any request is sent so the QueryLossList reply reaches
        // onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    public void initNavigationBar()
    {
        getNavigation().setNavTitle("挂失记录");
    }

    private void initView()
    {
        mLoadingView = (LoadingView) findViewById(R.id.common_loadingview);
        mRefreshView = (PullToRefreshListView) findViewById(R.id.common_listview);
        ListView listView = mRefreshView.getRefreshableView();
        listView.setDividerHeight(0);
        mRefreshView.getRefreshableView().setOnScrollListener(this);
        // Starts with no data; doOnSucc fills it through setData or addData.
        mAdapter = new LostCarHistoryAdapter(this, null);
        mRefreshView.setOnItemClickListener(this);
        mRefreshView.setAdapter(mAdapter);
        // BOTH lets the user pull the header to reload and the footer to ask for more; onRefresh
        // tells the two apart.
        mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);


        mPageHelper = new PageHelper();
        mPageHelper.setOnPageHelperListener(this);
        mRefreshView.setOnRefreshListener(this);
        mLoadingView.setNetworkRetryListener(this);
        // The loading view covers the list until the first reply arrives.
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
    }

    public void onResume()
    {
        super.onResume();
        // Reloading from page 1 on every resume, not once in onCreate, means that coming back from
        // the detail page, where a report may have been undone, shows its current status.
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    public void onEventMainThread(EventBusModel eventModel)
    {

        // Only QueryLossList replies are handled; any other event falls through both branches
        // untouched.
        if (eventModel.flag.equals(C.message.getSuccessFlag("QueryLossList")))
        {
            PackageModel packageModel = (PackageModel) eventModel.getData();

            if (packageModel.code==0)
            {
                // Code 0 with isNullRecord counts as an empty result: doOnFail gets the package,
                // so page 1 shows "no data" rather than a network error.
                if (!packageModel.isNullRecord)
                {
                    mAlarmInfoList = (List<ReportResponse>) packageModel.getData();
                    doOnSucc();
                }
                else
                {
                    doOnFail(packageModel);
                }
            }
            else {
                // A non-zero code is passed as null, which doOnFail shows as a network error on
                // page 1 or a failure toast on later pages.
                doOnFail(null);
            }
            if (null != mRefreshView)
            {
                // Ends the pull indicator whatever the outcome; without it the header or footer
                // spinner would keep turning.
                mRefreshView.onRefreshComplete();
            }
        }
        else if (eventModel.flag.equals(C.message.getFailureFlag("QueryLossList")))
        {
            if (null != mRefreshView)
            {
                mRefreshView.onRefreshComplete();
            }
            mLoadingView.setVisibility(View.GONE);
            // On page 1 the error screen with its retry button replaces the list; on later pages
            // the rows already loaded stay visible.
            if (mPageHelper.getCurPageIdx() == 1)
            {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNetworkError();
            }
            mPageHelper.pageFail();
        }
    }

    private void doOnSucc()
    {
        // Page 1 replaces everything: the full list is cleared first so rows from an earlier load
        // are not kept ahead of the addAll below.
        if (mPageHelper.getCurPageIdx() == 1)
        {
            mAllAlarmInfoList.clear();
            // An empty first page shows the no-result screen and leaves the adapter as it was.
            if (mAlarmInfoList.size() == 0)
            {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
            }
            else
            {
                mAdapter.setData(mAlarmInfoList);
                mLoadingView.setVisibility(View.GONE);
            }
        }
        else
        {
            // Later pages append, so the adapter and mAllAlarmInfoList grow by the same reply.
            mAdapter.addData(mAlarmInfoList);
        }
        mAllAlarmInfoList.addAll(mAlarmInfoList);
        // The request takes no page, so its reply holds every report and no page follows.
        mPageHelper.pageDone(0);
    }

    private void doOnFail(PackageModel result)
    {
        // On page 1 the message goes on the full-screen loading view: a null result shows the
        // network error, a non-null one (code 0 with no records) shows no result.
        if (mPageHelper.getCurPageIdx() == 1)
        {
            mLoadingView.setVisibility(View.VISIBLE);
            if (result == null)
            {
                mLoadingView.showNetworkError();
            }
            else
            {
                mLoadingView.showNoResultData();
            }
        }
        else
        {
            if (result == null)
            {
                ToastUtil.showToast(this, LanguageUtil.getInstance().getString("version_operation_failed"));
            }
            else if (result.code == 0)
            {
                ToastUtil.showToast(this, LanguageUtil.getInstance().getString("data_nomore"));
            }
            else
            {
                ToastUtil.showToast(this, result.code);
            }
        }
        mPageHelper.pageFail();
    }


    private void closeRedPoint()
    {
        // Runs only while GlobalData.isPush is set, and clears it first so a second call does
        // nothing. It posts an EventBusModel whose flag and caller are the JPushReceiver class
        // name, then cancels every notification this app has shown.
        if (GlobalData.isPush)
        {
            GlobalData.isPush = false;
            EventBusModel eventBusModel = new EventBusModel(4);
            eventBusModel.flag = "com.fennovel.app.modules.message.jpush.JPushReceiver";
            eventBusModel.caller = "com.fennovel.app.modules.message.jpush.JPushReceiver";
            EventBus.getDefault().post(eventBusModel);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
        }
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v)
    {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {

    }

    @Override
    public void onNextPage(int pageIdx, int pageSize)
    {
        // The page index and size are not passed along: the reply holds the whole list.
        mSProxy.Method("QueryLossList");
    }

    @Override
    public void onNetworkRetryEvent()
    {
        // The retry button on the error screen reloads from page 1, the same way onResume does.
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView)
    {
        // A header pull restarts at page 1; a footer pull asks for the next page.
        if (refreshView.isHeaderShown())
        {
            mPageHelper.reset();
            mPageHelper.nextPage();
        }
        else if (refreshView.isFooterShown())
        {
            // No request is sent in this branch, so no reply will end the footer spinner;
            // onRefreshComplete is called here by hand.
            if (!mPageHelper.hasNextPage())
            {
                showToast(LanguageUtil.getInstance().getString("data_nomore"));
                mRefreshView.onRefreshComplete();
            }
            else
            {
                mPageHelper.nextPage();
            }
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, final int position, long id)
    {
        // 列表带有下拉刷新头部，位置需减一
        final ReportResponse mReportResponse = mAllAlarmInfoList.get(position-1);
        Intent intent = new Intent(this,LostCarHistory2Activity.class);
        // The report goes as a Serializable extra, which LostCarHistory2Activity reads back with
        // getSerializableExtra under the same key.
        intent.putExtra("mReportResponse",mReportResponse);
        intent.putExtra("isReportHistory",true);
        startActivity(intent);
    }

    private boolean isLastItemVisible(AbsListView absListView)
    {
        // True when the last adapter position is on screen, e.g. getCount 12 and last visible
        // position 11.
        if ((absListView.getLastVisiblePosition() == (absListView.getCount() - 1)))
        {
            return true;
        }
        return false;
    }
}
