package com.beldano.vidoe.jimi;

/**
 * Results of the live-video commands that IPlayerManager sends (code 255 = done, -1 = no answer).
 */
public interface ILiveConnectListener {

    /**
     * Only the start result carries a url; the others carry a code only.
     */
    void startPlayResult(int code, String url);

    void stopPlayResult(int code);

    void switchCameraResult(int code);

    void startVedioImageResult(int code);

    void stopVedioImageResult(int code);

    void sendHeartBeatResult(int code);
}
