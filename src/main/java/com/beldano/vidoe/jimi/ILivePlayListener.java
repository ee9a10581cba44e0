package com.beldano.vidoe.jimi;

import com.ksyun.media.player.IMediaPlayer;

/**
 * Playback events of IPlayerManager's player, passed on as the player reports them.
 */
public interface ILivePlayListener {

    void onPrepared(IMediaPlayer player);

    void onCompletion(IMediaPlayer player);

    boolean onInfo(IMediaPlayer player, int what, int extra);

    void onVideoSizeChanged(IMediaPlayer player, int width, int height, int sarNum, int sarDen);

    /**
     * what and extra are the player's own codes, passed through unchanged.
     */
    boolean onError(IMediaPlayer player, int what, int extra);

    void onSeekComplete(IMediaPlayer player);
}
