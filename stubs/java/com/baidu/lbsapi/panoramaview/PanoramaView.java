// Stand-in for the Baidu panorama SDK's PanoramaView: it holds no street imagery; it shows a plain
// panel naming the point asked for, and reports begin and end of loading to its listener.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

public class PanoramaView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PanoramaViewListener mListener;
    private String mText = "";

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xff5b6770);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setPanoramaViewListener(PanoramaViewListener listener) {
        mListener = listener;
    }

    public void setPanorama(double lon, double lat) {
        mText = String.format(Locale.US, "%.5f, %.5f", lat, lon);
        invalidate();
        // Never reaches onLoadPanoramaError here; the SDK calls it when no panorama can be loaded.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onLoadPanoramaBegin();
                    mListener.onLoadPanoramaEnd("{}");
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawText(mText, getWidth() / 2f, getHeight() / 2f, mPaint);
    }
}
