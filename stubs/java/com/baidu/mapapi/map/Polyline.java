// Stand-in for the Baidu map SDK's Polyline: a line through points, drawn with its width and colour.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends Overlay {
    private static final Paint PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<LatLng> mPoints;
    /**
     * Width and colour are fixed once the line is made here, whereas the SDK's Polyline has
     * setWidth and setColor.
     */
    private final int mWidth, mColor;

    Polyline(List<LatLng> points, int width, int color) {
        mPoints = new ArrayList<>(points);
        mWidth = width;
        mColor = color;
    }

    public void setPoints(List<LatLng> points) {
        mPoints = new ArrayList<>(points);
        redraw();
    }

    @Override
    void draw(Canvas canvas, Projection projection) {
        if (mPoints.size() < 2) {
            return;
        }
        Path path = new Path();
        for (int i = 0; i < mPoints.size(); i++) {
            Point p = projection.toScreenLocation(mPoints.get(i));
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        PAINT.setStyle(Paint.Style.STROKE);
        PAINT.setStrokeJoin(Paint.Join.ROUND);
        PAINT.setStrokeCap(Paint.Cap.ROUND);
        PAINT.setStrokeWidth(mWidth);
        PAINT.setColor(mColor);
        canvas.drawPath(path, PAINT);
    }
}
