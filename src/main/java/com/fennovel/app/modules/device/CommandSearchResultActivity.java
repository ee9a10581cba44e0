package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.View;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.QueryInstructionLogResult;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.SearchCommandAllAdapter;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Commands of the log of a device ("imei" extra) that match a keyword ("keyword" extra), paged;
 * a command still waiting can be cancelled.
 */
@ContentView(R.layout.command_search_result_activity)
public class CommandSearchResultActivity extends BaseActivity implements PageHelper.onPageHelperListener,
        PullToRefreshBase.OnRefreshListener, LoadingView.onNetworkRetryListener {
    /**
     * Row whose cancel was confirmed last (set by SearchCommandAllAdapter).
     */
    public static int itemPosition = -1;
    @ViewInject(R.id.common_listview)
    PullToRefreshListView mRefreshView;
    @ViewInject(R.id.common_loadingview)
    LoadingView mLoadingView;
    private SearchCommandAllAdapter mAdapter;
    private final PageHelper mPageHelper = new PageHelper();
    private String mImei, mKeyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mImei = getIntent().getStringExtra("imei");
        mKeyword = getIntent().getStringExtra("keyword");
        mAdapter = new SearchCommandAllAdapter(this);
        mRefreshView.setAdapter(mAdapter);
        mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshView.setOnRefreshListener(this);
        mLoadingView.setNetworkRetryListener(this);
        mPageHelper.setOnPageHelperListener(this);
        onNetworkRetryEvent();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("common_commond"));
    }

    @Override
    public void onNextPage(int pageIdx, int pageSize) {
        mSProxy.Method("QueryInstructionLog", mImei == null ? "" : mImei, "", "", mKeyword == null ? "" : mKeyword, pageIdx + "", pageSize + "");
    }

    @Override
    public void onNetworkRetryEvent() {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if (refreshView.isHeaderShown()) {
            mPageHelper.reset();
            mPageHelper.nextPage();
        } else if (mPageHelper.hasNextPage()) {
            mPageHelper.nextPage();
        } else {
            showToast(mLanguageUtil.getString("data_nomore"));
            mRefreshView.onRefreshComplete();
        }
    }

    public void onEventMainThread(EventBusModel model) {
        if (model.flag.equals(C.message.getSuccessFlag("QueryInstructionLog")) && "CommandSearchResultActivity.onNextPage".equals(model.caller)) {
            mRefreshView.onRefreshComplete();
            PackageModel result = model.getData();
            List<QueryInstructionLogResult> list = result.code == 0 && !result.isNullRecord
                    ? (List<QueryInstructionLogResult>) result.getData() : null;
            int size = list == null ? 0 : list.size();
            if (mPageHelper.getCurPageIdx() == 1) {
                if (size == 0) {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showNoResultData();
                } else {
                    mLoadingView.setVisibility(View.GONE);
                    mAdapter.setData(list);
                }
            } else if (size > 0) {
                mAdapter.addData(list);
            } else {
                showToast(mLanguageUtil.getString("data_nomore"));
            }
            mPageHelper.pageDone(size);
        } else if (model.flag.equals(C.message.getFailureFlag("QueryInstructionLog")) && "CommandSearchResultActivity.onNextPage".equals(model.caller)) {
            mRefreshView.onRefreshComplete();
            if (mPageHelper.getCurPageIdx() == 1) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNetworkError();
            }
            mPageHelper.pageFail();
        }
        if (model.caller != null && model.caller.startsWith("SearchCommandAllAdapter")) {
            if (model.flag.equals(C.message.getSuccessFlag("CancelInstruction"))) {
                if (model.getCode() == 0 && itemPosition >= 0 && itemPosition < mAdapter.getCount()) {
                    mAdapter.getList().get(itemPosition).isExecute = "4";
                    mAdapter.notifyDataSetChanged();
                } else if (model.getCode() != 0) {
                    showToast(RetCode.getCodeMsg(this, model.getCode()));
                }
            } else if (model.flag.equals(C.message.getFailureFlag("CancelInstruction"))) {
                showToast(mLanguageUtil.getString("version_operation_failed"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
