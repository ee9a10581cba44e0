/*
 * Hosts the device list screen: a four-page ViewPager of device list fragments, named for all,
 * online, offline and active devices, tied to a custom tab strip whose labels are format strings
 * filled with counts. onCreateView inflates the view and labels every tab with 0. initView then
 * builds the pages once the activity exists. initNavigationBar runs again whenever the fragment is
 * shown or a launched screen returns, and sets up the title, search, ad banner and a
 * role-dependent right button. The static fields mTab, isSortBy中文 and mDevTotal are shared with
 * the page fragments, and the sort checkbox reaches them through an EventBus post rather than a
 * direct call.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.ad.AdWebViewActivity;
import com.fennovel.app.modules.device.adapter.HomeListAdapter;
import com.fennovel.app.utils.FileSaveUtil;
import com.fennovel.app.views.CustomTabLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ListFragment extends BaseFragment implements ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Flag read by the page fragments; ListItemFragmentActive reloads when an event carries this
     * flag together with type 7.
     */
    public final static String FLAG_REFRESH_DATE = "REFRESH_DATE";
    private ViewPager mViewPager;
    private HomeListAdapter mHomeListAdapter;
    private ArrayList<Fragment> mFragmentList;
    /**
     * Static so the page fragments can rewrite tab labels directly; ListItemFragmentActive sets
     * all four counts from its group list reply.
     */
    public static CustomTabLayout mTab;

    /**
     * Read by the page fragments when ordering device children, and kept in step with mSortBox by
     * onCheckedChanged.
     */
    public static boolean isSortBy中文 = false;
    /**
     * One request code shared by DeviceAddActivity and SwitchUserActivity, so onActivityResult
     * handles their results the same way.
     */
    public final static int REQUESTCODE = 75;

    /**
     * ListItemFragmentActive only writes tab counts while this is below 1000.
     */
    public static int mDevTotal;
    private SharedPre sharedPre;
    private FrameLayout topAd;
    private RelativeLayout mListLayout;
    private ImageView topAdImg;
    private Button closeAd;
    private CheckBox mSortBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_list_exclusive_page, container, false);
        // Each tab label is a format string given a count; 0 is shown until a page fragment
        // reports real totals.
        Integer ii = 0;
        mTab = view.findViewById(R.id.ct_tab);
        mTab.setTabText(0, String.format(mLanguageUtil.getString("main_list_title_all"), ii));
        mTab.setTabText(1, String.format(mLanguageUtil.getString("main_list_title_on"), ii));
        mTab.setTabText(2, String.format(mLanguageUtil.getString("main_list_title_off"), ii));
        mTab.setTabText(3, String.format(mLanguageUtil.getString("main_list_title_active"), ii));
        topAd = view.findViewById(R.id.list_frame_top_ad);
        closeAd = view.findViewById(R.id.list_frame_close_top_ad);
        topAdImg = view.findViewById(R.id.list_top_ad);
        mListLayout = view.findViewById(R.id.list_frame_all_layout);
        mViewPager = view.findViewById(R.id.viewpager);
        mSortBox = view.findViewById(R.id.id_change);
        mViewPager.setOnPageChangeListener(this);
        mSortBox.setOnCheckedChangeListener(this);
        // With four pages, a limit of 3 keeps every page alive, so all four page fragments stay
        // created even when off screen.
        mViewPager.setOffscreenPageLimit(3);
        sharedPre = SharedPre.getInstance(getActivity());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView needs mViewPager and mTab, which onCreateView has already set by this point.
        initView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Rebuilt each time the fragment becomes visible again.
            initNavigationBar();
        }
    }


    @Override
    public void initNavigationBar() {
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Caps the title at 180 dp converted to pixels, on a single line; for example 360 px at
        // density 2.0.
        getNavigation().getNavTitleView().setMaxWidth((int) (180 * metrics.density));
        getNavigation().getNavTitleView().setMaxLines(1);

        getNavigation().setNavTitle(GlobalData.getUser().name);

        getNavigation().setShowRightImage(true);
        // The role decides the right button: user type "3" shows add-device, otherwise parent flag
        // "1" shows account switch, otherwise the button is hidden.
        if (sharedPre.getUserType() != null && sharedPre.getUserType().equalsIgnoreCase("3")) {
            getNavigation().getRightIv().setImageResource(R.drawable.main_adddevice);
        } else if (sharedPre.getUserType() != null && sharedPre.getUserParentFlag() != null && sharedPre.getUserParentFlag()
                .equalsIgnoreCase("1")) {
            getNavigation().getRightIv().setImageResource(R.drawable.devicelist_account_swich);
        } else {
            getNavigation().setShowRightImage(false);
        }
        getNavigation().getMenuBtn().setImageResource(R.drawable.common_search_icon);
        getNavigation().getMenuBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(DeviceSearchActivity.class);
            }
        });

        // Dismissing the banner stores the current time in milliseconds through
        // saveListAdShowtime.
        closeAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topAd.setVisibility(View.GONE);
                if (sharedPre != null) {
                    sharedPre.saveListAdShowtime(String.valueOf(System.currentTimeMillis()));
                }
            }
        });
        topAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap opens the ad page only when FileSaveUtil returns an object and a non-empty
                // ad URL is stored; otherwise the tap does nothing.
                if (FileSaveUtil.getObject(getMainActivity()) == null) {

                } else {
                    if (sharedPre.getListAdUrl() == null || sharedPre.getListAdUrl().equals("")) {

                    } else {
                        Intent intent = new Intent(getActivity(), AdWebViewActivity.class);
                        intent.putExtra("mUrl", sharedPre.getListAdUrl());
                        intent.putExtra("clear", true);
                        startActivity(intent);
                    }
                }
            }
        });


        // Repeats the same role checks used to pick the icon; accounts matched by
        // Functions.isTasteAccount get a toast instead, and both launches use REQUESTCODE.
        getNavigation().getRightIv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPre.getUserType().equalsIgnoreCase("3")) {
                    if (Functions.isTasteAccount(getActivity())) {
                        showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
                    } else {
                        startActivity(DeviceAddActivity.class, REQUESTCODE);
                    }
                } else if (sharedPre.getUserParentFlag().equalsIgnoreCase("1")) {
                    if (Functions.isTasteAccount(getActivity())) {
                        showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
                    } else {
                        startActivity(SwitchUserActivity.class, REQUESTCODE);
                    }
                }
            }
        });
    }

    private void initView() {
        // The order here fixes each page and tab index (0 all, 1 online, 2 offline, 3 active),
        // matching the labels set in onCreateView.
        mFragmentList = new ArrayList<>();
        ListItemFragmentAll fragment1 = new ListItemFragmentAll();
        ListItemFragmentOnline fragment2 = new ListItemFragmentOnline();
        ListItemFragmentOffline fragment3 = new ListItemFragmentOffline();
        ListItemFragmentActive fragment4 = new ListItemFragmentActive();

        mFragmentList.add(fragment1);
        mFragmentList.add(fragment2);
        mFragmentList.add(fragment3);
        mFragmentList.add(fragment4);
        mHomeListAdapter = new HomeListAdapter(getChildFragmentManager(), mFragmentList, getActivity());
        mViewPager.setAdapter(mHomeListAdapter);// 为ViewPager配置适配器,这句代码必须放在为TabLayout配置ViewPager的上面
        mTab.setViewPager(mViewPager);// 为TabLayout配置ViewPager,并自动配置tab
        mTab.selectTab(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebuilds the navigation bar from the stored user type and parent flag after the launched
        // screen returns; result code 55 is also forwarded as an "isAlpha" event.
        if (requestCode == REQUESTCODE) {
            initNavigationBar();
            if (resultCode == 55) {
                EventBusModel eb = new EventBusModel("isAlpha");
                EventBus.getDefault().post(eb);
            }
        }
    }

    /**
     * EventBus 2 finds subscribers by their onEvent method names, so this handler is what lets
     * register in onCreate succeed; it does nothing with the event.
     */
    public void onEvent(EventBusModel model) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab highlight in step when the user swipes between pages.
        mTab.selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The sort choice is posted with flag "devicename" and caller "1" or "0";
        // ListItemFragmentActive answers the flag by rebuilding its first group's children in the
        // new order.
        EventBusModel eb = new EventBusModel(6);
        eb.flag = "devicename";
        if (isChecked) {
            isSortBy中文 = true;
            eb.caller = "1";
        } else {
            isSortBy中文 = false;
            eb.caller = "0";
        }
        EventBus.getDefault().post(eb);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

}
