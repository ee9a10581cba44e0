/*
 * Shows the more-settings screen with a titled, transparent navigation bar. Tapping the account
 * row opens AccountSecurityActivity, the first step toward the cancel-account flow.
 */
package com.fennovel.app.modules.device.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.gyf.immersionbar.ImmersionBar;
import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_more_settings)
public class MoreSettingsActivity extends BaseActivity {

    /**
     * Filled from the layout by the ViewInject annotation and only read after super.onCreate has
     * returned.
     */
    @ViewInject(R.id.fl_more_settings_account)
    FrameLayout flMoreSettingsAccount;
    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(R.string.more_settings);
        getNavigation().setNavBackgroundColorRes(R.color.frame_common_transparent);
        // fitsSystemWindows(true) keeps the content below the status bar, which is tinted
        // bg_tailing_title.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.bg_tailing_title).init();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the injected field were still null here, this call would throw NullPointerException.
        flMoreSettingsAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MoreSettingsActivity.this, AccountSecurityActivity.class));
            }
        });
    }
}
