package com.fennovel.app.modules.device;

/**
 * Command log page of the commands that succeeded (isExecute "1").
 */
public class CommandSuccFragment extends CommandAllFragment {
    /**
     * Only the isExecute argument "1" sets this page apart; CommandFailFragment passes "0".
     */
    @Override
    public void getNetData(String pageIndex, String pageSize) {
        mSProxy.Method("QueryInstructionLog", getImei(), "1", "", "", pageIndex, pageSize);
    }
}
