/*
 * Abstract base for the app's activities. Each lifecycle step is reported to analytics, logged and
 * recorded in an activity registry. onCreate also sets up shared UI: the status-bar tint,
 * swipe-back, injected views, an image helper and the nav_bar navigation view. Subclasses supply
 * initNavigationBar, which runs only when the layout holds a nav_bar view; a back handler that
 * finishes the activity is added afterward only if the subclass set none. Each helper family
 * funnels into one full form: toasts with a default length of 1000, Handler messages, progress
 * dialogs that replace any open one, and launches that choose between a plain start and a start
 * for result.
 */
package com.fennovel.app.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.AppManager;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.views.NavigationView;
import com.fennovel.app.views.WaitProgressDialog;
import com.fennovel.app.views.swipbacklayout.SwipeBackActivity;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends SwipeBackActivity {

    /**
     * Holds the dialog most recently created by showProgressDialog; closeProgressDialog dismisses
     * it but keeps the reference.
     */
    protected WaitProgressDialog mProgressDialog = null;
    protected ImageHelper mImageHelper;
    protected LanguageUtil mLanguageUtil = LanguageUtil.getInstance();
    protected NavigationView mNavigation;
    /**
     * Read once in onCreate, so a subclass must set it to false before super.onCreate runs to skip
     * the black status-bar setup.
     */
    public boolean shouldChangeStatusBar = true;
    /**
     * Set to this in onCreate; doFinish finishes through it.
     */
    protected Activity activity;
    /**
     * Stays null if getInstance throws in onCreate, so subclasses that use it after super.onCreate
     * depend on that call succeeding.
     */
    protected ServiceProcessProxy mSProxy;

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics page name is the runtime subclass's simple name, so each subclass is
        // tracked on its own; onPause ends the same name.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
        classLog("onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
        classLog("onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        classLog("onDestroy");
        // Undoes the AppManager.addActivity call made in onCreate.
        AppManager.removeActivity(this);
        // The finished activity goes to the leak watcher only when memory-leak checking is
        // switched on.
        if(C.checkMemoryLeak) {
            MainApplication.getRefWatcher(this).watch(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldChangeStatusBar) {
            ImmersionBar.with(this)
                    .fitsSystemWindows(true)
                    .statusBarColor(R.color.common_main_black)
                    .init();
        }
        AppManager.addActivity(this);
        setSwipeBackEnable(true);
        getSwipeBackLayout().setEdgeTrackingEnabled(1);
        // Injects the annotated layout and views; it must come before the nav_bar lookup below so
        // that view can be found.
        ViewUtils.inject(this);
        activity = this;
        MainApplication.getInstance().addActivity(this);
        classLog("onCreate");
        mImageHelper = new ImageHelper(this);
        // Null when the layout has no nav_bar view; then neither initNavigationBar nor the default
        // back handler runs.
        mNavigation = (NavigationView) Functions.findViewById(this, R.id.nav_bar);
        if (mNavigation != null) {
            initNavigationBar();
        }
        if (mNavigation != null && getNavigation().checkBackClickListenerIsNull()) {
            // The default back button just finishes this activity. Subclasses can set their own
            // listener in initNavigationBar instead.
            getNavigation().setOnBackClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BaseActivity.this.finish();
                }
            });
        }

        // A failure here is only printed, and mSProxy then stays null.
        try {
            mSProxy = ServiceProcessProxy.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void initNavigationBar();

    public ImageHelper getImageLoaderHelper() {
        return mImageHelper;
    }

    public void showToast(final String message, final int length) {
        ToastUtil.showToast(this, message, length);
    }

    public void showToast(final int message, final int length) {
        ToastUtil.showToast(this, message, length);
    }

    public void showToast(final String message) {
        // The default length of 1000 is passed to ToastUtil unchanged, as in the resource-id form
        // below.
        showToast(message, 1000);
    }

    public void showToast(final int message) {
        showToast(message, 1000);
    }

    public void log(String contentMsg) {
        LogUtil.e(contentMsg);
    }

    public void log(String tag, String contentMsg) {
        LogUtil.e(tag, contentMsg);
    }

    public void classLog(String contentMsg) {
        LogUtil.e(this.getClass().getSimpleName(), contentMsg);
    }

    public NavigationView getNavigation() {
        return mNavigation;
    }

    public void sendMessage(Handler handler, int what) {
        sendMessage(handler, what, null);
    }

    public void sendMessage(Handler handler, int what, Object data) {
        // A new Message is built on each call; data may be null, which is what the two-argument
        // form passes.
        Message msg = new Message();
        msg.what = what;
        msg.obj = data;
        handler.sendMessage(msg);
    }

    public void sendMessageDelayed(Handler handler, int what, long delayMillis) {
        sendMessageDelayed(handler, what, null, delayMillis);
    }

    public void sendMessageDelayed(Handler handler, int what, Object data,
                                   long delayMillis) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = data;
        // delayMillis counts from now; the handler receives the message once that delay has
        // passed.
        handler.sendMessageDelayed(msg, delayMillis);
    }

    public void showProgressDialog(String msg, boolean cancelable) {
        // Any dialog already open is dismissed first, so only one shows at a time.
        closeProgressDialog();
        // An empty msg falls back to the common sending-request string; msg must be non-null
        // because equals is called on it.
        if (msg.equals("")) {
            msg = getString(R.string.common_sending_request);
        }
        mProgressDialog = new WaitProgressDialog();
        mProgressDialog.show(this, msg, cancelable);
    }

    public void showProgressDialog(String msg) {
        showProgressDialog(msg, true);
    }

    public void showProgressDialog(int msg) {
        // msg is a string resource id resolved with getString, and the dialog is cancelable.
        showProgressDialog(getString(msg), true);
    }

    public void showProgressDialog(int msg, boolean cancelable) {
        showProgressDialog(getString(msg), cancelable);
    }

    public void doFinish() {
        // Same as finish here, because activity is set to this in onCreate.
        activity.finish();
    }

    public void closeProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 跳转页面
     */
    public void startActivity(Class<?> clz) {
        startActivity(clz, null, -1);
    }

    /**
     * 跳转页面
     */
    public void startActivity(Class<?> clz, Bundle bundle) {
        startActivity(clz, bundle, -1);
    }

    /**
     * 跳转页面
     */
    public void startActivity(Class<?> clz, int requestCode) {
        startActivity(clz, null, requestCode);
    }

    /**
     * 跳转页面
     */
    public void startActivity(Class<?> clz, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Any negative code, such as the -1 passed by the shorter overloads, means a plain start
        // with no result expected.
        if (requestCode >= 0) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    public LayoutInflater getLayout() {
        return ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    public View getLayout(int res) {
        // Inflated with no parent, so the root element's layout_ attributes are not resolved
        // against any container.
        return getLayout().inflate(res, null);
    }

    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: at density 1.5, 3dp gives 4.5 + 0.5 = 5.0, cast to 5; at
        // density 2, 10dp gives 20.5, cast to 20.
        return (int) (dpValue * scale + 0.5f);
    }

    public boolean isNetworkDisable() {
        // True only when Functions.getNetworkState returns 0.
        return (Functions.getNetworkState(this) == 0);
    }

    public String getText(TextView textView) {
        return textView.getText().toString();
    }
}
