/*
 * The main thread shares state with one decode thread at a time. The camera's preview starts once
 * startCamera has opened the camera and the surface exists, whichever of the two comes second.
 * startSpot, stopSpot and onDestroy drive spotting through a one-shot preview callback, and
 * mDecoding keeps at most one frame in decoding until its result is posted back to the main
 * thread. deliver reports brightness changes through mDark, then either hands on a code or asks
 * for the next frame. boxRect works out the box geometry when it is needed, both for drawing and
 * for choosing the frame area to decode.
 */
package com.fennovel.scan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.fennovel.scan.IJimiScanResult;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Code scanner: the back camera's preview fills the view and a square scan box is drawn over it.
 * Frames reach onPreviewFrame, the camera's preview callback, as NV21 (YUV 4:2:0) data of the
 * camera's preview size. While spotting, each frame is decoded with ZXing on a worker thread (on a
 * portrait view a landscape frame is first turned a quarter turn clockwise, as the preview is, and
 * with setOnlyDecodeScanBoxArea only the part under the scan box is read); a code found goes to
 * the delegate's onScanQRCodeSuccess on the main thread and spotting waits for the next
 * startSpot, otherwise the next frame is asked for. The delegate also hears when the picture turns
 * too dark or bright enough again, and when the camera cannot be opened.
 */
public class JimiScanView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /** Average luminance (0-255) under which a frame counts as dark. */
    private static final int DARK_LUMINANCE = 60;

    private final SurfaceView mPreview;
    private final ScanBoxView mBox;
    private IJimiScanResult mDelegate;
    private Camera mCamera;
    /**
     * True between surfaceCreated and surfaceDestroyed; startCamera starts the preview only while
     * it holds, and surfaceCreated starts it if the camera was opened first.
     */
    private boolean mSurfaceReady;
    private boolean mSpotting;
    /**
     * True from a frame's hand-off to the worker until its result is posted back; frames arriving
     * in the meantime are dropped.
     */
    private boolean mDecoding;
    private boolean mOnlyDecodeScanBoxArea;
    /**
     * Boxed so that null means no brightness has been reported yet: the first delivered frame
     * always reports, and later frames report only a change.
     */
    private Boolean mDark;
    /**
     * Side of the square scan box in pixels, 200 dp by default; boxRect narrows it to the view's
     * width.
     */
    private int mRectWidth;
    private int mTopOffset;

    public JimiScanView(Context context) {
        this(context, null);
    }

    public JimiScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Density converts dp to pixels: on a density-3 screen the box is 600 px wide and starts
        // 270 px from the top.
        float density = getResources().getDisplayMetrics().density;
        mRectWidth = (int) (200 * density);
        mTopOffset = (int) (90 * density);
        mPreview = new SurfaceView(context);
        mPreview.getHolder().addCallback(this);
        addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mBox = new ScanBoxView(context);
        // The box is added after the preview so it draws on top, and it stays hidden until
        // showScanRect.
        mBox.setVisibility(INVISIBLE);
        addView(mBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(IJimiScanResult delegate) {
        mDelegate = delegate;
    }

    public void setBorderColor(int color) {
        mBox.mBorderColor = color;
        mBox.invalidate();
    }

    public void setCornerColor(int color) {
        mBox.mCornerColor = color;
        mBox.invalidate();
    }

    public void setScanLineColor(int color) {
        mBox.mScanLineColor = color;
        mBox.invalidate();
    }

    public void setMaskColor(int color) {
        mBox.mMaskColor = color;
        mBox.invalidate();
    }

    public void setRectWidth(int width) {
        mRectWidth = width;
        mBox.invalidate();
    }

    public void setTopOffset(int offset) {
        mTopOffset = offset;
        mBox.invalidate();
    }

    /**
     * Read only when a frame is handed off, so a change takes effect from the next frame.
     */
    public void setOnlyDecodeScanBoxArea(boolean only) {
        mOnlyDecodeScanBoxArea = only;
    }

    public void startCamera() {
        // A second call while a camera is held does nothing.
        if (mCamera != null) {
            return;
        }
        try {
            // Camera.open() opens the first back-facing camera; a busy or refused camera throws
            // and a device without one gives null, and both reach the delegate as an open error.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        // The preview is turned 90 degrees on a portrait screen, which matches the Y plane turned
        // in onPreviewFrame.
        mCamera.setDisplayOrientation(isPortrait() ? 90 : 0);
        if (mSurfaceReady) {
            startPreview();
        }
        // If startSpot ran before there was a camera, its frame request did nothing, so the
        // request is made here.
        if (mSpotting) {
            requestFrame();
        }
    }

    public void startSpot() {
        mSpotting = true;
        requestFrame();
    }

    public void startSpotAndShowRect() {
        startSpot();
        showScanRect();
    }

    public void stopSpot() {
        mSpotting = false;
        if (mCamera != null) {
            // Clearing the callback drops a pending frame request; a frame already in decoding
            // still finishes, and deliver then reports only brightness.
            mCamera.setOneShotPreviewCallback(null);
        }
    }

    public void showScanRect() {
        mBox.setVisibility(VISIBLE);
    }

    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    /** Stops spotting, releases the camera and drops the delegate. */
    public void onDestroy() {
        stopSpot();
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        mDelegate = null;
    }

    private void setFlashMode(String mode) {
        if (mCamera == null) {
            return;
        }
        try {
            // The parameters are read, changed and written back as a whole.
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        } catch (RuntimeException e) {
            // A camera without a torch keeps its mode.
        }
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mPreview.getHolder());
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            // A failure to bind or start reaches the delegate as the same open error as in
            // startCamera.
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    private void requestFrame() {
        if (mCamera != null && mSpotting) {
            // A one-shot callback delivers a single frame and unregisters itself, so each frame
            // has to be asked for again.
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    private boolean isPortrait() {
        // This compares the display's size, not the view's.
        return getResources().getDisplayMetrics().heightPixels > getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        // The camera stays open while the surface is gone; surfaceCreated starts the preview
        // again.
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    /**
     * A preview frame: NV21 data of the preview size of the camera (camera, or else the view's own
     * camera). Ignored while not spotting or while the previous frame is being decoded.
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        Camera source = camera != null ? camera : mCamera;
        if (!mSpotting || mDecoding || data == null || source == null) {
            return;
        }
        Camera.Size size;
        try {
            size = source.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            return;
        }
        // NV21 data starts with one luminance byte per pixel, so a 640x480 frame needs at least
        // 307200 bytes to hold its Y plane.
        if (data.length < size.width * size.height) {
            return;
        }
        // On a portrait screen a 640x480 frame becomes 480 wide and 640 high.
        final boolean rotate = isPortrait() && size.width > size.height;
        final int width = rotate ? size.height : size.width;
        final int height = rotate ? size.width : size.height;
        final Rect area = mOnlyDecodeScanBoxArea ? boxInFrame(width, height) : new Rect(0, 0, width, height);
        // The flag is set before the thread starts and cleared only in the posted runnable, so
        // frames that arrive during decoding are ignored.
        mDecoding = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // rotate takes the frame's width and height as they were before the swap.
                byte[] luminance = rotate ? rotate(data, height, width) : data;
                final boolean dark = isDark(luminance, width * height);
                final String text = decode(luminance, width, height, area);
                // The result goes back to the main thread, where mDecoding and the delegate are
                // used.
                post(new Runnable() {
                    @Override
                    public void run() {
                        mDecoding = false;
                        deliver(text, dark);
                    }
                });
            }
        }).start();
    }

    private void deliver(String text, boolean dark) {
        if (mDelegate == null) {
            return;
        }
        if (mDark == null || mDark != dark) {
            mDark = dark;
            mDelegate.onCameraAmbientBrightnessChanged(dark);
        }
        // The brightness callback may have stopped spotting or dropped the delegate, so both are
        // checked again.
        if (!mSpotting || mDelegate == null) {
            return;
        }
        if (text != null) {
            // Spotting stays on, but no further frame is asked for until startSpot is called.
            mDelegate.onScanQRCodeSuccess(text);
        } else {
            requestFrame();
        }
    }

    /** The Y plane of a width x height frame turned a quarter turn clockwise. */
    private static byte[] rotate(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixel (x, y) moves to column height-1-y of row x; in a 4x2 frame, (0,0) lands at
                // index 1 and (3,1) at index 6.
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        return rotated;
    }

    private static boolean isDark(byte[] luminance, int pixels) {
        long sum = 0;
        int count = 0;
        // Every 16th luminance byte is sampled, which gives 19200 samples for a 640x480 frame; a
        // frame with no pixels never counts as dark.
        for (int i = 0; i < pixels; i += 16) {
            sum += luminance[i] & 0xFF;
            count++;
        }
        return count > 0 && sum / count < DARK_LUMINANCE;
    }

    private static String decode(byte[] luminance, int width, int height, Rect area) {
        try {
            // Only the area rectangle is read, without mirroring. A frame with no code throws
            // ReaderException, an area outside the data throws IllegalArgumentException, and both
            // give null.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height,
                    area.left, area.top, area.width(), area.height(), false);
            Result result = new MultiFormatReader().decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        }
    }

    /** The scan box in this view's pixels. */
    private Rect boxRect() {
        // Because the side is capped at the view's width, the box stays inside the view
        // horizontally; a 600 px box in a 1080 px view has left 240.
        int side = Math.min(mRectWidth, getWidth());
        int left = (getWidth() - side) / 2;
        return new Rect(left, mTopOffset, left + side, mTopOffset + side);
    }

    /** The scan box in the pixels of a frame of the given size, which stands for the whole view. */
    private Rect boxInFrame(int width, int height) {
        // Before layout the view has no size, so the whole frame is read.
        if (getWidth() == 0 || getHeight() == 0) {
            return new Rect(0, 0, width, height);
        }
        Rect box = boxRect();
        // Each edge is scaled by frame size over view size: box (240,270,840,870) in a 1080x1920
        // view and a 480x640 frame gives (106,90,373,290).
        Rect area = new Rect(box.left * width / getWidth(), box.top * height / getHeight(),
                box.right * width / getWidth(), box.bottom * height / getHeight());
        // intersect clips the area to the frame; an area wholly outside the frame falls back to
        // the whole frame.
        if (!area.intersect(0, 0, width, height) || area.isEmpty()) {
            return new Rect(0, 0, width, height);
        }
        return area;
    }

    /** Draws the mask around the scan box, its border, its corners and the scan line. */
    private class ScanBoxView extends View {
        int mBorderColor = Color.WHITE;
        int mCornerColor = Color.WHITE;
        int mScanLineColor = Color.WHITE;
        /**
         * The default mask is black at about 20% opacity.
         */
        int mMaskColor = 0x33000000;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ScanBoxView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The box is recomputed on each draw from the outer view's fields, so the setters need
            // only invalidate.
            Rect box = boxRect();
            float density = getResources().getDisplayMetrics().density;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mMaskColor);
            // Four rectangles cover everything outside the box: a full-width band above, the two
            // sides, and a full-width band below.
            canvas.drawRect(0, 0, getWidth(), box.top, mPaint);
            canvas.drawRect(0, box.top, box.left, box.bottom, mPaint);
            canvas.drawRect(box.right, box.top, getWidth(), box.bottom, mPaint);
            canvas.drawRect(0, box.bottom, getWidth(), getHeight(), mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(density);
            mPaint.setColor(mBorderColor);
            canvas.drawRect(box, mPaint);
            mPaint.setStrokeWidth(3 * density);
            mPaint.setColor(mCornerColor);
            // Each corner is drawn as two strokes of 20 dp along the box's edges.
            float len = 20 * density;
            canvas.drawLine(box.left, box.top, box.left + len, box.top, mPaint);
            canvas.drawLine(box.left, box.top, box.left, box.top + len, mPaint);
            canvas.drawLine(box.right, box.top, box.right - len, box.top, mPaint);
            canvas.drawLine(box.right, box.top, box.right, box.top + len, mPaint);
            canvas.drawLine(box.left, box.bottom, box.left + len, box.bottom, mPaint);
            canvas.drawLine(box.left, box.bottom, box.left, box.bottom - len, mPaint);
            canvas.drawLine(box.right, box.bottom, box.right - len, box.bottom, mPaint);
            canvas.drawLine(box.right, box.bottom, box.right, box.bottom - len, mPaint);
            mPaint.setStrokeWidth(2 * density);
            mPaint.setColor(mScanLineColor);
            // The scan line stays at the box's middle, inset by half a corner length on each side.
            canvas.drawLine(box.left + len / 2, box.centerY(), box.right - len / 2, box.centerY(), mPaint);
        }
    }
}
