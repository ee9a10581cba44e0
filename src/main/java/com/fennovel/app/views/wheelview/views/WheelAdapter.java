package com.fennovel.app.views.wheelview.views;

/**
 * Items are plain strings; getMaximumLength reports a character count.
 */
public interface WheelAdapter {

    /** 展示 数量 **/
    int getItemsCount();

    /** 展示 数据 **/
    String getItem(int index);

    /** 获取 最长 字符数 **/
    int getMaximumLength();
}
