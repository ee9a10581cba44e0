package com.fennovel.app.modules.device;

/**
 * Command log page of the commands that failed (isExecute "0").
 */
public class CommandFailFragment extends CommandAllFragment {
    /**
     * Only the isExecute argument "0" sets this page apart; CommandSuccFragment passes "1".
     */
    @Override
    public void getNetData(String pageIndex, String pageSize) {
        mSProxy.Method("QueryInstructionLog", getImei(), "0", "", "", pageIndex, pageSize);
    }
}
