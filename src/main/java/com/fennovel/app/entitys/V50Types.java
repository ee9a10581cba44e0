/*
 * A model (mcType) with its list of types. Each DataBean pairs an id with a typeName to show, and
 * both are read-only through getters.
 */
package com.fennovel.app.entitys;

import java.util.List;

/**
 * Instruction types of a V50 device model.
 */
public class V50Types {

    private String mcType;
    private List<DataBean> data;

    public String getMcType() {
        return mcType;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String typeName;

        public String getId() {
            return id;
        }

        public String getTypeName() {
            return typeName;
        }
    }
}
