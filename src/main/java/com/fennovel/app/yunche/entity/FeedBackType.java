/*
 * One feedback type, held as an id and a name that can only be read.
 */
package com.fennovel.app.yunche.entity;

/**
 * A feedback type.
 */
public class FeedBackType {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
