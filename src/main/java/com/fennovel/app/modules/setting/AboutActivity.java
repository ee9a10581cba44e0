/*
 * Shows the About screen: the installed version name, a clickable agreement and privacy line, and
 * a manual update check. The check runs in two stages. versionUpdate sends a GetAppVersionInfo
 * request, and onEventMainThread receives the reply over EventBus, stores the version info and
 * hands it to an UpdateManager. The activity is set as that manager's callback, so responses,
 * progress, errors and the finished file come back through the UpdateCallBack methods. Those
 * methods show or remove one dialog fragment tagged DownloadDialog and finally launch the package
 * installer.
 */
package com.fennovel.app.modules.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.UpdateManager;
import com.fennovel.app.common.AppManager;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.AppVersionInfo;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.UpdateInfo;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.PrivacyPolicyActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.UpdateManageDialog;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.io.File;

@ContentView(R.layout.setting_about_activity)
public class AboutActivity extends BaseActivity implements UpdateManager.UpdateCallBack, UpdateManageDialog.OnUpdateEventListener {

    @ViewInject(R.id.tv_now_version)
    TextView curruntVersion;
    /**
     * Replaced on each notifyUpdateDialog or versionUpdate(String) call, and null until the first
     * of them runs, which onUpdateSure checks before using it.
     */
    private UpdateManager mUpdateManager;
    @ViewInject(R.id.setting_about_tv)
    TextView tvCheckVersion;
    @ViewInject(R.id.tv_user_agreement)
    TextView tvUserAgreement;
    @ViewInject(R.id.fl_version_about)
    RelativeLayout flVerAbout;
    @ViewInject(R.id.privacy_policy_layout)
    View privacyPolicy;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Pairs with the unregister in onDestroy; without it onEventMainThread never receives the
        // GetAppVersionInfo reply that versionUpdate asks for.
        EventBus.getDefault().register(this);
        // The privacy-policy row is made visible only when Constant.MAP_TYPE equals google,
        // ignoring case; otherwise it keeps the visibility the layout gives it.
        if (Constant.MAP_TYPE.equalsIgnoreCase("google")){
            privacyPolicy.setVisibility(View.VISIBLE);
        }
        PackageInfo info;
        String name;
        try {
            String packageName = getPackageName();
            // Only versionName from the final lookup is shown; if a lookup throws
            // NameNotFoundException the stack trace is printed and the version label keeps its
            // layout text.
            info = this.getPackageManager().getPackageInfo(packageName, 0);
            name = info.packageName;
            info = this.getPackageManager().getPackageInfo(name, 0);
            name = info.versionName;
            // The version name is appended directly after the current_version string, with no
            // separator added here.
            curruntVersion.setText(getString(R.string.current_version)+name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets the update row's text and builds the agreement line as one SpannableStringBuilder
     * carrying two colored, clickable ranges.
     */
    private void initView() {

        tvCheckVersion.setText(getString(R.string.common_update_text));

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("用户协议和隐私政策");
        int UARSpanColor = ContextCompat.getColor(getApplicationContext(),R.color.common_blue);
        ForegroundColorSpan ua = new ForegroundColorSpan(UARSpanColor);
        // Offsets 0 to 3 and 5 to 8 are colored common_blue, and the character at offset 4 stays
        // plain; span ends 4 and 9 are exclusive, so changing the literal means updating every
        // offset below to match.
        ssb.setSpan(ua, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan pr = new ForegroundColorSpan(UARSpanColor);
        ssb.setSpan(pr, 5, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The clickable spans reuse the same two ranges. updateDrawState forces the blue color and
        // drops the default link underline, and a click opens the agreement screen with type 0 for
        // the first range and type 1 for the second.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                int UARSpanColor = ContextCompat.getColor(getApplicationContext(),R.color.common_blue);
                ds.setColor(UARSpanColor);
                ds.setUnderlineText(false);
            }
            @Override
            public void onClick(@NonNull View view) {
                AppManager.goUserAgreementActByType(getApplicationContext(),0);
            }
        }, 0,4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                int UARSpanColor = ContextCompat.getColor(getApplicationContext(),R.color.common_blue);
                ds.setColor(UARSpanColor);
                ds.setUnderlineText(false);
            }
            @Override
            public void onClick(@NonNull View view) {
                AppManager.goUserAgreementActByType(getApplicationContext(),1);
            }
        }, 5,9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight hides the tint LinkMovementMethod would otherwise paint over a
        // pressed span.
        tvUserAgreement.setHighlightColor(Color.TRANSPARENT);
        tvUserAgreement.setText(ssb);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpans, so
        // neither link would react.
        tvUserAgreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(getString(R.string.common_about_text));
    }

    @OnClick({2131297471, 2131297479, 2131297326, 2131297878, 2131296831})
    public void onClick(View view) {
        // Dispatches on the clicked view's id; an id that matches none of the cases does nothing.
        switch (view.getId()) {
            case R.id.setting_about_layout: //版本更新
                // A network state of 0 is treated as no connection: the toast is shown and no
                // request is sent.
                if (Functions.getNetworkState(this) == 0) {
                    showToast(getString(R.string.protocol_network_none));
                    return;
                }
                versionUpdate();

                break;
            case R.id.fl_version_about:
                startActivity(VersionIntroductionActivity.class);
                break;

            case R.id.privacy_policy_layout:
                startActivity(PrivacyPolicyActivity.class);
                break;
        }
    }


    /**
     * Creates a fresh UpdateManager tagged TAG_SHOW_UPDATE_INFO and passes it the server's version
     * fields; results come back through this activity's UpdateCallBack methods.
     */
    private void notifyUpdateDialog(AppVersionInfo vInfo){
        mUpdateManager = new UpdateManager("TAG_SHOW_UPDATE_INFO");
        mUpdateManager.setUpdateCallBack(this);
        mUpdateManager.execute(vInfo.getAppVersion(),vInfo.getDownloadUrl(),vInfo.getDesc(),vInfo.getUpdateTime(),vInfo.getDownloadAppkey(),vInfo.getUpdateFlag(),vInfo.getFileSize());
    }


    /**
     * Shows the progress dialog and then sends GetAppVersionInfo with the installed versionName.
     * onEventMainThread closes the dialog when the matching success or failure event arrives. If
     * the package lookup throws, no request is sent.
     */
    private void versionUpdate() {

        try {
            showProgressDialog("");
            PackageInfo info;
            String packageName;
            info = MainApplication.getInstance().getPackageManager().getPackageInfo(getPackageName(), 0);
            packageName = info.packageName;
            info = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            packageName = info.versionName;
            LogUtil.e("localVersion == ", packageName);
            mSProxy.Method("GetAppVersionInfo",packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts an UpdateManager with the package name and the integer versionCode as a decimal
     * string, so versionCode 57 is sent as 57. If a lookup throws, currentVer falls back to 0, and
     * packageName stays null only when the first lookup was the one that failed.
     */
    private void versionUpdate(String tag) {
        int currentVer;
        String packageName = null;
        try {
            PackageInfo info;
            info = MainApplication.getInstance().getPackageManager().getPackageInfo(getPackageName(), 0);
            packageName = info.packageName;
            info = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            currentVer = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            currentVer = 0;
        }

        mUpdateManager = new UpdateManager(tag);
        mUpdateManager.setUpdateCallBack(this);
        mUpdateManager.execute(packageName, currentVer + "");
    }





    /**
     * True between onResume and onPause; onUpdateResponse reads it so that no dialog fragment is
     * added while the screen is not in the foreground.
     */
    private boolean isVisible;

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onUpdateResponse(UpdateInfo updateInfo) {
        closeProgressDialog();

        if (isVisible) {  //仅在界面可见时显示更新框，否则取消下载
            showUpdateDialog(updateInfo);
        } else {
            // A response that arrives while the screen is paused is dropped, so the user has to
            // start the check again.
            mUpdateManager.cancelDownload();
        }

    }

    /**
     * Most recently added update dialog. onUpdateProgress and onUpdateStart forward to it and do
     * nothing while it is null.
     */
    private UpdateManageDialog mDownloadDialog;

    /**
     * Removes any fragment already tagged DownloadDialog before adding the new one, so at most one
     * update dialog is attached. commitNowAllowingStateLoss runs each transaction synchronously,
     * so the removal finishes before the add, and it does not throw if the activity state was
     * already saved.
     */
    private void showUpdateDialog(UpdateInfo updateInfo) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment oldDialog = fm.findFragmentByTag("DownloadDialog");
        if (oldDialog != null) {
            fm.beginTransaction().remove(oldDialog).commitNowAllowingStateLoss();
        }
        mDownloadDialog = UpdateManageDialog.newInstance(updateInfo);
        mDownloadDialog.setOnUpdateEventListener(this);
        fm.beginTransaction().add(mDownloadDialog, "DownloadDialog").commitNowAllowingStateLoss();

    }

    /**
     * Same removal as closeDialog, but it casts the found fragment to UpdateManageDialog and
     * returns the FragmentManager for further transactions.
     */
    private FragmentManager removeDownloadDialog() {
        FragmentManager fm = getSupportFragmentManager();
        UpdateManageDialog oldDialog = (UpdateManageDialog) fm.findFragmentByTag("DownloadDialog");
        if (oldDialog != null) {
            fm.beginTransaction().remove(oldDialog).commitNowAllowingStateLoss();
        }
        return fm;
    }

    @Override
    public void onUpdateError(final String error) {
        // Posted with runOnUiThread because the work touches fragments and shows a toast; it runs
        // at once when already on the UI thread and is queued otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeDialog();
                closeProgressDialog();
                showToast(error);
            }
        });

    }

    private void closeDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment oldDialog = fm.findFragmentByTag("DownloadDialog");
        if (oldDialog != null) {
            fm.beginTransaction().remove(oldDialog).commitNowAllowingStateLoss();
        }
    }

    /**
     * Both dialogs are removed before the downloaded file goes to the installer, which is given
     * the application context rather than the activity.
     */
    @Override
    public void onUpdateFileSuccess(File file) {
        closeDialog();
        closeProgressDialog();
        AboutActivity.this.installApk(MainApplication.getInstance(), file);
    }

    @Override
    public void onUpdateProgress(long max, long progress) {
        // Multiplying by 100L before dividing keeps the whole-number percent in long range; for
        // example, max 2000000 and progress 500000 give 50000000 / 2000000 = 25.
        int lPor = (int) (100L * progress / max);
        if (null != mDownloadDialog) {
            mDownloadDialog.updateProgress((int) max, (int) progress, lPor);
        }
    }

    @Override
    public void onUpdateStart(long max) {
        if (null != mDownloadDialog) {
            mDownloadDialog.startUpdate((int) max);
        }
    }

    /**
     * If a manager exists and is awaiting, its pending download starts. Otherwise, including when
     * no manager exists yet, a new check starts through versionUpdate(String) with the installed
     * versionCode.
     */
    @Override
    public void onUpdateSure() {
        if (mUpdateManager == null) {
            versionUpdate("TAG_SHOW_UPDATE_INFO");
        } else {
            if (mUpdateManager.isAwait()) {
                mUpdateManager.startDownLoad();
            } else {
                versionUpdate("TAG_SHOW_UPDATE_INFO");
            }
        }
    }

    @Override
    public void onUpdateCancel() {
        mUpdateManager.cancelDownload();
    }

    /**
     * From Android N a file URI may not be handed to another app, so the APK is wrapped in a
     * FileProvider content URI whose authority is the package name plus .provider. That authority
     * has to match a provider declared for the app, or getUriForFile throws.
     */
    private void installApk(Context context, File vApkFile) {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            Uri uriForFile = FileProvider.getUriForFile(context, context.getPackageName() + ".provider",vApkFile);
            if(vApkFile.exists()){
                LogUtil.e("vApkFile exists");
            }
            Intent install = new Intent(Intent.ACTION_VIEW);
            // setFlags replaces every flag, so it must come before addFlags, or the read grant on
            // the URI would be wiped.
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(uriForFile, "application/vnd.android.package-archive");
            startActivity(install);
        }else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(vApkFile), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Older versions accept a plain file URI. NEW_TASK is set because the start goes
            // through the passed context, which here is the application context and not an
            // activity.
            context.startActivity(intent);
        }

    }



    /* 服务器返回调用接口 */
    private String FORCED_UPDATE = "1";  //强制更新
    private String REMIND_UPDATE = "0"; //提示更新
    /**
     * Reacts only to GetAppVersionInfo events whose caller is AboutActivity.versionUpdate. On
     * success with code 0 and a non-null record, an update flag of 1 or 0 starts the update flow,
     * and any other flag shows the up-to-date toast. A nonzero code or a null record only closes
     * the progress dialog, and a failure event also shows net_error.
     */
    public void onEventMainThread(EventBusModel event) {
        //获取当前版本信息
        if (event.flag.equals(C.message.getSuccessFlag("GetAppVersionInfo")) && event.caller.equals("AboutActivity.versionUpdate")) {
            closeProgressDialog();
            if(event.getCode()==0) {
                if (event.getData().isNullRecord)
                    return;
                AppVersionInfo mAppVersionInfo = (AppVersionInfo) event.getData().getData();
                if (mAppVersionInfo.getUpdateFlag().equals(FORCED_UPDATE) || mAppVersionInfo.getUpdateFlag().equals(REMIND_UPDATE)) {
                    if (mAppVersionInfo.getUpdateFlag().equals(FORCED_UPDATE) || mAppVersionInfo.getUpdateFlag().equals(REMIND_UPDATE)) {
                        // 1:强制更新 0:提示更新
                        //本地保存版本信息，并显示更新框
                        SharedPre share = SharedPre.getInstance(this);
                        // The info is saved as JSON under AppVersionInfo before notifyUpdateDialog
                        // runs, so the stored copy exists whatever the update flow does next.
                        share.putString("AppVersionInfo", new Gson().toJson(mAppVersionInfo));
                        notifyUpdateDialog(mAppVersionInfo);
                    }
                }else{
                    // 无需更新
                    if (event.caller.equals("AboutActivity.versionUpdate")) {
                        ToastUtil.showToast(getBaseContext(),"当前为最新版本");
                    }
                }
            }
        } else if (event.flag.equals(C.message.getFailureFlag("GetAppVersionInfo"))&& event.caller.equals("AboutActivity.versionUpdate")) {
            //网络错误
            closeProgressDialog();
            ToastUtil.showToast(getBaseContext(),getString(R.string.net_error));
        }
    }
}
