package com.fennovel.app.modules.device.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fennovel.app.common.LanguageUtil;

import java.util.List;

/**
 * Pages of the command log: all, successful, failed and cancelled, titled in that order (the
 * pages themselves are held as in HomeListAdapter).
 */
public class CommandPagerAdapter extends HomeListAdapter {
    /**
     * Language-pack keys, one per page in page order; getPageTitle indexes this array directly, so
     * the pager must hold no more than four pages.
     */
    private static final String[] TITLES = {"common_all_text", "common_success", "common_fail", "command_wait_cancled"};

    public CommandPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments, null);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return LanguageUtil.getInstance().getString(TITLES[position]);
    }
}
