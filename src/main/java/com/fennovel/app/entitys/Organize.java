package com.fennovel.app.entitys;

import java.util.List;

/**
 * An organisation with its devices.
 */
public class Organize {

    public String id;
    public String name;
    /**
     * Null, not empty, when the reply has no device list.
     */
    public List<OrganizeDetail> devList;
}
