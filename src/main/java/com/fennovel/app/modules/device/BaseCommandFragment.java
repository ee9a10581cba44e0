/*
 * Base for fragments that page through instruction log entries with pull-to-refresh. A subclass
 * assigns mRefreshView, mLoadingView and mPageHelper before onResume, implements getNetData, and
 * after each reply fills mLogList and calls doOnSucc or doOnFail. onNextPage, the PageHelper
 * listener callback, forwards page index and size to getNetData as strings, while pageDone and
 * pageFail report the outcome back. Network-loss events from EventBus end the loading or refresh
 * state.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.View;

import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.QueryInstructionLogResult;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public abstract class BaseCommandFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, PageHelper.onPageHelperListener, LoadingView.onNetworkRetryListener {


    protected  PageHelper mPageHelper;

    protected  PullToRefreshListView mRefreshView;
    protected  LoadingView mLoadingView;
    protected ArrayList<QueryInstructionLogResult> mLogList;
    protected ArrayList<QueryInstructionLogResult> mSumLogList;


    @Override
    public void initNavigationBar() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every resume starts over at the first page with the loading view shown, so returning to the
     * fragment reloads the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        mPageHelper.reset();
        mPageHelper.nextPage();
        mLoadingView.showLoadingView();
    }

    @Override
    public void onNextPage(int pageIndex, int pageSize) {
        getNetData(pageIndex + "", pageSize + "");
    }

    public abstract void getNetData(String pageIndex, String pageSize);


    public void onEventMainThread(EventBusModel model) {

        // Only the network receiver's flag is handled; other events are ignored.
        if (model.flag.equals("com.fennovel.app.reciver.Networkreciver")) {

            doOnNetError();
        }

    }

    /**
     * During a first load the visible loading view switches to its network-error state; otherwise
     * the list stays, the loading view is hidden and any pull animation is stopped.
     */
    private void doOnNetError() {
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.showNetworkError();
        } else {
            mLoadingView.setVisibility(View.GONE);
            if (mRefreshView.isRefreshing()) {
                mRefreshView.onRefreshComplete();
            }
        }

    }

    /**
     * 响应网络重试事件
     */
    @Override
    public void onNetworkRetryEvent() {
        mPageHelper.reset();
        mPageHelper.nextPage();
    }



    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // With no further page, the pull ends at once with a toast and no request is sent.
        if (!mPageHelper.hasNextPage()) {
            ToastUtil.showToast(getActivity(), mLanguageUtil.getString("data_nomore"));
            mRefreshView.onRefreshComplete();
        } else {
            mPageHelper.nextPage();
        }

    }

    /**
     * Page 1 replaces the adapter's data, or shows the no-result view when mLogList is empty;
     * later pages append. pageDone gets the row count, for example 0 for an empty later page.
     */
    protected void doOnSucc(BaseViewHolderAdapter adapter) {
        if (mPageHelper.getCurPageIdx() == 1) {
            if (mLogList.size() == 0) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();

            } else {
                adapter.setData(mLogList);
                mLoadingView.setVisibility(View.GONE);
            }

        } else {

            adapter.addData(mLogList);
        }
        mPageHelper.pageDone(mLogList.size());
    }

    /**
     * A null result means no reply: on page 1 that shows the network-error view, and any other
     * result shows the no-result view. On later pages the list stays and a toast reports code 0 as
     * no more data and other codes by their own message.
     */
    protected void doOnFail(PackageModel result) {
        if (mPageHelper.getCurPageIdx() == 1) {
            mLoadingView.setVisibility(View.VISIBLE);
            if (result == null) {
                mLoadingView.showNetworkError();
            } else {
                mLoadingView.showNoResultData();
            }
        } else {
            if (result == null) {

                ToastUtil.showToast(getActivity(), mLanguageUtil.getString("version_operation_failed"));
            } else if (result.code == 0) {

                ToastUtil.showToast(getActivity(), mLanguageUtil.getString("data_nomore"));
            } else {

                ToastUtil.showToast(getActivity(), result.code);
            }
        }

        // Reached in every branch, so PageHelper always records the failed page.
        mPageHelper.pageFail();
    }
}
