/*
 * Plays a live camera stream from one device. onCreate sets up IPlayerManager on the surface with
 * the camera id and calls startPlay. The result arrives in startPlayResult, which on code 255 with
 * a URL feeds that URL to the player and schedules the heartbeat. The player starts once
 * preparation completes, and the heartbeat repeats every 15 s. onDestroy cancels the heartbeat,
 * detaches the listener, and stops and releases the player.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.beldano.vidoe.jimi.ILiveConnectListener;
import com.beldano.vidoe.jimi.IPlayerManager;
import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.ksyun.media.player.IMediaPlayer;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Live video of a device camera ("IMEI", "UUID" the camera's id, "CAMER_FLAG" "1" when it has a
 * second camera): asks the video service for a stream, plays it and keeps it alive with a
 * heartbeat until the screen closes.
 */
@ContentView(R.layout.remote_real_time_activity)
public class RemoteRealTimeActivity extends BaseActivity implements ILiveConnectListener {
    private static final long HEARTBEAT_DELAY = 15000;
    @ViewInject(R.id.real_time_surface)
    SurfaceView mSurfaceView;
    @ViewInject(R.id.real_time_state)
    TextView mStateTv;
    @ViewInject(R.id.real_time_switch)
    View mSwitchCamera;
    private IPlayerManager mPlayerManager;
    private final Handler mHandler = new Handler();
    /**
     * Reposts itself, so once started it runs every HEARTBEAT_DELAY until onDestroy removes the
     * handler's callbacks.
     */
    private final Runnable mHeartBeat = new Runnable() {
        @Override
        public void run() {
            mPlayerManager.sendHeartBeat("1");
            mHandler.postDelayed(this, HEARTBEAT_DELAY);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uuid = getIntent().getStringExtra("UUID");
        mSwitchCamera.setVisibility("1".equals(getIntent().getStringExtra("CAMER_FLAG")) ? View.VISIBLE : View.GONE);
        mPlayerManager = new IPlayerManager();
        // The camera id is used when present; otherwise the IMEI is used.
        mPlayerManager.init(this, mSurfaceView, uuid == null ? getIntent().getStringExtra("IMEI") : uuid, "YOUR_APP_KEY", "YOUR_APP_SECRET");
        mPlayerManager.setConnectListener(this);
        // Playback starts only after the prepareAsync issued in startPlayResult completes.
        mPlayerManager.getJimiMediaPlayer().setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer player) {
                mPlayerManager.getJimiMediaPlayer().start();
            }
        });
        mStateTv.setText("正在连接...");
        mPlayerManager.startPlay();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("activity_remote_control_shishishiping"));
    }

    @OnClick({R.id.real_time_switch})
    public void onClick(View v) {
        mPlayerManager.switchCamera();
    }

    // The results come on the network thread.
    @Override
    public void startPlayResult(final int code, final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The result may arrive after the screen has started closing; it is then ignored
                // so the player being torn down is not touched.
                if (isFinishing()) {
                    return;
                }
                // Any code other than 255, or a missing or empty URL, counts as a failed
                // connection.
                if (code != 255 || url == null || url.isEmpty()) {
                    mStateTv.setText("连接失败");
                    return;
                }
                try {
                    mPlayerManager.getJimiMediaPlayer().setDataSource(url);
                    mPlayerManager.getJimiMediaPlayer().prepareAsync();
                    mStateTv.setText("");
                    // The first heartbeat goes out one delay after the stream is set, not
                    // immediately.
                    mHandler.postDelayed(mHeartBeat, HEARTBEAT_DELAY);
                } catch (Exception e) {
                    mStateTv.setText("连接失败");
                }
            }
        });
    }

    @Override
    public void switchCameraResult(final int code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (code != 255) {
                    showToast("切换失败");
                }
            }
        });
    }

    @Override
    public void startVedioImageResult(int code) {
    }

    @Override
    public void stopVedioImageResult(int code) {
    }

    @Override
    public void stopPlayResult(int code) {
    }

    @Override
    public void sendHeartBeatResult(int code) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The heartbeat is cancelled and the listener cleared before the player stops, so no
        // heartbeat or late result reaches a stopped player.
        mHandler.removeCallbacksAndMessages(null);
        mPlayerManager.setConnectListener(null);
        mPlayerManager.stopPlay();
        mPlayerManager.getJimiMediaPlayer().stop();
        mPlayerManager.getJimiMediaPlayer().release();
    }
}
