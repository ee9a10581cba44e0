/*
 * Hosts a tabbed pager of four command-log pages (all, succeeded, failed and cancelled) inside the
 * device list layout. onCreateView binds the tab bar and the pager, and onActivityCreated builds
 * the pages and the adapter once the view exists. The TabLayout is kept in a static field, so it
 * can be reached through the class, and it refers to the tab bar of the most recently created
 * view.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fennovel.app.R;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.adapter.CommandPagerAdapter;

import java.util.ArrayList;

public class MineCommandFragmentOnline extends BaseFragment {
    private CommandPagerAdapter mPagerAdapter;
    public static TabLayout mTabLayout;
    private ViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_list_page, container, false);
        mTabLayout = (TabLayout) view.findViewById(R.id.tab_bar);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // ViewPager raises any limit below 1 to 1, so the neighbouring pages are still kept alive.
        mViewPager.setOffscreenPageLimit(0);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setVisibility(View.GONE);
    }

    private void initView() {
        // The order in which pages are added sets the tab order, and the tab titles come from the
        // adapter.
        ArrayList<Fragment> fragments = new ArrayList<>();
        CommandAllFragment all = new CommandAllFragment();
        CommandSuccFragment succ = new CommandSuccFragment();
        CommandFailFragment fail = new CommandFailFragment();
        CommandCancleFragment cancel = new CommandCancleFragment();
        fragments.add(all);
        fragments.add(succ);
        fragments.add(fail);
        fragments.add(cancel);
        // The child fragment manager is used, so the pages are tied to this fragment rather
        // than to the activity.
        mPagerAdapter = new CommandPagerAdapter(getChildFragmentManager(), ((fragments)));
        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // setupWithViewPager already creates tabs from the adapter's titles, and this call
        // rebuilds them from the same adapter.
        mTabLayout.setTabsFromPagerAdapter(mPagerAdapter);

    }

}
