/*
 * Pages a ViewPager through a fixed list of pre-built Views, with each view serving as its own
 * page key.
 */
package com.fennovel.app.modules.device.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<View> mViewList;

    /**
     * 初始化viewpager的view
     * @param pViewList
     */
    public ViewPagerAdapter(List<View> pViewList) {
        this.mViewList = pViewList;
    }
    @Override
    public int getCount() {
        // A null list is treated as zero pages.
        return mViewList == null ? 0 : mViewList.size();
    }
    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Matches by identity because instantiateItem returns the page view itself.
        return view == o;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // Removing on destroy lets the same view be added again later, since addView fails for a
        // child that still has a parent.
        container.removeView(mViewList.get(position));
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mViewList.get(position));

        return mViewList.get(position);
    }
}
