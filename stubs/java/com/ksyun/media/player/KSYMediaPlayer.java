// Stand-in for the KSY player SDK's KSYMediaPlayer: a player that decodes nothing. It takes a data
// source, and after prepareAsync reports prepared (or an IO error for a local file that does not
// exist); playing runs a clock over the media's duration (read from a local file's metadata when the
// platform can, else 10 s at 640x480), reports rendering start (info 3) on the first start and
// completion at the end. Remote sources are never fetched. Listeners hear on the main thread.
package com.ksyun.media.player;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;

public class KSYMediaPlayer implements IMediaPlayer {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mPath;
    private long mDuration = 10000, mPosition, mStartedAt;
    private int mWidth = 640, mHeight = 480;
    private boolean mPrepared, mPlaying, mRendered;
    private SurfaceHolder mHolder;
    private OnPreparedListener mOnPrepared;
    private OnCompletionListener mOnCompletion;
    private OnErrorListener mOnError;
    private OnInfoListener mOnInfo;
    private OnVideoSizeChangedListener mOnSizeChanged;
    private OnSeekCompleteListener mOnSeekComplete;

    private KSYMediaPlayer() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public KSYMediaPlayer build() {
            return new KSYMediaPlayer();
        }
    }

    private final Runnable mComplete = new Runnable() {
        @Override
        public void run() {
            mPosition = mDuration;
            mPlaying = false;
            if (mOnCompletion != null) {
                mOnCompletion.onCompletion(KSYMediaPlayer.this);
            }
        }
    };

    public void setDisplay(SurfaceHolder holder) {
        mHolder = holder;
    }

    /**
     * Keep-screen-on is set at once, whatever the play state; Android's MediaPlayer keeps the
     * screen on only while it is playing.
     */
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mHolder != null) {
            mHolder.setKeepScreenOn(screenOn);
        }
    }

    public void setDataSource(String path) throws IOException {
        mPath = path;
    }

    public void prepareAsync() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean local = mPath != null && !mPath.contains("://") || mPath != null && mPath.startsWith("file://");
                File file = local ? new File(mPath.replaceFirst("^file://", "")) : null;
                if (mPath == null || (file != null && !file.isFile())) {
                    if (mOnError != null) {
                        mOnError.onError(KSYMediaPlayer.this, 1, MEDIA_ERROR_IO);
                    }
                    return;
                }
                if (file != null) {
                    readMetadata(file);
                }
                mPrepared = true;
                if (mOnPrepared != null) {
                    mOnPrepared.onPrepared(KSYMediaPlayer.this);
                }
                if (mOnSizeChanged != null) {
                    mOnSizeChanged.onVideoSizeChanged(KSYMediaPlayer.this, mWidth, mHeight, 1, 1);
                }
            }
        });
    }

    private void readMetadata(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (d != null && w != null && h != null) {
                mDuration = Long.parseLong(d);
                mWidth = Integer.parseInt(w);
                mHeight = Integer.parseInt(h);
            }
        } catch (RuntimeException e) {
            // Not a media file the platform can read: the defaults stand.
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public void start() {
        if (!mPrepared || mPlaying) {
            return;
        }
        mPlaying = true;
        mStartedAt = SystemClock.uptimeMillis();
        mHandler.postDelayed(mComplete, mDuration - mPosition);
        if (!mRendered) {
            mRendered = true;
            if (mOnInfo != null) {
                mOnInfo.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
        }
    }

    public void pause() {
        mPosition = getCurrentPosition();
        mPlaying = false;
        mHandler.removeCallbacks(mComplete);
    }

    public void stop() {
        pause();
        mPosition = 0;
    }

    /** Back to the state before setDataSource. */
    public void reset() {
        stop();
        mPrepared = false;
        mRendered = false;
        mPath = null;
    }

    /**
     * A released Android MediaPlayer cannot be used again, but this one can be given a new data
     * source and prepared again after release().
     */
    public void release() {
        reset();
        mHandler.removeCallbacksAndMessages(null);
    }

    public void seekTo(long msec) {
        boolean playing = mPlaying;
        pause();
        mPosition = Math.max(0, Math.min(mDuration, msec));
        if (playing) {
            start();
        }
        // onSeekComplete is called synchronously here, before seekTo returns; Android's
        // MediaPlayer reports it later, once the seek has finished.
        if (mOnSeekComplete != null) {
            mOnSeekComplete.onSeekComplete(this);
        }
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public long getDuration() {
        return mPrepared ? mDuration : 0;
    }

    public long getCurrentPosition() {
        return mPlaying ? Math.min(mDuration, mPosition + SystemClock.uptimeMillis() - mStartedAt) : mPosition;
    }

    @Override
    public int getVideoWidth() {
        return mPrepared ? mWidth : 0;
    }

    @Override
    public int getVideoHeight() {
        return mPrepared ? mHeight : 0;
    }

    String getDataSource() {
        return mPath;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPrepared = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletion = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnError = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfo = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnSizeChanged = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekComplete = listener;
    }
}
