package com.fennovel.app.modules.device.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the device list (all, online, offline, inactive); the tab captions are set by the list
 * screen itself.
 */
public class HomeListAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragments;

    public HomeListAdapter(FragmentManager fm, List<Fragment> fragments, Context context) {
        super(fm);
        // Held as given, not copied; changing the list afterwards changes the pages.
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for a position only when it has no fragment for it yet.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
