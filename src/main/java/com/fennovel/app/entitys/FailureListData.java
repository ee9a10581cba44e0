package com.fennovel.app.entitys;

import java.util.ArrayList;

/**
 * A page of device faults.
 */
public class FailureListData {

    /**
     * Null when the reply has no failureList key; a page with no faults holds an empty list
     * instead.
     */
    public ArrayList<FailureList> failureList;
}
