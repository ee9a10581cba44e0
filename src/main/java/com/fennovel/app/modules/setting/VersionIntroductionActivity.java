/*
 * Shows a paged, pull-to-refresh list of version introductions and opens one of them in a web
 * view. PageHelper tracks the page. Its onNextPage callback sends "QueryVersionList" with the page
 * index and size through mSProxy. The reply arrives in onEventMainThread, which passes it to
 * doOnSucc or doOnFail, and these report back with pageDone or pageFail. Loads start from
 * onCreate, a header or footer pull, a network retry, or scrolling to the last row. The
 * LoadingView covers the list when the first page is empty or fails.
 */
package com.fennovel.app.modules.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.Version;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.setting.adapter.VersionIntrAdapter;
import com.fennovel.app.utils.CalcUtils;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.fennovel.app.yunche.activity.MyWebViewActivity;
import com.fennovel.httpcrypt.utils.HttpCrypto;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_version_list)
public class VersionIntroductionActivity extends BaseActivity implements PageHelper.onPageHelperListener, PullToRefreshBase.OnRefreshListener, LoadingView.onNetworkRetryListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    @ViewInject(R.id.plv_version)
    PullToRefreshListView rvVersion;

    @ViewInject(R.id.common_loadingview)
    LoadingView mCommonLoadingView;

    /**
     * Each first-page check compares getCurPageIdx() with 1.
     */
    private PageHelper mPageHelper;// 页面管理者
    private VersionIntrAdapter mAdapter;
    private List<Version> versionList = new ArrayList<>();

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.version_introduction));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initView();
        getVersionList();
    }

    private void initView() {
        rvVersion.getRefreshableView().setDividerHeight(CalcUtils.dp2px(getBaseContext(),1));
        rvVersion.getRefreshableView().setOnScrollListener(this);
        mAdapter = new VersionIntrAdapter(this, null);
        rvVersion.setOnItemClickListener(this);
        rvVersion.setAdapter(mAdapter);
        // BOTH allows a header pull to reload and a footer pull to load more. onRefresh decides
        // which one happened.
        rvVersion.setMode(PullToRefreshBase.Mode.BOTH);
        rvVersion.setOnRefreshListener(this);
        mCommonLoadingView.setNetworkRetryListener(this);
        mCommonLoadingView.setVisibility(View.VISIBLE);
        mCommonLoadingView.showLoadingView();
        mPageHelper = new PageHelper();
        mPageHelper.setOnPageHelperListener(this);
    }

    private void getVersionList() {
        // reset followed by nextPage is the pattern used for every reload from page 1.
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    public void onEventMainThread(EventBusModel messageEvent) {
        if (messageEvent.flag.equals(C.message.getSuccessFlag("QueryVersionList"))) {
            PackageModel p = (PackageModel) messageEvent.getData();
            // Code 0 with records counts as success. Code 0 with isNullRecord goes to doOnFail
            // with the model, meaning no data. Any other code goes to doOnFail with null, which is
            // treated like a network error. The refresh spinner is stopped in every branch.
            if (p.code == 0) {
                if (!p.isNullRecord) {
                    versionList = (List<Version>) p.getData();
                    doOnSucc();
                } else {
                    doOnFail(p);
                }
            } else {
                doOnFail(null);
            }
            if (rvVersion != null) {
                rvVersion.onRefreshComplete();
            }
        } else if (messageEvent.flag.equals(C.message.getFailureFlag("QueryVersionList"))) {
            if (rvVersion != null) {
                rvVersion.onRefreshComplete();
            }
            mCommonLoadingView.setVisibility(View.GONE);
            // Only a failure on the first page shows the retry screen. On later pages the rows
            // already loaded stay visible.
            if (mPageHelper.getCurPageIdx() == 1) {
                mCommonLoadingView.setVisibility(View.VISIBLE);
                mCommonLoadingView.showNetworkError();
            }
            mPageHelper.pageFail();
        }
    }

    private void doOnSucc() {
        // The first page replaces the adapter's rows, and later pages are appended. An empty first
        // page shows the no-result view instead.
        if (mPageHelper.getCurPageIdx() == 1) {
            if (versionList.size() == 0) {
                mCommonLoadingView.setVisibility(View.VISIBLE);
                mCommonLoadingView.showNoResultData();
            } else {
                mAdapter.setData(versionList);
                mCommonLoadingView.setVisibility(View.GONE);
            }
        } else {
            mAdapter.addData(versionList);
        }
        mPageHelper.pageDone(versionList.size());
    }

    private void doOnFail(PackageModel<List<Version>> model) {
        if (mPageHelper.getCurPageIdx() == 1) {
            mCommonLoadingView.setVisibility(View.VISIBLE);
            // A null model means a failed request or a non-zero code. A non-null model means the
            // server returned no records.
            if (model == null) {
                mCommonLoadingView.showNetworkError();
            } else {
                mCommonLoadingView.showNoResultData();
            }
        } else {
            if (model == null) {
                showToast(LanguageUtil.getInstance().getString("version_operation_failed"));
            } else {
                if (model.code == 0) {
                    showToast(LanguageUtil.getInstance().getString("data_nomore"));
                } else {
                    showToast(model.msg);
                }
            }
        }
        mPageHelper.pageFail();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page when scrolling settles with the last row visible and PageHelper
        // reports more pages.
        boolean canLoadMore = isLastItemVisible(view) && mPageHelper.hasNextPage();
        if(canLoadMore){
            rvVersion.setAutoPullUpLoading(true);
            mPageHelper.nextPage();
        }
    }

    private boolean isLastItemVisible(AbsListView view) {
        return (view.getLastVisiblePosition() == view.getCount() - 1);// 滑到最后一个Item可见
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        List<Version> data = mAdapter.getList();
        // The position counts the pull-to-refresh header row, so position 1 maps to data index 0.
        i-=1;//减去1个headerview
        Intent intent = new Intent(VersionIntroductionActivity.this,MyWebViewActivity.class);
        intent.putExtra("title",data.get(i).getVersionName());
        Map<String,String> params = new HashMap<>();
        DateToStringUtils.timeStamp2Date(System.currentTimeMillis(),null);
        params.put("accessToken", SharedPre.getInstance(MainApplication.getInstance()).getToken());
        params.put("ver", "1");
        params.put("versionIntroduceId",data.get(i).getVersionIntroduceId());
        params.put("method","introduceVersion");
        // The same four parameters are signed with MD5 and then repeated, with the sign, in the
        // page URL's query string.
        String sign = HttpCrypto.getInstance(this).signRequest(params,"YOUR_SIGN_KEY","md5");
        String url = Constant.API_HOST+"static/public/introduceVersion/index.html#/richText?accessToken="+ SharedPre.getInstance(MainApplication.getInstance()).getToken()+"&method=introduceVersion&sign="+sign+"&ver=1"+"&versionIntroduceId="+data.get(i).getVersionIntroduceId();
        intent.putExtra("url",url);
        intent.putExtra("title","版本介绍");
        startActivity(intent);


    }

    @Override
    public void onNetworkRetryEvent() {
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onNextPage(int nextPageIdx, int nextPageSize) {
        mSProxy.Method("QueryVersionList", "" + nextPageIdx, "" + nextPageSize);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A header pull restarts from page 1. A footer pull loads the next page, or shows "no more
        // data" and stops the spinner when nothing is left.
        if (refreshView.isHeaderShown()) {
            mPageHelper.reset();
            mPageHelper.nextPage();
        } else if (refreshView.isFooterShown()) {
            if (!mPageHelper.hasNextPage()) {
                showToast(LanguageUtil.getInstance().getString("data_nomore"));
                rvVersion.onRefreshComplete();
            } else {
                mPageHelper.nextPage();
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
