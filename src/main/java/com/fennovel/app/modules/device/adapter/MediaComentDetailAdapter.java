package com.fennovel.app.modules.device.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fennovel.app.modules.device.MediaBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the photo and video viewer, one fragment per file.
 */
public class MediaComentDetailAdapter extends FragmentStatePagerAdapter {
    private List<MediaBaseFragment> mFragments = new ArrayList<>();

    public MediaComentDetailAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setdata(List<MediaBaseFragment> fragments) {
        // The list is held as given and must not be null, since getCount and getItem read it
        // directly.
        mFragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // A deleted page is dropped from the list, so all pages are rebuilt after a change.
        return POSITION_NONE;
    }
}
