// Stand-in for the Baidu map SDK's Circle: a filled circle of a radius in metres around a point,
// outlined in the opaque form of its fill colour.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Circle extends Overlay {
    private static final Paint PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final LatLng mCenter;
    private final int mRadius, mFillColor;

    Circle(LatLng center, int radius, int fillColor) {
        mCenter = center;
        mRadius = radius;
        mFillColor = fillColor;
    }

    @Override
    void draw(Canvas canvas, Projection projection) {
        Point c = projection.toScreenLocation(mCenter);
        // The pixel radius is the screen distance to the point mRadius metres north of the centre.
        Point n = projection.toScreenLocation(new LatLng(mCenter.latitude + mRadius / 111320.0, mCenter.longitude));
        float r = Math.abs(c.y - n.y);
        PAINT.setStyle(Paint.Style.FILL);
        PAINT.setColor(mFillColor);
        canvas.drawCircle(c.x, c.y, r, PAINT);
        PAINT.setStyle(Paint.Style.STROKE);
        PAINT.setStrokeWidth(mMap.dp(1));
        PAINT.setColor(mFillColor | 0xff000000);
        canvas.drawCircle(c.x, c.y, r, PAINT);
    }
}
