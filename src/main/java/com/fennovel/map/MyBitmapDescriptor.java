package com.fennovel.map;

import android.view.View;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;

/**
 * A marker image: a drawable resource, or a view drawn into a bitmap when this is made (a later
 * change of the view needs a new descriptor).
 */
public class MyBitmapDescriptor {
    final BitmapDescriptor mBitmapDescriptor;

    public MyBitmapDescriptor(int drawableRes) {
        mBitmapDescriptor = BitmapDescriptorFactory.fromResource(drawableRes);
    }

    public MyBitmapDescriptor(View view) {
        // The view is drawn now, so its content must be set before this call.
        mBitmapDescriptor = BitmapDescriptorFactory.fromView(view);
    }
}
