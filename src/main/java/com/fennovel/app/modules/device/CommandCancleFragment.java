package com.fennovel.app.modules.device;

/**
 * Command log page of the commands waiting to be cancelled (isExecute "4").
 */
public class CommandCancleFragment extends CommandAllFragment {
    @Override
    public void getNetData(String pageIndex, String pageSize) {
        // Only isExecute "4" differs from the parent's query.
        mSProxy.Method("QueryInstructionLog", getImei(), "4", "", "", pageIndex, pageSize);
    }
}
