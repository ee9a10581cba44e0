package com.fennovel.map.listener;

import com.baidu.lbsapi.panoramaview.PanoramaViewListener;

/**
 * 百度地图-全景
 *
 */
public interface OnPanoramaReadyCallback extends PanoramaViewListener {
}
