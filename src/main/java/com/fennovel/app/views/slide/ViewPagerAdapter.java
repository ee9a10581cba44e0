package com.fennovel.app.views.slide;

import android.view.View;

import java.util.List;

/**
 * Pager over a fixed list of views: the same as the device adapter of that name.
 */
public class ViewPagerAdapter extends com.fennovel.app.modules.device.adapter.ViewPagerAdapter {

    /**
     * Adds nothing to the device adapter.
     */
    public ViewPagerAdapter(List<View> views) {
        super(views);
    }
}
