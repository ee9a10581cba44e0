// Stand-in for the Baidu map SDK's MapView: a plain renderer. It draws no map tiles, only a light
// background with the Web-Mercator tile grid, then the overlays its BaiduMap keeps (circles and
// polylines, then markers above them) and hosts the info window's view as a child at its point.
// A drag pans the camera; a tap on a marker reports it to the marker click listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class MapView extends ViewGroup {
    private static final Paint GRID = new Paint();
    private final BaiduMap mMap;
    private final int mSlop;
    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mDragging;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
        setBackgroundColor(0xfff2efe9);
        mMap = new BaiduMap(this);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public BaiduMap getMap() {
        return mMap;
    }

    public void onDestroy() {
        mMap.clear();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measureChildren(spec, spec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        InfoWindow window = mMap.mInfoWindow;
        if (window == null || window.mPosition == null) {
            return;
        }
        View v = window.mView;
        double[] p = mMap.toScreen(window.mPosition.latitude, window.mPosition.longitude);
        int left = (int) p[0] - v.getMeasuredWidth() / 2, top = (int) p[1] + window.mYOffset - v.getMeasuredHeight();
        v.layout(left, top, left + v.getMeasuredWidth(), top + v.getMeasuredHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mMap.onSizeChanged();
    }

    /**
     * Only the grid and overlays are drawn; unlike the SDK's MapView, no logo or zoom buttons
     * appear.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        double zoom = mMap.getMapStatus().zoom;
        double tile = mMap.worldSize(zoom - Math.floor(zoom));
        double[] origin = mMap.toScreen(85.0511, -180);
        GRID.setColor(0xffdcd8d0);
        GRID.setStrokeWidth(1);
        for (double x = origin[0] % tile; x < getWidth(); x += tile) {
            canvas.drawLine((float) x, 0, (float) x, getHeight(), GRID);
        }
        for (double y = origin[1] % tile; y < getHeight(); y += tile) {
            canvas.drawLine(0, (float) y, getWidth(), (float) y, GRID);
        }
        // Circles and lines first, markers above them; each in the order added.
        for (int pass = 0; pass < 2; pass++) {
            for (Overlay overlay : mMap.mOverlays) {
                if (overlay.isVisible() && (overlay instanceof Marker) == (pass == 1)) {
                    overlay.draw(canvas, mMap.mProjection);
                }
            }
        }
    }

    /**
     * Only a one-finger drag (pan) and a tap are handled; pinch and double-tap zoom, which the
     * SDK's MapView supports, do nothing here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                mDragging |= Math.hypot(x - mDownX, y - mDownY) > mSlop;
                if (mDragging) {
                    mMap.centreOn(getWidth() / 2f - (x - mLastX), getHeight() / 2f - (y - mLastY), false);
                }
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mMap.centreOn(getWidth() / 2f, getHeight() / 2f, true);
                } else {
                    tap(x, y);
                }
                break;
        }
        return true;
    }

    private void tap(float x, float y) {
        for (int i = mMap.mOverlays.size() - 1; i >= 0; i--) {
            Overlay o = mMap.mOverlays.get(i);
            if (o instanceof Marker && o.isVisible() && ((Marker) o).getPosition() != null
                    && ((Marker) o).bounds(mMap.mProjection).contains(x, y)) {
                if (mMap.mMarkerClickListener != null) {
                    mMap.mMarkerClickListener.onMarkerClick((Marker) o);
                }
                return;
            }
        }
    }
}
