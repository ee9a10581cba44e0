/*
 * Shows the account-security screen with a titled, transparent navigation bar. Tapping the
 * cancel-account row opens CancelAccountActivity.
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

@ContentView(R.layout.activity_account_security)
public class AccountSecurityActivity extends BaseActivity {
    /**
     * Injected from the layout by the ViewInject annotation. It is only read in onCreate, after
     * super.onCreate has returned.
     */
    @ViewInject(R.id.fl_account_security_cancel)
    FrameLayout flAccountSecurityCancel;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(R.string.account_security);
        getNavigation().setNavBackgroundColorRes(R.color.frame_common_transparent);
        // ImmersionBar with fitsSystemWindows(true) keeps the content clear of the status bar and
        // tints the bar with bg_tailing_title.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.bg_tailing_title).init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the injected field were still null at this point, this call would throw
        // NullPointerException.
        flAccountSecurityCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AccountSecurityActivity.this, CancelAccountActivity.class));
            }
        });
    }
}
