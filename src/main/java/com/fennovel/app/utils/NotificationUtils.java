/*
 * Every setting is fixed in the constructor; notifyNormalSingline then builds and posts the
 * notification. On Android O and later, sound and vibration belong to the channel set up by
 * createChannel. Before O they are set on each builder directly.
 */
package com.fennovel.app.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

/**
 * Posts one notification. From Android O on it goes through the channel channelId, made on first
 * use with the given sound (ring, or none when noise is false) and vibration; a channel keeps the
 * sound it was made with.
 */
public class NotificationUtils {

    private final Context mContext;
    private final int mId;
    private final String mChannelId;
    private final String mTitle;
    private final String mContent;
    private final boolean mNoise;
    private final boolean mVibrate;
    private final Uri mRing;
    private final NotificationManager mManager;

    public NotificationUtils(Context context, int id, String channelId, String title, String content,
                             boolean noise, boolean vibrate, Uri ring) {
        mContext = context;
        mId = id;
        mChannelId = channelId;
        mTitle = title;
        mContent = content;
        mNoise = noise;
        mVibrate = vibrate;
        mRing = ring;
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void createChannel() {
        if (mManager.getNotificationChannel(mChannelId) != null) {
            return;
        }
        // Title and content become the channel's name and description as the system settings show
        // them.
        NotificationChannel channel = new NotificationChannel(mChannelId, mTitle, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(mContent);
        channel.enableVibration(mVibrate);
        if (mVibrate) {
            // Pattern {0, 1000}: no delay, then a single vibration lasting one second.
            channel.setVibrationPattern(new long[]{0, 1000});
        }
        // With noise on but no ring, setSound is not called, so the channel keeps the system
        // default sound. Only noise off makes it silent.
        if (mNoise && mRing != null) {
            channel.setSound(mRing, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        } else if (!mNoise) {
            channel.setSound(null, null);
        }
        mManager.createNotificationChannel(channel);
    }

    /**
     * A single-line notification that opens intent when tapped and is then dismissed.
     */
    public void notifyNormalSingline(PendingIntent intent, int smallIcon, String ticker, String title, String content) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel has to exist before a builder uses its id, or the notification is not
            // shown on O and later.
            createChannel();
            builder = new Notification.Builder(mContext, mChannelId);
        } else {
            // With noise on and no ring, this path sets no sound at all, unlike the channel path.
            builder = new Notification.Builder(mContext);
            if (mNoise && mRing != null) {
                builder.setSound(mRing);
            }
            if (mVibrate) {
                builder.setVibrate(new long[]{0, 1000});
            }
        }
        builder.setSmallIcon(smallIcon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(intent)
                .setAutoCancel(true);
        // Posting again with the same mId replaces the notification already shown instead of
        // adding a second one.
        mManager.notify(mId, builder.build());
    }
}
