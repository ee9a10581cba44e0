package com.fennovel.app.yunche.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseFragment;

/**
 * The service tab of MainActivity ("服务"): its title bar over an empty page. The service screens
 * (after-sale, flux query, lost-car report and history) have no entry here; they are started by
 * their own intents.
 */
public class ServiceFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_service, container, false);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("服务");
        getNavigation().setHiddenSysLeftButton();
    }
}
