package com.fennovel.app.modules.device.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fennovel.app.common.LanguageUtil;

import java.util.List;

/**
 * Pages of the command log: all, successful, failed and cancelled, titled in that order.
 */
public class CommandPagerAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"common_all_text", "common_success", "common_fail", "command_wait_cancled"};
    private final List<Fragment> mFragments;

    public CommandPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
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
    public CharSequence getPageTitle(int position) {
        return LanguageUtil.getInstance().getString(TITLES[position % TITLES.length]);
    }
}
