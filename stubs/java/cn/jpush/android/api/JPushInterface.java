// Stand-in for the JPush SDK's JPushInterface: no push service here. It logs init, records whether
// push is stopped and the tags and alias it is given, and answers TagAliasCallback with success (0)
// on the main thread. Pushes arrive as broadcasts with the ACTION_* / EXTRA_* names below, which the
// app's JPushReceiver reads (the values are JPush's own).
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";
    private static final String TAG = "JPushInterface";

    private static boolean stopped;
    private static String alias = "";
    private static Set<String> tags = new HashSet<>();

    /**
     * Only logs in this stub, while the JPush SDK's init starts its push service and registration.
     */
    public static void init(Context context) {
        Log.d(TAG, "init");
    }

    public static synchronized boolean isPushStopped(Context context) {
        return stopped;
    }

    public static synchronized void stopPush(Context context) {
        stopped = true;
        Log.d(TAG, "stopPush");
    }

    public static synchronized void resumePush(Context context) {
        stopped = false;
        Log.d(TAG, "resumePush");
    }

    /**
     * Only logs in this stub, while the SDK's version removes the app's shown notifications.
     */
    public static void clearAllNotifications(Context context) {
        Log.d(TAG, "clearAllNotifications");
    }

    /**
     * Nothing reaches a server in this stub: the callback always gets 0 (success), while the SDK
     * reports the server's response code, which can be an error.
     */
    public static void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
        final Set<String> set = newTags == null ? new HashSet<String>() : new HashSet<>(newTags);
        final String currentAlias;
        synchronized (JPushInterface.class) {
            tags = set;
            currentAlias = alias;
        }
        Log.d(TAG, "setTags " + set);
        answer(callback, currentAlias, set);
    }

    public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
        final Set<String> currentTags;
        synchronized (JPushInterface.class) {
            alias = newAlias == null ? "" : newAlias;
            currentTags = new HashSet<>(tags);
        }
        Log.d(TAG, "setAlias " + newAlias);
        answer(callback, newAlias, currentTags);
    }

    private static void answer(final TagAliasCallback callback, final String alias, final Set<String> tags) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }
}
