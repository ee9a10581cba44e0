/*
 * Shows the cancel-account screen, where tapping the cancel text opens a confirmation dialog built
 * by CancelAccountDialog. The dialog is built on the first tap and kept in tipsDialog for later
 * taps. Confirming dismisses it and opens VerifyAccountActivity, while cancelling only closes it.
 * onDestroy dismisses the dialog and drops it so that it does not outlive the activity window.
 */
package com.fennovel.app.modules.device.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gyf.immersionbar.ImmersionBar;
import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_cancel_account)
public class CancelAccountActivity extends BaseActivity {

    @ViewInject(R.id.tv_cancel_account)
    TextView tvCancelAccount;
    //提示框
    private AlertDialog tipsDialog;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.account_cancel));
        getNavigation().setNavBackgroundColorRes(R.color.frame_common_transparent);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.bg_tailing_title).init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvCancelAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tipsDialog != null) {
            tipsDialog.dismiss();
            tipsDialog = null;
        }
    }

    private void showDialog() {
        // Later taps only re-show the existing dialog instead of inflating and wiring a new one.
        if (tipsDialog != null) {
            tipsDialog.show();
            return;
        }
        tipsDialog = CancelAccountDialog.createDialog(this, new CancelAccountDialog.IOnDialogClickListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel() rather than dismiss() also fires any cancel listener set on the dialog.
                // It only closes the dialog and keeps the user on this screen.
                dialog.cancel();
            }

            @Override
            public void onConfirm(DialogInterface dialog) {
                // Dismissing before navigating means the dialog is already closed if the user
                // comes back to this screen.
                dialog.dismiss();
                startActivity(new Intent(CancelAccountActivity.this, VerifyAccountActivity.class));
            }
        });
        tipsDialog.show();
    }

}
