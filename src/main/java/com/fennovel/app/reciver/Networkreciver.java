/*
 * Reacts to a connectivity broadcast by checking the mobile and Wi-Fi networks. If neither is
 * connected, it shows a long toast and posts an EventBus model with type 404. Otherwise it posts a
 * model with type 200. Both events carry this receiver's class name as the flag and the same
 * "protocol_network_none" text as the message.
 */
package com.fennovel.app.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.entitys.EventBusModel;

import de.greenrobot.event.EventBus;

/**
 * 功能描述：监听网络状态
 */

public class Networkreciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // If either NetworkInfo is null, for example on a device with no mobile radio, nothing is
        // shown or posted for this broadcast.
        if (gprs != null && wifi != null) {
            if (!gprs.isConnected() && !wifi.isConnected()) {
                Toast.makeText(context, LanguageUtil.getInstance().getString("protocol_network_none"), Toast.LENGTH_LONG).show();
                EventBusModel<String> eventBusModel = new EventBusModel<>();
                // Subscribers can tell this event apart by the flag string and read the state from
                // type: 404 means no network and 200 means at least one is connected.
                eventBusModel.flag = "com.fennovel.app.reciver.Networkreciver";
                eventBusModel.type = 404;
                eventBusModel.msg = LanguageUtil.getInstance().getString("protocol_network_none");
                EventBus.getDefault().post(eventBusModel);

            } else {
                EventBusModel<String> eventBusModel = new EventBusModel<>();
                eventBusModel.flag = "com.fennovel.app.reciver.Networkreciver";
                eventBusModel.type = 200;
                eventBusModel.msg = LanguageUtil.getInstance().getString("protocol_network_none");
                EventBus.getDefault().post(eventBusModel);

            }
        }
    }
}
