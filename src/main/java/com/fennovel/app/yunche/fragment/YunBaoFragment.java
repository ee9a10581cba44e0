/*
 * Shows the site tab in a WebView. The fragment is registered with EventBus from onCreate to
 * onDestroy, but the WebView exists only from onCreateView to onDestroyView. loadSite checks
 * mWebView for null, so a "refreshUrl" event that arrives while the view is gone does nothing.
 */
package com.fennovel.app.yunche.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.yunche.activity.MyWebViewActivity;

import de.greenrobot.event.EventBus;

/**
 * The website tab of MainActivity ("官网"): the vendor's site (Constant.SHARE_URL, the address the
 * app shares as its own) in a WebView. It loads again from that address whenever MainActivity
 * posts "refreshUrl" (a tap on the tab).
 */
public class YunBaoFragment extends BaseFragment {

    /**
     * Null before onCreateView and after onDestroyView; loadSite relies on that null to skip
     * loading.
     */
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_yunbao, container, false);
        mWebView = (WebView) view.findViewById(R.id.yunbao_web_view);
        // Applies MyWebViewActivity's shared WebView setup before the first load.
        MyWebViewActivity.setUpWebView(mWebView);
        loadSite();
        return view;
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("官网");
        getNavigation().setHiddenSysLeftButton();
    }

    private void loadSite() {
        if (mWebView != null) {
            mWebView.loadUrl(Constant.SHARE_URL);
        }
    }

    /**
     * The literal's equals is called, so an event with a null flag just falls through; every flag
     * other than "refreshUrl" is ignored.
     */
    public void onEventMainThread(EventBusModel event) {
        if ("refreshUrl".equals(event.flag)) {
            loadSite();
        }
    }

    @Override
    public void onDestroyView() {
        // Destroyed and nulled before super.onDestroyView, so later refresh events find no view
        // and skip the load.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
