// Stand-in for the KSY player SDK's KSYTextureView: a view around the stand-in KSYMediaPlayer. It
// draws no video frames: a dark panel with the file name and the play clock. Buffering and message
// events never occur, so those listeners are accepted and never called.
package com.ksyun.media.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.util.Locale;

public class KSYTextureView extends View {
    private final KSYMediaPlayer mPlayer;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public KSYTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPlayer = new KSYMediaPlayer.Builder(context).build();
        setBackgroundColor(Color.BLACK);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setDataSource(String path) throws IOException {
        mPlayer.setDataSource(path);
        invalidate();
    }

    public void prepareAsync() {
        mPlayer.prepareAsync();
    }

    public void start() {
        mPlayer.start();
        invalidate();
    }

    public void pause() {
        mPlayer.pause();
        invalidate();
    }

    public void stop() {
        mPlayer.stop();
        invalidate();
    }

    public void reset() {
        mPlayer.reset();
        invalidate();
    }

    public void release() {
        mPlayer.release();
    }

    public void seekTo(long msec) {
        mPlayer.seekTo(msec);
        invalidate();
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public long getDuration() {
        return mPlayer.getDuration();
    }

    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    /** The picture is only a panel, so every scaling mode draws the same. */
    public void setVideoScalingMode(int mode) {
    }

    /** The panel needs no surface, so there is no rendering to stop in the background. */
    public void runInBackground(boolean playAudio) {
    }

    /** Redraws the panel on return to the foreground. */
    public void runInForeground() {
        invalidate();
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mPlayer.setOnPreparedListener(listener);
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mPlayer.setOnCompletionListener(listener);
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mPlayer.setOnErrorListener(listener);
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mPlayer.setOnInfoListener(listener);
    }

    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        mPlayer.setOnVideoSizeChangedListener(listener);
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        mPlayer.setOnSeekCompleteListener(listener);
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
    }

    public void setOnMessageListener(IMediaPlayer.OnMessageListener listener) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String path = mPlayer.getDataSource();
        if (path == null) {
            return;
        }
        float y = getHeight() / 2f;
        canvas.drawText(path.substring(path.lastIndexOf('/') + 1), getWidth() / 2f, y, mPaint);
        canvas.drawText(time(getCurrentPosition()) + " / " + time(getDuration()), getWidth() / 2f, y + mPaint.getTextSize() * 1.5f, mPaint);
        if (isPlaying()) {
            postInvalidateDelayed(1000);
        }
    }

    private static String time(long ms) {
        return String.format(Locale.US, "%02d:%02d", ms / 60000, ms / 1000 % 60);
    }
}
