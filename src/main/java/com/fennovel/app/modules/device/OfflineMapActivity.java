/*
 * Hosts two offline-map pages in a ViewPager with a tab strip: a download manager page and a city
 * list page. initView runs after super.onCreate, wires the return button to finish(), fills two
 * parallel lists with fragments and titles, and hands both to a FragmentPagerAdapter.
 * setupWithViewPager then builds the tabs from that adapter.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

@ContentView(R.layout.activity_offline_map)
public class OfflineMapActivity extends BaseActivity {
    @ViewInject(R.id.tab_manager)
    TabLayout tabManager;

    @ViewInject(R.id.views_nav_menu_btn)
    ImageButton ibReturn;

    @ViewInject(R.id.vp_content)
    ViewPager vpContent;

    private ArrayList<Fragment> mList;
    private ArrayList<String> mTitle;

    /**
     * The lists are created here so they already exist when initView fills them.
     */
    public OfflineMapActivity() {
        mList = new ArrayList<>();
        mTitle = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        ibReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // mList and mTitle are read by the same index, so each added page needs a title at the
        // same position, or getPageTitle throws IndexOutOfBoundsException.
        mList.add(new OfflineMapDownloadManagerFragment());
        mList.add(new OfflineMapCityListFragment());
        mTitle.add("下载管理");
        mTitle.add("城市列表");
        vpContent.setAdapter(new MyFragmentAdapter(getSupportFragmentManager(), mList, mTitle));
        // One tab is created per adapter page, labelled from getPageTitle.
        tabManager.setupWithViewPager(vpContent);
    }

    @Override
    public void initNavigationBar() {
    }

    /**
     * Keeps references to the activity's two lists rather than copies, and getItem returns the
     * same fragment instances the activity created.
     */
    class MyFragmentAdapter extends FragmentPagerAdapter {
        private ArrayList<String> mTitle;
        private ArrayList<Fragment> mList;

        public MyFragmentAdapter(FragmentManager fm, ArrayList<Fragment> list, ArrayList<String> mTitle) {
            super(fm);
            this.mTitle = mTitle;
            this.mList = list;
        }

        @Override
        public Fragment getItem(int position) {
            return mList.get(position);
        }

        @Override
        public int getCount() {
            // The page count comes from the fragment list alone, so mTitle must be at least as
            // long.
            return mList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitle.get(position);
        }
    }
}
