package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * A navigation app offered to the user: id 1 Baidu, 2 Gaode, 3 Google, 4 Tencent.
 */
public class MapAppBean implements Serializable {

    public String name;
    public int drawable;
    /**
     * Use id, not name, to tell the apps apart: 1 Baidu, 2 Gaode, 3 Google, 4 Tencent.
     */
    public int id;
}
