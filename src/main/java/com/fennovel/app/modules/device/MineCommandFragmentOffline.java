package com.fennovel.app.modules.device;

import com.fennovel.app.entitys.QueryInstructionLogResult;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.device.adapter.CommandListAdapter;
import com.fennovel.app.service.ServiceProcessProxy;

/**
 * The commands of the host screen's device that were sent offline (isOffLine "1"); one still
 * waiting can be cancelled. The page, its replies and the cancel are CommandAllFragment's; the
 * cancelled row is MineCommandFragmentOffline.itemPosition (CommandAllFragment's field).
 */
public class MineCommandFragmentOffline extends CommandAllFragment {

    @Override
    protected BaseViewHolderAdapter<QueryInstructionLogResult, ?> createAdapter() {
        // The adapter sends the cancel through the proxy.
        return new CommandListAdapter(getActivity(), null, ServiceProcessProxy.getInstance());
    }

    @Override
    public void getNetData(String pageIndex, String pageSize) {
        mSProxy.Method("QueryInstructionLog", getImei(), "", "1", "", pageIndex, pageSize);
    }
}
