/*
 * Tracks open activities in one static stack and tears down the logged-in session. Activities push
 * themselves with addActivity and leave with removeActivity or one of the finish methods, which
 * keep the stack and the screens in line. exitApp and logout wipe stored user fields, close the
 * main screen, cancel notifications, clear the HTTP session and launch a fresh login task. The
 * agreement helpers sign a fixed parameter map and open the result in a web view, and destroyJPush
 * stops push delivery.
 */
package com.fennovel.app.common;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.modules.user.LoginTypeActivity;
import com.fennovel.app.protocol.OkHttp3Utils;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.yunche.activity.MyWebViewActivity;
import com.fennovel.httpcrypt.utils.HttpCrypto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Keeps track of the open activities and handles leaving the logged-in session.
 */
public class AppManager {

    /**
     * Shared by every static method here, with the most recently added activity on top; it holds
     * only what callers have pushed, so an activity never added is not tracked.
     */
    private static Stack<Activity> activityStack = new Stack<Activity>();

    public static void addActivity(Activity activity) {
        activityStack.push(activity);
    }

    /**
     * Removes by equality and does nothing if the activity is not tracked.
     */
    public static void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * Stack.lastElement throws NoSuchElementException when nothing is tracked.
     */
    public static Activity currentActivity() {
        return activityStack.lastElement();
    }

    /**
     * pop throws EmptyStackException on an empty stack; the activity leaves the stack before it is
     * asked to finish.
     */
    public static void finishCurrentActivity() {
        Activity activity = activityStack.pop();
        activity.finish();
    }

    public static void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            // The stack entry is dropped even when the activity is already finishing, so finish is
            // not called twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes every tracked activity of the given class.
     */
    public static void finishActivity(Class<?> cls) {
        // Loops over a copy because finishActivity(activity) removes from activityStack, which
        // would break iteration of the live stack; matching is by exact class, so subclasses are
        // kept.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    public static void finishAllActivity() {
        // Nothing is removed inside this loop, so the live stack can be iterated; clear runs
        // afterwards to drop every entry at once.
        for (Activity activity : activityStack) {
            if (null != activity)
                activity.finish();
        }
        activityStack.clear();
    }

    /**
     * Finishes every tracked activity except those of the given class.
     *
     * @param cls
     */
    public static void finishAllActivityExcept(Class<?> cls) {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (activity == null) {
                continue;
            }

            // Exact class match: with [MainActivity, LoginActivity, MyWebViewActivity] and cls
            // MainActivity, the last two are finished and removed while MainActivity stays
            // tracked.
            if (!activity.getClass().equals(cls)) {
                activity.finish();
                activityStack.remove(activity);
            }
        }
    }

    /**
     * Delegates straight to destroyJPush.
     */
    public static void destroyPushByPlatform(Activity activity) {
        destroyJPush(activity);
    }

    /**
     * Clears notifications, alias and tags, then stops JPush.
     *
     * @param activity
     */
    public static void destroyJPush(Activity activity) {
        // Any exception ends the sequence quietly, so steps after a failing call do not run.
        try {
            JPushInterface.clearAllNotifications(activity);
            TagAliasCallback aliasCallback = new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> set) {

                }
            };
            // The empty alias and null tags are sent with a callback that discards their results,
            // so the outcome is not checked here.
            JPushInterface.setAlias(activity, "", aliasCallback);
            JPushInterface.setTags(activity, null, aliasCallback);
            // Runs after the alias and tags calls, at the end of the sequence.
            JPushInterface.stopPush(activity);
        } catch (Exception e) {
        }
    }

    /**
     * Clears the stored user data and returns to the login screen.
     */
    public static void exitApp(Context context) {
        // Clears the stored profile fields and turns auto-login off; unlike logout, the token and
        // the device entries are kept.
        SharedPre.getInstance(context).saveUserID("");
        SharedPre.getInstance(context).saveUserName("");
        SharedPre.getInstance(context).saveUserCompany("");
        SharedPre.getInstance(context).saveUserType("");
        SharedPre.getInstance(context).saveUserParentFlag("");
        SharedPre.getInstance(context).saveUserInfo("");
        SharedPre.getInstance(context).saveUserHeadImage("");
        SharedPre.getInstance(context).saveAutoLogin(false);
        SharedPre.getInstance(context).setShowpanorama(true);
        // Closes the main screen through its static instance rather than through activityStack.
        MainActivity.instance.finish();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        OkHttp3Utils.clearSession();
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK allows a non-Activity context to start the screen, and CLEAR_TASK empties the
        // existing task so Back cannot return to logged-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        GlobalData.logout();
    }

    /**
     * Clears the stored user data, token and device, and returns to the login type screen.
     */
    public static void logout(Context context) {
        // Same teardown as exitApp, plus token, current_device and imei cleared, then
        // LoginTypeActivity is opened instead of LoginActivity.
        SharedPre.getInstance(context).saveUserID("");
        SharedPre.getInstance(context).saveUserName("");
        SharedPre.getInstance(context).saveUserCompany("");
        SharedPre.getInstance(context).saveUserType("");
        SharedPre.getInstance(context).saveUserParentFlag("");
        SharedPre.getInstance(context).saveUserInfo("");
        SharedPre.getInstance(context).saveUserHeadImage("");
        SharedPre.getInstance(context).saveAutoLogin(false);
        SharedPre.getInstance(context).setShowpanorama(true);
        SharedPre.getInstance(context).saveToken("");
        SharedPre.getInstance(context).putString("current_device", "");
        SharedPre.getInstance(context).putString("imei", "");
        MainActivity.instance.finish();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        OkHttp3Utils.clearSession();
        Intent intent = new Intent(context, LoginTypeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        GlobalData.logout();
    }

    /**
     * Opens the signed user agreement and privacy policy page.
     */
    public static void goUserAgreementAct(Context context) {
        Intent intent = new Intent(context, MyWebViewActivity.class);
        intent.putExtra("title", context.getString(R.string.user_agreement_and_privacy_policy_title));
        // The signature covers ver, method and appType; the URL below repeats those three values
        // as query parameters next to sign.
        String sign = "";
        Map<String, String> map = new HashMap<>();
        map.put("ver", "1");
        map.put("method", "getUserAgreement");
        map.put("appType", "TAILING");
        sign = HttpCrypto.getInstance(context).signRequest(map, "YOUR_SIGN_SECRET", "md5");
        String url = Constant.API_HOST + "static/public/introduceVersion/index.html#/richText?method=getUserAgreement&appType=TAILING&sign=" + sign + "&ver=1";
        LogUtil.e("\u7528\u6237\u534f\u8bae" + url);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Opens the user agreement (type 0) or the privacy policy (type 1).
     */
    public static void goUserAgreementActByType(Context context, int type) {
        Intent intent = new Intent(context, MyWebViewActivity.class);
        // Added here but not in goUserAgreementAct, so this variant can start from a non-Activity
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String sign = "";
        Map<String, String> map = new HashMap<>();
        map.put("ver", "1");
        map.put("method", "getUserAgreement");
        // Type 1 signs as the privacy page; any other value signs as the user page.
        map.put("appType", type == 1 ? "TAILING-PRIVACY" : "TAILING-USER");
        sign = HttpCrypto.getInstance(context).signRequest(map, "YOUR_SIGN_SECRET", "md5");
        // For a type other than 0 or 1, neither branch runs, so the web view starts with no title
        // or url extras.
        if (type == 0) {
            intent.putExtra("title", context.getString(R.string.user_agreement));
            String url = Constant.API_HOST + "static/public/introduceVersion/index.html#/richText?method=getUserAgreement&appType=TAILING-USER&sign=" + sign + "&ver=1";
            LogUtil.e("\u7528\u6237\u534f\u8bae" + url);
            intent.putExtra("url", url);
        } else if (type == 1) {
            intent.putExtra("title", context.getString(R.string.privacy_policy_text));
            String url = Constant.API_HOST + "static/public/introduceVersion/index.html#/richText?method=getUserAgreement&appType=TAILING-PRIVACY&sign=" + sign + "&ver=1";
            LogUtil.e("\u7528\u6237\u534f\u8bae" + url);
            intent.putExtra("url", url);
        }
        context.startActivity(intent);
    }

    /**
     * Returns the app's version name, or "1.0.0" if it cannot be read.
     *
     * @param context
     * @return
     */
    public static String getAppVersion(Context context) {
        // Reads versionName of this app's own package with no extra flags.
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String appVersion = info.versionName;
            return appVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Falls back to this fixed string when the package lookup fails.
            return "1.0.0";
        }


    }

}
