// Stand-in for the Baidu map SDK's Marker: an icon drawn at a point, placed by its anchor (default
// bottom centre) and rotated counter-clockwise by setRotate degrees, as in the SDK. A marker without
// an icon is drawn as a plain red dot.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private static final Paint PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private float mAnchorX = 0.5f, mAnchorY = 1f, mRotate;

    Marker(LatLng position, BitmapDescriptor icon) {
        mPosition = position;
        mIcon = icon;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
        redraw();
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
        redraw();
    }

    public void setAnchor(float anchorX, float anchorY) {
        mAnchorX = anchorX;
        mAnchorY = anchorY;
        redraw();
    }

    public void setRotate(float rotate) {
        mRotate = rotate;
        redraw();
    }

    /** Draws this marker above the other overlays. */
    public void setToTop() {
        if (mMap != null) {
            mMap.toTop(this);
        }
    }

    private Bitmap bitmap() {
        return mIcon == null || mMap == null ? null : mIcon.getBitmap(mMap.mView.getContext());
    }

    /** The icon's rectangle on screen (unrotated). */
    RectF bounds(Projection projection) {
        Point p = projection.toScreenLocation(mPosition);
        Bitmap b = bitmap();
        float w = b == null ? mMap.dp(16) : b.getWidth(), h = b == null ? mMap.dp(16) : b.getHeight();
        float left = p.x - mAnchorX * w, top = p.y - mAnchorY * h;
        return new RectF(left, top, left + w, top + h);
    }

    @Override
    void draw(Canvas canvas, Projection projection) {
        if (mPosition == null) {
            return;
        }
        RectF r = bounds(projection);
        float px = r.left + mAnchorX * r.width(), py = r.top + mAnchorY * r.height();
        canvas.save();
        canvas.rotate(-mRotate, px, py);
        Bitmap b = bitmap();
        if (b != null) {
            canvas.drawBitmap(b, r.left, r.top, PAINT);
        } else {
            PAINT.setStyle(Paint.Style.FILL);
            PAINT.setColor(Color.RED);
            canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2, PAINT);
        }
        canvas.restore();
    }
}
