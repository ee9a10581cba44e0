/*
 * Handles push broadcasts from the JPush SDK, but only while GlobalData.ROOM_TYPE equals "4".
 * Custom messages are routed by the "type" field of their JSON extras. A vehicle-share
 * cancellation opens an activity in the foreground or posts a notification otherwise. Other
 * messages need a logged-in account: they are parsed with Gson into NotifiPushModel, posted on
 * EventBus and, when extras are present, shown as a system notification. Tapping a JPush
 * notification reopens MainActivity with that push's extras. The helpers read the context and
 * intent fields that onReceive and its callers set first, so they depend on that call order.
 */
package com.fennovel.app.modules.message.jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.NotifiPushModel;
import com.fennovel.app.modules.device.CancelShareNotifyActivity;
import com.fennovel.app.utils.ForegroundUtil;
import com.fennovel.app.utils.NotificationUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {

    private static final String TAG = "csy.push";
    /**
     * Assigned at the start of each broadcast that passes the room check; every helper below reads
     * it instead of its own parameter where "this.context" is written.
     */
    private Context context;
    /**
     * Indexed in step with the string arrays message_setting_emphasis_tones and
     * message_setting_emphasis_tones_id. Name i selects tone i here, so the three arrays must keep
     * the same order, and the name array must not have more entries than the eight here.
     */
    private int[] promptTones = new int[]{R.raw.ordinary_1, R.raw.ordinary_1, R.raw.ordinary_3, R.raw.ordinary_4,
            R.raw.ordinary_5, R.raw.emphasis_default, R.raw.emphasis_1, R.raw.emphasis_3};
    /**
     * Reloaded from resources before every lookup, so it only holds the names of the last
     * notification built.
     */
    private String[] promptToneName;

    private static final String ALARM_TYPE = "alarm";
    private static final String NOTICE_TYPE = "notice";
    private static final String SHOP_TYPE = "shop";
    /**
     * The three keys below are put on the intent that a tapped notification sends to MainActivity.
     */
    public static final String MSG_RECIVER_ACTION = "com.fennovel.app.modules.message.MSG_RECIVER_ACTION";
    /**
     * Only the share-cancel path sets this key, with the value "SHARE"; alarm notifications carry
     * an int "type" extra instead.
     */
    public static final String JPUSH_TYPE = "msg_type";
    public static final String JPUSH_CLICK = "msg_click";
    public static final String JPUSH_MODEL = "msg_model";

    public static final String JPUSH_NID = "nid";
    /**
     * mIntent is recreated for every broadcast but only used when a notification is opened.
     * mAlarmIntent and mCancelIntent are created just before notifys and cancelNotifys, which fill
     * them in.
     */
    private Intent mIntent, mAlarmIntent, mCancelIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast is ignored here unless the room type is exactly the string "4",
        // including registration and connection events.
        if(!"4".equals(GlobalData.ROOM_TYPE)){
            Log.d(TAG, "===JPush===收到极光消息=当前手机Room非其它手机return=" + GlobalData.ROOM_TYPE);
            return;
        }
        this.context = context;
        mIntent = new Intent(context, MainActivity.class);
        Bundle bundle = intent.getExtras();
        // Broadcasts without extras stop here, after context has already been assigned.
        if (bundle == null) {
            return;
        }
        Log.d(TAG, "===JPush===[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));


        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            String type = "";
            // Missing extras, malformed JSON or a missing "type" key all leave type as "", so the
            // message falls through to the login-gated path below.
            if(!TextUtils.isEmpty(extras)){
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(extras);
                    type = jsonObject.getString("type");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Handled before the login check, so a cancellation is shown even when no account is
            // stored.
            if ("cancleVehicleShare".equals(type)){
                Log.d(TAG, TAG+"==[MyReceiver] 接收到cancleVehicleShare: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
                pushCancelShareMessage(type, bundle);
                return;
            }

            // Any other custom message is dropped when the stored account is empty.
            if (!SharedPre.getInstance(MainApplication.getInstance()).getAccount().equalsIgnoreCase("")) { // 只有登录才能接受推送消息
                String pushmsg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                // Same extra that was parsed for "type" above; here it becomes the model itself
                // when present.
                String action = bundle.getString(JPushInterface.EXTRA_EXTRA);
                String title = bundle.getString(JPushInterface.EXTRA_TITLE);

                LogUtil.e("csy.push==[MyReceiver] lun", "push msg=" + pushmsg);
                LogUtil.e("csy.push==[MyReceiver] lun", "push extras=" + action);

                // With no extras, the message body is parsed as the model and only posted on
                // EventBus; no notification is shown.
                if (action == null || action.equals("")) { //只是单纯的文本内容
                    receiverSoundMessage(context, bundle, pushmsg);
                } else {
                    processCustomMessage(context, bundle, pushmsg, action, title);
                }
            }

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            // All push extras are copied onto the MainActivity intent. NEW_TASK is needed to start
            // an activity from a receiver's context, and CLEAR_TOP removes the activities above an
            // existing MainActivity.
            mIntent.putExtras(bundle);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(mIntent);
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    private void pushCancelShareMessage(String type, Bundle bundle){
        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        // In the foreground the message opens CancelShareNotifyActivity directly. Otherwise it
        // becomes a notification with a fixed title whose tap opens MainActivity.
        if(ForegroundUtil.get().isForeground()){
            Intent intent = new Intent(context, CancelShareNotifyActivity.class);
            intent.putExtra("content", message);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }else {
            // Must be assigned before cancelNotifys, which fills in and reads this field.
            mCancelIntent = new Intent();
            NotifiPushModel model = new NotifiPushModel();
            model.message = message;
            model.title = "提醒";
            model.type = type;
            cancelNotifys(context, model);
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Notification id is read as an int and the connection flag as a boolean; every other key
        // is read as a string, so any other non-string value prints as null.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:").append(key).append(", value:").append(bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:").append(key).append(", value:").append(bundle.getBoolean(key));
            } else {
                sb.append("\nkey:").append(key).append(", value:").append(bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private void receiverSoundMessage(Context context, Bundle bundle, String pushmsg) {
        try {
            Gson gson = new Gson();
            // The body itself is the JSON here. A parse failure is caught below and logged, so
            // nothing is posted.
            NotifiPushModel data = gson.fromJson(pushmsg, NotifiPushModel.class);
            // Built with 5, while processCustomMessage uses 3, so subscribers can tell the
            // plain-body path from the extras path.
            EventBusModel<NotifiPushModel> event = new EventBusModel<>(5);
            event.flag = "com.fennovel.app.modules.message.jpush.JPushReceiver";
            event.caller = "com.fennovel.app.modules.message.jpush.JPushReceiver";
            // Only this path attaches the parsed model to the event.
            event.data = data;
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "消息处理==" + "receiverSoundMessage:" + "==Exception" + "==" + e.toString());
        }
    }

    private void processCustomMessage(Context context, Bundle bundle, String pushmsg, String action, String title) {
        // A fresh intent per message, carrying "type" 1; notifys completes it and depends on it
        // being set here.
        mAlarmIntent = new Intent();
        mAlarmIntent.putExtra("type", 1);

        try {
            Gson gson = new Gson();
            // The model comes from the extras JSON. The body and title from the bundle then
            // overwrite its message and title fields.
            NotifiPushModel data = gson.fromJson(action, NotifiPushModel.class);
            data.message = pushmsg;
            data.title = title;

            EventBusModel<NotifiPushModel> event = new EventBusModel<>(3);
            event.flag = "com.fennovel.app.modules.message.jpush.JPushReceiver";
            event.caller = "com.fennovel.app.modules.message.jpush.JPushReceiver";
            // Ads skip the EventBus post but still reach notifys. A model without a type throws
            // here and lands in the catch, so neither an event nor a notification follows.
            if (!data.type.equalsIgnoreCase("ad")) {
                EventBus.getDefault().post(event);
            }
            notifys(context, data);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "消息处理==" + "receiverSoundMessage:" + "==Exception" + "==" + e.toString());
        }
    }

    /**
     * 注释：处理推送消息显示
     */
    private void notifys(Context context, NotifiPushModel data) {
        // Reuses the intent created in processCustomMessage, so the extras added here travel with
        // that message only.
        mAlarmIntent.setClass(context, MainActivity.class);
        mAlarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        mAlarmIntent.putExtra(JPUSH_CLICK, true);
        mAlarmIntent.putExtra(JPUSH_MODEL, data);

        // The cast keeps the low 32 bits of the clock, so the value can be negative. Two pushes in
        // the same millisecond share an id, and the later one replaces the earlier. This value is
        // also the request code and the default channel id.
        int nid = (int) System.currentTimeMillis();
        mAlarmIntent.putExtra(JPUSH_NID, nid);

        // The notification id is used as the request code so each push keeps its own
        // PendingIntent and tapping an older notification opens that push's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, nid, mAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Ads show the push's own title; alarms always show the app name.
        String title = data.type.equalsIgnoreCase("ad") ? data.title : context.getString(R.string.app_name);
        String contentText = "";
        if (!data.type.equalsIgnoreCase("ad")) { // 告警
            // The alarm_content format gets the status name and the device name, or the IMEI when
            // the device name is empty. A null device name throws here, and the caller's catch
            // drops the notification.
            contentText = String.format(context.getResources().getString(R.string.alarm_content),
                    data.statusName,
                    data.devName.length() > 0 ? data.devName : data.imei);
            // Line breaks in the formatted text become tabs, so the content stays on the single
            // line shown.
            contentText = contentText.replaceAll("\n", "\t");
        } else {
            contentText = data.message;
        }
        LogUtil.e("推送消息" + contentText);

        // 创建NotifiManager
        NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 创建Notification
        Notification notification = null;
        // Three paths follow: API 26 and up hands off to NotificationUtils and returns early; API
        // 16 to 25 uses Notification.Builder; anything older uses NotificationCompat with the
        // small_icon drawable.
        if (Build.VERSION.SDK_INT >= 16) {
            //兼容版本8.0
            if (Build.VERSION.SDK_INT >= 26) {
                boolean mNoise = SharedPre.getInstance(context).getNoise();
                boolean mVibrate = SharedPre.getInstance(context).getVibrate();

                // Stays the per-push nid string unless a tone name matches below.
                String channelId = "" + nid;
                Uri ringUri = null;

                if (mNoise) {
                    promptToneName = context.getResources().getStringArray(
                            R.array.message_setting_emphasis_tones);
                    String[] typeMusicID = context.getResources().getStringArray(
                            R.array.message_setting_emphasis_tones_id);
                    // An empty or default sound name turns the custom sound off, so
                    // NotificationUtils gets mNoise false and no ring URI.
                    if (data.soundName == null || data.soundName.equals("") || data.soundName.equals("default.wav")) {
                        mNoise = false;
                        ringUri = null;
                    } else {

                        // The first matching name picks tone i and a channel id made from the
                        // fixed prefix plus id entry i. With no match, mNoise stays true, ringUri
                        // stays null and the channel stays nid.
                        for (int i = 0; i < promptToneName.length; ++i) {

                            if (data.soundName.equals(promptToneName[i])) {
                                ringUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + promptTones[i]);
                                channelId = "com.fennovel.tailingCloud" + typeMusicID[i];
                                break;
                            }
                        }
                    }
                }


                // A second clock read, handed to NotificationUtils separately from nid.
                int id = (int) System.currentTimeMillis();

                NotificationUtils tNotificationUtils =
                        new NotificationUtils(this.context, id, channelId, title, contentText, mNoise, mVibrate, ringUri);
                // Same request code, intent and flag as pendingIntent above, so this call yields
                // the same pending intent with the current extras.
                tNotificationUtils.notifyNormalSingline(PendingIntent.getActivity(this.context, nid, mAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT),
                        R.drawable.ic_launcher, title, title, contentText);
                return;
            }

            notification = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                    .setTicker(title)
                    .setContentTitle(title)
                    .setContentText(contentText)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent).build();
        } else {
            notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.small_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                    .setTicker(title)
                    .setContentTitle(title)
                    .setContentText(contentText)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent).build();

        }
        // Auto-cancel removes the notification from the shade once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        if (SharedPre.getInstance(context).getVibrate()) {
            // Pattern {0, 1000}: no delay, then vibrate for 1000 ms.
            long[] vibrator = {0, 1000};
            notification.vibrate = vibrator;
            LogUtil.e("lun", "=================震动================");
        }

        if (SharedPre.getInstance(context).getNoise()) {
            promptToneName = context.getResources().getStringArray(
                    R.array.message_setting_emphasis_tones);
            // Before API 26 an empty or default name means the system default sound. A matching
            // name sets the bundled tone, and since this loop does not break, the last match wins.
            // An unknown name leaves the notification silent.
            if (data.soundName == null || data.soundName.equals("") || data.soundName.equals("default.wav")) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            } else {

                for (int i = 0; i < promptToneName.length; ++i) {

                    if (data.soundName.equals(promptToneName[i])) {
                        notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + promptTones[i]);
                    }
                }
            }
            LogUtil.e("lun", "==================声音================");
        } else if (data.type != null && data.type.equalsIgnoreCase("ad")) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }

        // 使用时间戳作为Notification ID，避免多个通知互相覆盖
        mNotifyManager.notify(nid, notification);

    }

    /**
     * Follows the same version split as notifys. Here the title and text come straight from the
     * model, the tap intent is marked "SHARE", and the pre-16 small icon is ic_launcher.
     */
    private void cancelNotifys(Context context, NotifiPushModel data) {
        mCancelIntent.setClass(context, MainActivity.class);
        mCancelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mCancelIntent.putExtra(JPUSH_TYPE, "SHARE");
        mCancelIntent.putExtra(JPUSH_CLICK, true);
        mCancelIntent.putExtra(JPUSH_MODEL, data);

        // The same clock-derived id as in notifys serves as notification id, request code and
        // default channel id.
        int nid = (int) System.currentTimeMillis();
        mCancelIntent.putExtra(JPUSH_NID, nid);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, nid, mCancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String title = data.title;
        String contentText = data.message;
        LogUtil.e("推送消息" + contentText);

        // 创建NotifiManager
        NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 创建Notification
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= 16) {
            //兼容版本8.0
            if (Build.VERSION.SDK_INT >= 26) {
                boolean mNoise = SharedPre.getInstance(context).getNoise();
                boolean mVibrate = SharedPre.getInstance(context).getVibrate();

                // Without a matching tone, each cancellation gets its own channel id equal to nid.
                String channelId = "" + nid;
                Uri ringUri = null;

                if (mNoise) {
                    promptToneName = context.getResources().getStringArray(
                            R.array.message_setting_emphasis_tones);
                    String[] typeMusicID = context.getResources().getStringArray(
                            R.array.message_setting_emphasis_tones_id);
                    if (data.soundName == null || data.soundName.equals("") || data.soundName.equals("default.wav")) {
                        mNoise = false;
                        ringUri = null;
                    } else {

                        for (int i = 0; i < promptToneName.length; ++i) {

                            if (data.soundName.equals(promptToneName[i])) {
                                ringUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + promptTones[i]);
                                channelId = "com.fennovel.tailingCloud" + typeMusicID[i];
                                break;
                            }
                        }
                    }
                }


                int id = (int) System.currentTimeMillis();

                NotificationUtils tNotificationUtils =
                        new NotificationUtils(this.context, id, channelId, title, contentText, mNoise, mVibrate, ringUri);
                tNotificationUtils.notifyNormalSingline(PendingIntent.getActivity(this.context, nid, mCancelIntent, PendingIntent.FLAG_UPDATE_CURRENT),
                        R.drawable.ic_launcher, title, title, contentText);
                return;
            }

            notification = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                    .setTicker(title)
                    .setContentTitle(title)
                    .setContentText(contentText)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent).build();
        } else {
            notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                    .setTicker(title)
                    .setContentTitle(title)
                    .setContentText(contentText)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent).build();

        }
        // The same auto-cancel, vibration and sound rules as in notifys apply to the pre-26
        // cancellation notification.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        if (SharedPre.getInstance(context).getVibrate()) {
            long[] vibrator = {0, 1000};
            notification.vibrate = vibrator;
            LogUtil.e("lun", "=================震动================");
        }

        if (SharedPre.getInstance(context).getNoise()) {
            promptToneName = context.getResources().getStringArray(
                    R.array.message_setting_emphasis_tones);
            if (data.soundName == null || data.soundName.equals("") || data.soundName.equals("default.wav")) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            } else {

                for (int i = 0; i < promptToneName.length; ++i) {

                    if (data.soundName.equals(promptToneName[i])) {
                        notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + promptTones[i]);
                    }
                }
            }
            LogUtil.e("lun", "==================声音================");
        } else if (data.type != null && data.type.equalsIgnoreCase("ad")) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }

        // 使用时间戳作为Notification ID，避免多个通知互相覆盖
        mNotifyManager.notify(nid, notification);

    }

    private String formatTime(String time) {
        String vLanguage = SharedPre.getInstance(context).getLanguage();
        Log.e("yzy", "formatTime---vLanguage: " + vLanguage);
        if ("zh".equalsIgnoreCase(vLanguage)) {
            return time;
        }
        StringBuffer sb = new StringBuffer();
        String year = time.substring(0, 4);
        String month = time.substring(5, 7);
        String day = time.substring(8, 10);
        String hh = time.substring(11, 13);
        String mm = time.substring(14, 16);
        sb.append(hh).append(":").append(mm);
        if (Integer.parseInt(hh) >= 12) {
            sb.append("PM,");
        } else {
            sb.append("AM,");
        }
        sb.append(day).append(" ");
        switch (month) {
            case "01":
                month = "Jan,";
                break;
            case "02":
                month = "Feb,";
                break;
            case "03":
                month = "Mar,";
                break;
            case "04":
                month = "Apr,";
                break;
            case "05":
                month = "May,";
                break;
            case "06":
                month = "June,";
                break;
            case "07":
                month = "July,";
                break;
            case "08":
                month = "Aug,";
                break;
            case "09":
                month = "Sept,";
                break;
            case "10":
                month = "Oct,";
                break;
            case "11":
                month = "Nov,";
                break;
            case "12":
                month = "Dec,";
                break;

        }

        sb.append(month).append(year).append("(UTC)");
        Log.e("yzy", "formatTime: " + sb.toString());
        return sb.toString();
    }
}
