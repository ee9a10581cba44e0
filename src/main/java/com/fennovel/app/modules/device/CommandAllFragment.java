package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.QueryInstructionLogResult;
import com.fennovel.app.modules.device.adapter.CommandAllAdapter;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Command log of the host screen's device ("imei" extra of the activity), every state. The
 * successful, failed and cancelled pages extend this one and only change the query.
 * QueryInstructionLog(imei, isExecute, isOffLine, keyword, pageNo, pageSize).
 */
public class CommandAllFragment extends BaseCommandFragment {
    /**
     * Row whose cancel was confirmed last (set by CommandAllAdapter).
     */
    public static int itemPosition = -1;
    private CommandAllAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.command_log_page, container, false);
        mRefreshView = (PullToRefreshListView) view.findViewById(R.id.common_listview);
        mLoadingView = (LoadingView) view.findViewById(R.id.common_loadingview);
        mLoadingView.setNetworkRetryListener(this);
        // PageHelper drives the paging and calls getNetData with the page index and size.
        mPageHelper = new PageHelper();
        mPageHelper.setOnPageHelperListener(this);
        mAdapter = new CommandAllAdapter(getActivity(), null);
        mRefreshView.setAdapter(mAdapter);
        mRefreshView.setOnRefreshListener(this);
        return view;
    }

    protected String getImei() {
        String imei = getActivity().getIntent().getStringExtra("imei");
        // Empty instead of null, so the query always gets a text argument.
        return imei == null ? "" : imei;
    }

    @Override
    public void getNetData(String pageIndex, String pageSize) {
        // Empty isExecute, isOffLine and keyword ask for every state; the subclasses fill
        // isExecute.
        mSProxy.Method("QueryInstructionLog", getImei(), "", "", "", pageIndex, pageSize);
    }

    @Override
    public void onEventMainThread(EventBusModel model) {
        super.onEventMainThread(model);
        // Every page asks from its own getNetData, so the caller tells the pages' replies apart.
        String caller = getClass().getSimpleName() + ".getNetData";
        if (model.flag.equals(C.message.getSuccessFlag("QueryInstructionLog")) && caller.equals(model.caller)) {
            // Ends the pull-to-refresh on a good or a bad reply alike.
            if (mRefreshView.isRefreshing()) {
                mRefreshView.onRefreshComplete();
            }
            PackageModel result = model.getData();
            if (result.code == 0) {
                // mLogList is replaced, not appended to, on each reply.
                mLogList = new ArrayList<>();
                // isNullRecord or null data give an empty list, not an error.
                if (!result.isNullRecord && result.getData() != null) {
                    mLogList.addAll((List<QueryInstructionLogResult>) result.getData());
                }
                doOnSucc(mAdapter);
            } else {
                doOnFail(result);
            }
        } else if (model.flag.equals(C.message.getFailureFlag("QueryInstructionLog")) && caller.equals(model.caller)) {
            if (mRefreshView.isRefreshing()) {
                mRefreshView.onRefreshComplete();
            }
            // Null: a network failure has no reply to show.
            doOnFail(null);
        }
        // A command sent from the host screen is a new log row.
        if (model.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct")) && "CommandActivity.sendCommand".equals(model.caller)) {
            // Reloads from the first page so the new command is listed.
            mPageHelper.reset();
            mPageHelper.nextPage();
        }
        // Only commands waiting to be sent can be cancelled, and of the pages only this one lists
        // them; it takes the replies of its adapter.
        if (getClass() == CommandAllFragment.class && model.caller != null
                && model.caller.startsWith("CommandAllAdapter")) {
            if (model.flag.equals(C.message.getSuccessFlag("CancelInstruction"))) {
                // The bounds check covers a list that was cleared or shortened since the cancel
                // was confirmed; itemPosition -1 means no row.
                if (model.getCode() == 0 && itemPosition >= 0 && itemPosition < mAdapter.getCount()) {
                    // The row is marked as waiting to be cancelled here, without reloading the
                    // page.
                    mAdapter.getList().get(itemPosition).isExecute = "4";
                    mAdapter.notifyDataSetChanged();
                } else if (model.getCode() != 0) {
                    ToastUtil.showToast(getActivity(), RetCode.getCodeMsg(getActivity(), model.getCode()));
                }
            } else if (model.flag.equals(C.message.getFailureFlag("CancelInstruction"))) {
                ToastUtil.showToast(getActivity(), mLanguageUtil.getString("version_operation_failed"));
            }
        }
    }
}
