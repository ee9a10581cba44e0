// Stand-in for the Baidu panorama SDK's PanoramaViewListener (the callbacks the app implements).
package com.baidu.lbsapi.panoramaview;

public interface PanoramaViewListener {
    void onDescriptionLoadEnd(String json);

    void onLoadPanoramaBegin();

    void onLoadPanoramaEnd(String json);

    void onLoadPanoramaError(String error);

    void onMessage(String msg, int type);

    void onCustomMarkerClick(String key);
}
