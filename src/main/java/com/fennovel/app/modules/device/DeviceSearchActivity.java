/*
 * Searches the user's devices on the client. Each search sends GetCarDetailList for the full list,
 * and the reply is filtered by case-insensitive substring matching against the keyword saved when
 * the search started. The search button and the keyboard's search action both go through search.
 * The loading view shows progress, no result or a network error until matches arrive.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.KeyBoardUtils;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.DeviceSearchResultListViewAdapter;
import com.fennovel.app.views.LoadingView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the user's devices whose name, vehicle name or IMEI contains the typed text; each result
 * row opens the device screens.
 */
@ContentView(R.layout.device_search_activity)
public class DeviceSearchActivity extends BaseActivity {
    @ViewInject(R.id.device_search_edit)
    EditText mSearchEt;
    @ViewInject(R.id.device_search_list)
    ListView mListView;
    @ViewInject(R.id.common_loadingview)
    LoadingView mLoadingView;
    private DeviceSearchResultListViewAdapter mAdapter;
    /**
     * Lower-cased, trimmed query of the last search. The reply filter reads it, so it must be set
     * before the request goes out.
     */
    private String mKeyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mAdapter = new DeviceSearchResultListViewAdapter(this, mImageHelper);
        mListView.setAdapter(mAdapter);
        // Hidden until the first search so the empty list shows nothing.
        mLoadingView.setVisibility(View.GONE);
        mSearchEt.setHint(mLanguageUtil.getString("device_search_words"));
        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                // Returning false also lets the default handling of the action run.
                return false;
            }
        });
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("common_search"));
    }

    @OnClick({R.id.device_search_btn})
    public void onClick(View v) {
        search();
    }

    private void search() {
        KeyBoardUtils.closeKeybord(mSearchEt, this);
        // Lower-casing here and in contains makes the match case-insensitive: keyword "ab" matches
        // a device named "Cab-1".
        mKeyword = mSearchEt.getText().toString().trim().toLowerCase();
        // An empty query sends nothing and keeps the previous results.
        if (mKeyword.isEmpty()) {
            return;
        }
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        mSProxy.Method("GetCarDetailList");
    }

    public void onEventMainThread(EventBusModel model) {
        if (!"DeviceSearchActivity.search".equals(model.caller)) {
            return;
        }
        if (model.flag.equals(C.message.getSuccessFlag("GetCarDetailList"))) {
            PackageModel result = model.getData();
            List<Device> found = new ArrayList<>();
            // A failed code or an empty record leaves found empty, so it shows as no result rather
            // than as an error.
            if (result.code == 0 && !result.isNullRecord && result.getData() != null) {
                for (Device d : (List<Device>) result.getData()) {
                    // A device is kept when any one of the three fields matches; null fields never
                    // match.
                    if (contains(d.deviceName) || contains(d.vehicleName) || contains(d.imei)) {
                        found.add(d);
                    }
                }
            }
            // The list is replaced even when empty, so stale matches from an earlier search
            // disappear.
            mAdapter.setData(found);
            if (found.isEmpty()) {
                mLoadingView.showNoResultData();
            } else {
                mLoadingView.setVisibility(View.GONE);
            }
        } else if (model.flag.equals(C.message.getFailureFlag("GetCarDetailList"))) {
            // On network failure the adapter's data is not touched.
            mLoadingView.showNetworkError();
        }
    }

    private boolean contains(String text) {
        return text != null && text.toLowerCase().contains(mKeyword);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
