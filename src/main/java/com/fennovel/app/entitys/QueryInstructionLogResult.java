package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * A sent command: isExecute 0 failed, 1 done, 3 waiting, 4 waiting to be cancelled; isOffLine "1" when sent offline.
 */
public class QueryInstructionLogResult implements Serializable {

    public String id;
    public String codeName;
    public String receiveDevice;
    public String sendTime;
    public String isOffLine;
    /**
     * Text, so compare it with "4" and the like. CommandAllFragment sets it to "4" after a cancel.
     */
    public String isExecute;
    public String status;
}
