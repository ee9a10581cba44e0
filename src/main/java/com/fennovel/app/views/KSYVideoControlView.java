/*
 * Drives a KSYTextureView player from a bar made of a play/pause checkbox, a seek bar, two time
 * labels and a fullscreen checkbox, and passes player events on to an optional
 * onPlaySateChangeListener. The host calls initKSYTextureView to attach the player and register
 * the listener fields, then calls setVideoPath. Once the player is prepared, the bar enables its
 * controls and checks the play box, and that box's change handler is what actually starts
 * playback. The view's Handler carries two messages: a progress tick that re-posts itself every
 * second and feeds the seek bar, and a delayed hide that makes the bar invisible unless the user
 * is dragging. VideoEnd and resetControlBar clear both messages and return the widgets to a
 * zeroed, disabled state.
 */
package com.fennovel.app.views;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ToastUtil;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYTextureView;

import java.io.IOException;

/**
 * 功能：播放控制栏
 */
public class KSYVideoControlView extends LinearLayout implements SeekBar.OnSeekBarChangeListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Message codes handled by mHandler: PROGRESS_MSG copies the player position into the seek bar
     * and re-posts itself one second later, and HIDE_MESSAGE hides the bar.
     */
    private final int PROGRESS_MSG = 0;
    private final int HIDE_MESSAGE = 1;

    // 是否正在拖动进度条
    private boolean isTracking = false;


    // 控制控件
    private SeekBar mSeekBar;
    private CheckBox mVideoControl;
    private TextView mTvTotalTime;
    private TextView mTvCurrentTime;

    // 全屏控件
    private CheckBox mScreenSwitchButton;

    // 播放器
    private int mVideoWidth;
    private int mVideoHeight;
    private KSYTextureView mKSYTextureView;

    // 播放状态自定义监听
    private onPlaySateChangeListener mOnPlaySateChangeListener;

    // 上下文
    private Activity mContext;

    private View mChildContentView;

    /**
     * Both constructors inflate the bar at once, and the context must be an Activity, because
     * addVideoControlView casts it and any other Context throws ClassCastException.
     */
    public KSYVideoControlView(Context context) {
        super(context);
        addVideoControlView(context);
    }

    public KSYVideoControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addVideoControlView(context);
    }

    /**
     * 启用控制栏的各个控件
     */
    private void canOperateControlBar() {
        // Called only after the player is prepared; VideoEnd disables all three controls again,
        // while resetControlBar disables only the seek bar and the play box.
        mSeekBar.setEnabled(true);
        mScreenSwitchButton.setEnabled(true);
        mVideoControl.setEnabled(true);
    }

    /**
     * 显示播放视频的时间与进度，并更新进度
     */
    private void showPlayInfo() {
        // The duration in milliseconds becomes the seek bar maximum, so progress values are
        // milliseconds and go straight to seekTo and come straight from getCurrentPosition.
        mSeekBar.setMax((int) mKSYTextureView.getDuration());
        mTvTotalTime.setText(generateMediaTime(mKSYTextureView.getDuration()));

        if (getVisibility() != VISIBLE)
            setVisibility(VISIBLE);

        // The first tick comes one second later. If changePlayState has already queued a tick, the
        // handler drops the extra one, because each tick removes any pending copies before it
        // re-posts.
        mHandler.sendEmptyMessageDelayed(PROGRESS_MSG, 1000);
        // 5秒后隐藏控制栏
        mHandler.sendEmptyMessageDelayed(HIDE_MESSAGE, 5000);
    }

    private void initChildView() {
        // This view listens to all three widgets, and onCheckedChanged tells the two checkboxes
        // apart by their ids.
        mSeekBar.setOnSeekBarChangeListener(this);
        mVideoControl.setOnCheckedChangeListener(this);
        mScreenSwitchButton.setOnCheckedChangeListener(this);
    }

    /**
     * 添加子视图
     *
     * @param context
     */
    private void addVideoControlView(Context context) {
        // With this view as the root, the layout's children are attached directly to this
        // LinearLayout, so the returned view is this view itself.
        mChildContentView = LayoutInflater.from(context).inflate(R.layout.media_ijkvideo_control_layout, this);

        mSeekBar = (SeekBar) mChildContentView.findViewById(R.id.video_seek_bar);

        mVideoControl = (CheckBox) mChildContentView.findViewById(R.id.cb_video_control);

        mTvTotalTime = (TextView) mChildContentView.findViewById(R.id.total_play_time);

        mTvCurrentTime = (TextView) mChildContentView.findViewById(R.id.tv_current_play_time);

        mScreenSwitchButton = (CheckBox) mChildContentView.findViewById(R.id.screen_switch_button);

        mContext = (Activity) context;

        initChildView();
    }


    public void initKSYTextureView(KSYTextureView ksyTextureView){
        // Must run before setVideoPath or any play control, because those methods use
        // mKSYTextureView without checking it for null.
        mKSYTextureView = ksyTextureView;
        mKSYTextureView.setOnPreparedListener(mPreparedListener);
        mKSYTextureView.setOnErrorListener(mOnErrorListener);
        mKSYTextureView.setOnInfoListener(mInfoListener);
        mKSYTextureView.setOnCompletionListener(mOnCompletionListener);
        mKSYTextureView.setOnVideoSizeChangedListener(mSizeChangedListener);

        mKSYTextureView.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        mKSYTextureView.setOnSeekCompleteListener(mOnSeekCompleteListener);
        mKSYTextureView.setOnMessageListener(mOnMessageListener);
    }

    /**
     * 设置视频路径
     */
    public void setVideoPath(String path) {
        // An IOException is only printed, and prepareAsync runs either way; the outcome arrives
        // later through mPreparedListener or mOnErrorListener.
        try {
            mKSYTextureView.setDataSource(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mKSYTextureView.prepareAsync();
    }

    /**
     * 根据SeekBar拖动改变video的播放进度
     *
     * @param seekBar
     * @param progress
     * @param fromUser
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // A drag seeks on every progress step, not only when the finger is released. isTracking is
        // set here because onStartTrackingTouch is empty, and it stops the hide message from
        // hiding the bar during a drag.
        if (fromUser) {
            mKSYTextureView.seekTo(progress);
            isTracking = true;
        } else {
            // Changes that do not come from the user come from handler ticks, completion and
            // resets. For example, progress 65000 is shown as "01:05".
            mTvCurrentTime.setText(generateMediaTime(progress));
            //如果播放进度改变，进行回调
            if (mOnPlaySateChangeListener != null) {
                mOnPlaySateChangeListener.onProgressUpdate(seekBar.getMax(), progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Schedules a fresh hide five seconds after release, since any hide that fired during the
        // drag was ignored.
        isTracking = false;
        //5秒后隐藏控制栏
        mHandler.sendEmptyMessageDelayed(HIDE_MESSAGE, 5000);
    }

    /**
     * 重置时间栏
     */
    public void resetControlBar() {
        // Removes every pending tick and hide so that no tick reads the player after it is
        // released. Unchecking the play box before stop routes through changePlayState, which
        // pauses a playing player and reports onPause.
        mHandler.removeCallbacksAndMessages(null);
        mVideoControl.setChecked(false);
        mKSYTextureView.stop();
        mKSYTextureView.release();
        // From here on, a new player must be attached with initKSYTextureView before setVideoPath
        // or the play controls are used; VideoEnd and hasPlayed check for null.
        mKSYTextureView =null;
        mSeekBar.setProgress(0);
        mSeekBar.setMax(0);
        mTvCurrentTime.setText("00:00:00");
        mTvTotalTime.setText("00:00:00");
        mSeekBar.setEnabled(false);
        mVideoControl.setEnabled(false);
    }

    /**
     * 播放状态变化的事件监听
     *
     * @param onPlaySateChangeListener
     */
    public void setOnPlaySateChangeListener(onPlaySateChangeListener onPlaySateChangeListener) {
        this.mOnPlaySateChangeListener = onPlaySateChangeListener;
    }

    /**
     * 格式化播放时间
     *
     * @param time
     * @return
     */
    private String generateMediaTime(long time) {
        // Worked example: 3725000 ms gives 3725 s, which is hour 1, minute 2, second 5, so the
        // result is "01:02:05".
        int totalSeconds = (int) (time / 1000);
        int second = totalSeconds % 60;
        int minute = (totalSeconds / 60) % 60;
        int hour = totalSeconds / 3600;

        // The hour field appears only for times of one hour or more, so 65000 ms gives "01:05".
        return hour > 0 ? String.format("%02d:%02d:%02d", hour, minute, second)
                : String.format("%02d:%02d", minute, second);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.cb_video_control) {
            changePlayState(isChecked);

        } else if (id == R.id.screen_switch_button) {
            changeScreenOrientation(isChecked);
        }
    }

    /**
     * 根据CheckBox 的状态参数，改变屏幕方向
     *
     * @param isChecked
     */
    private void changeScreenOrientation(boolean isChecked) {
        // isLandscape matches only SCREEN_ORIENTATION_LANDSCAPE. So checking the box in reverse
        // landscape still requests landscape, and unchecking it there requests nothing.
        if (isChecked && !isLandscape()) {
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else if (!isChecked && isLandscape()) {
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 根据CheckBox的状态，改变播放状态
     */
    private void changePlayState(boolean isChecked) {
        // The isPlaying guards make repeated setChecked calls have no further effect. Starting
        // posts a tick at once only when none is pending, which keeps a single tick chain; onPlay
        // is reported separately by the info listener.
        if (isChecked && !mKSYTextureView.isPlaying()) {
            mKSYTextureView.start();
            if (!mHandler.hasMessages(PROGRESS_MSG))
                mHandler.sendEmptyMessage(PROGRESS_MSG);

        } else if (!isChecked && mKSYTextureView.isPlaying()) {
            // Pausing removes the ticks, so the seek bar and the current-time label stay frozen
            // until playback starts again.
            mKSYTextureView.pause();
            mHandler.removeMessages(PROGRESS_MSG);

            if (mOnPlaySateChangeListener != null) {
                mOnPlaySateChangeListener.onPause();
            }
        }
    }

    /**
     * 让视频后台运行
     */
    public void runOnBackstage() {
        // Unchecking the play box then pauses through onCheckedChanged and stops the progress
        // ticks.
        mKSYTextureView.runInBackground(false);
        mVideoControl.setChecked(false);
    }

    /**
     * 让视频返回前台运行
     */
    public void runInForeground() {
        // Does not re-check the play box, so playback resumes only through start() or the user.
        mKSYTextureView.runInForeground();
    }

    /**
     * 显示控制栏
     */
    public void showControlBar() {
        // Each call queues another hide. The first one to fire removes the rest, so the bar hides
        // five seconds after the earliest pending hide, not the latest.
        setVisibility(View.VISIBLE);
        //5秒后隐藏控制栏
        mHandler.sendEmptyMessageDelayed(HIDE_MESSAGE, 5000);
    }

    /**
     * 停止后台续播
     */
    public void stopBackPlay() {
        VideoEnd();
    }

    /**
     * 播放状态监听
     */
    public interface onPlaySateChangeListener {
        /**
         * 视频播放结束，开放事件
         */
        void onPlayComplete();

        /**
         * 视频暂停播放，开放事件
         */
        void onPause();

        /**
         * 当视频播放进行，开放事件
         */
        void onPlay();

        /**
         * 播放错误，开放事件
         */
        void onError();

        /**
         * 视频播放更新进度，开放事件
         *
         * @param max
         * @param progress
         */
        void onProgressUpdate(int max, int progress);
    }


    /**
     * 控制显示的Handler
     */
    private Handler mHandler = new Handler() {
        // Runs every tick and hide on the thread whose looper this Handler was created on.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PROGRESS_MSG:
                    // Removing pending copies before re-posting keeps exactly one tick chain, even
                    // when start(), changePlayState and showPlayInfo have each posted a tick.
                    mHandler.removeMessages(PROGRESS_MSG);
                    // setProgress calls onProgressChanged with fromUser false, which updates the
                    // current-time label and notifies onProgressUpdate.
                    mSeekBar.setProgress((int) mKSYTextureView.getCurrentPosition());
                    mHandler.sendEmptyMessageDelayed(PROGRESS_MSG, 1000);
                    break;

                case HIDE_MESSAGE:
                    mHandler.removeMessages(HIDE_MESSAGE);
                    // While the user is dragging, the bar stays visible; onStopTrackingTouch
                    // schedules the next hide.
                    if (!isTracking) {
                        setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
    };

    public boolean isLandscape() {
        // Reverse landscape returns false here.
        return getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    /**
     * 播放结束
     */
    private void VideoEnd() {
        // Does nothing after resetControlBar has cleared the player, or before a player has been
        // attached.
        if(mKSYTextureView == null){
            return;
        }
        // Unchecking first goes through changePlayState, which pauses a playing player and reports
        // onPause. reset, unlike the release in resetControlBar, keeps the same player object
        // attached.
        mVideoControl.setChecked(false);
        mKSYTextureView.stop();
        mKSYTextureView.reset();
        mSeekBar.setProgress(0);
        mSeekBar.setMax(0);
        mTvCurrentTime.setText("00:00");
        mTvTotalTime.setText("00:00");

        mSeekBar.setEnabled(false);
        mVideoControl.setEnabled(false);
        // The fullscreen box is disabled too; canOperateControlBar enables it again on the next
        // prepare.
        mScreenSwitchButton.setEnabled(false);
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 暂停播放
     */
    public void pause() {
        // Unchecking pauses through changePlayState, and removing the ticks here also covers a
        // player that was not playing.
        mVideoControl.setChecked(false);
        mHandler.removeMessages(PROGRESS_MSG);
    }

    /**
     * 开始播放
     */
    public void start() {
        // If changePlayState has already posted a tick, this second one is dropped by the
        // handler's removeMessages.
        mVideoControl.setChecked(true);
        mHandler.sendEmptyMessage(PROGRESS_MSG);
    }

    public int getScreenOrientation() {
        // The natural orientation is inferred from the rotation together with the current size.
        // For example, rotation 90 at 1920x1080 takes the natural-portrait branch and gives
        // LANDSCAPE, while rotation 0 at 1920x1080 takes the else branch and also gives LANDSCAPE.
        // A square display falls into the else branch.
        int rotation = mContext.getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        return orientation;
    }

    public boolean hasPlayed(){
        if(mKSYTextureView == null){
            return  false;
        }

        // A position above zero counts a paused, once-started video as played; with no player
        // attached the result is false.
        return mKSYTextureView.isPlaying() || mKSYTextureView.getCurrentPosition() >0;
    }

//*****************************************************************
//************************金山云播放器播放监听*******************************
//*****************************************************************

    private IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        public void onPrepared(IMediaPlayer mp) {
            // Caches the size at prepare so that mSizeChangedListener can compare later sizes
            // against it.
            mVideoWidth = mKSYTextureView.getVideoWidth();
            mVideoHeight = mKSYTextureView.getVideoHeight();
            // 设置视频显示模式，保持视频比例不变的全屏显示
            mKSYTextureView.setVideoScalingMode(2);
            // Checking the box triggers changePlayState, which starts the player and the ticks.
            // showPlayInfo then sets the maximum, shows the bar and schedules the hide, and the
            // controls are enabled last.
            mVideoControl.setChecked(true);
            showPlayInfo();
            canOperateControlBar();

        }
    };

    private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // Every error code shows the same toast and ends playback through VideoEnd before the
            // listener is notified.
            ToastUtil.showToast(mContext, "该文件已损坏,或者无效的文件格式!");
            VideoEnd();
            if (mOnPlaySateChangeListener != null) {
                mOnPlaySateChangeListener.onError();
            }

            return false;
        }
    };

    private IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int i1) {
            // Only these three codes are handled; all others are ignored. The method always
            // returns false.
            switch (what) {
            // 开始缓冲
            case 701:
                Log.d("lzx", "Buffering Start.");
                break;
            // 缓冲结束
            case 702:
                Log.d("lzx", "Buffering End.");
                break;
            // 视频开始渲染
            case 3:
                if (mOnPlaySateChangeListener != null) {
                    mOnPlaySateChangeListener.onPlay();
                }
                break;
            }
            return false;
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {

        }
    };

    private IMediaPlayer.OnMessageListener mOnMessageListener = new IMediaPlayer.OnMessageListener() {
        @Override
        public void onMessage(IMediaPlayer iMediaPlayer, String s, String s1, double v) {

        }
    };

    private IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(IMediaPlayer mp) {
        }
    };


    private IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
        public void onCompletion(IMediaPlayer mp) {
            // Setting progress to the duration lets the label and onProgressUpdate show the end
            // before VideoEnd sets everything back to zero.
            mSeekBar.setProgress((int) mKSYTextureView.getDuration());
            VideoEnd();

            if (mOnPlaySateChangeListener != null) {
                mOnPlaySateChangeListener.onPlayComplete();
            }
        }
    };

    private IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
            // The cached size is zero until prepare, so a change counts only after that; the
            // scaling mode is applied again on every size callback.
            if (mVideoWidth > 0 && mVideoHeight > 0) {
                if (width != mVideoWidth || height != mVideoHeight) {
                    mVideoWidth = mp.getVideoWidth();
                    mVideoHeight = mp.getVideoHeight();
                    if (mKSYTextureView != null)
                        mKSYTextureView.setVideoScalingMode(2);
                }
            }
            mKSYTextureView.setVideoScalingMode(2);
        }
    };
}
