package com.fennovel.map.listener;

import com.baidu.navisdk.adapter.BaiduNaviManager;

/**
 * 百度地图-导航初始化接口
 */
public interface OnMyNaviInitListener extends BaiduNaviManager.NaviInitListener {
}
