/*
 * Shows a screen titled with the localized main_me string. It inflates device_home_page and hides
 * the navigation bar's system left button. initView, onResume and onDestroy add nothing beyond the
 * base class.
 */
package com.fennovel.app.modules.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseFragment;

public class MeFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the returned view is not added to container here.
        return inflater.inflate(R.layout.device_home_page,container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("main_me"));
        getNavigation().setHiddenSysLeftButton();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
