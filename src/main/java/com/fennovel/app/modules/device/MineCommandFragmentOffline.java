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
import com.fennovel.app.modules.device.adapter.CommandListAdapter;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The commands of the host screen's device that were sent offline (isOffLine "1"); one still
 * waiting can be cancelled.
 */
public class MineCommandFragmentOffline extends BaseCommandFragment {
    /**
     * Row whose cancel was confirmed last (set by CommandListAdapter).
     */
    public static int itemPosition = -1;
    private CommandListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.command_log_page, container, false);
        mRefreshView = (PullToRefreshListView) view.findViewById(R.id.common_listview);
        mLoadingView = (LoadingView) view.findViewById(R.id.common_loadingview);
        mLoadingView.setNetworkRetryListener(this);
        mPageHelper = new PageHelper();
        mPageHelper.setOnPageHelperListener(this);
        mRefreshView.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter sends the cancel through the proxy, which is set by the base class here.
        mAdapter = new CommandListAdapter(getActivity(), null, mSProxy);
        mRefreshView.setAdapter(mAdapter);
    }

    @Override
    public void getNetData(String pageIndex, String pageSize) {
        String imei = getActivity().getIntent().getStringExtra("imei");
        mSProxy.Method("QueryInstructionLog", imei == null ? "" : imei, "", "1", "", pageIndex, pageSize);
    }

    @Override
    public void onEventMainThread(EventBusModel model) {
        super.onEventMainThread(model);
        if (model.flag.equals(C.message.getSuccessFlag("QueryInstructionLog")) && "MineCommandFragmentOffline.getNetData".equals(model.caller)) {
            if (mRefreshView.isRefreshing()) {
                mRefreshView.onRefreshComplete();
            }
            PackageModel result = model.getData();
            if (result.code == 0) {
                mLogList = new ArrayList<>();
                if (!result.isNullRecord && result.getData() != null) {
                    mLogList.addAll((List<QueryInstructionLogResult>) result.getData());
                }
                doOnSucc(mAdapter);
            } else {
                doOnFail(result);
            }
        } else if (model.flag.equals(C.message.getFailureFlag("QueryInstructionLog")) && "MineCommandFragmentOffline.getNetData".equals(model.caller)) {
            if (mRefreshView.isRefreshing()) {
                mRefreshView.onRefreshComplete();
            }
            doOnFail(null);
        }
        if (model.caller != null && model.caller.startsWith("CommandListAdapter")) {
            if (model.flag.equals(C.message.getSuccessFlag("CancelInstruction"))) {
                if (model.getCode() == 0 && itemPosition >= 0 && itemPosition < mAdapter.getCount()) {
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
