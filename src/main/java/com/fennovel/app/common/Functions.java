package com.fennovel.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fennovel.app.MainApplication;
import com.fennovel.app.utils.TimeUtils;
import com.fennovel.httpcrypt.utils.HttpCrypto;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/**
 * Small helpers shared by the screens.
 */
public class Functions {

    /**
     * The demo ("体验") account: it may look around but is refused commands, device adding,
     * sub-account switching and message settings.
     */
    public static final String TASTE_ACCOUNT = "demo";

    /** 0 = no network, 1 = Wi-Fi, 2 = mobile or other. */
    public static int getNetworkState(Context context) {
        // The application context keeps no activity reachable through the service.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected network that is not Wi-Fi, such as ethernet, counts as 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /** True when a market app can show this package's page, so the user can rate the app. */
    public static boolean isRateApp(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // On Android 11 and later, package visibility rules also affect what this query can find.
        return !MainApplication.getInstance().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static View findViewById(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static View findViewById(View view, int id) {
        return view == null ? null : view.findViewById(id);
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** The signed-in account is the demo account (compared with the saved account). */
    public static boolean isTasteAccount(Context context) {
        // The check ignores case, so "Demo" also counts. A null saved account gives false.
        return TASTE_ACCOUNT.equalsIgnoreCase(SharedPre.getInstance(context).getAccount());
    }

    /** Path of an image file for sharing; created from the app icon the first time. */
    public static String getIconPath(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            try {
                Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
                // Colour or shape drawables report -1 here. The 96 px fallback stops createBitmap
                // from throwing on a size of zero or less.
                int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 96;
                int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 96;
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                icon.setBounds(0, 0, w, h);
                icon.draw(new Canvas(bitmap));
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file.getAbsolutePath();
    }

    /** The sign of a web api request, over the same parameters the url carries. */
    public static String generateSign(Context context, Map<String, String> params) {
        return HttpCrypto.getInstance(context).signRequest(params, C.key.JIMIHTTPCRYPTO_SECRET, "md5");
    }

    /** The language of the app's locale, e.g. "zh". */
    public static String language(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /** Google builds register with an e-mail address, the others with an 11-digit phone number. */
    public static boolean accountMatch(String mapType, String account) {
        if (account == null) {
            return false;
        }
        if ("google".equalsIgnoreCase(mapType)) {
            return account.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
        }
        // Only a leading 1 and ten more digits match; a country prefix, spaces or dashes fail.
        return account.matches("^1\\d{10}$");
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 rounds positive values to the nearest pixel: 10 dp at density 2.75 gives 27.5
        // + 0.5 = 28.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        // 100 px at density 3 gives 33.3 + 0.5, truncated to 33.
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void closeIMM(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A view that is not attached has a null window token, and then nothing is hidden.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * An idle time in milliseconds as its largest whole unit (days, hours or minutes); "" for a
     * minute or less, or for text that is no number.
     */
    public static String getIdelTiem(String millis) {
        long ms;
        try {
            // Trim lets surrounding blanks in the text still parse. A null text throws here and
            // gives "".
            ms = Long.parseLong(millis.trim());
        } catch (Exception e) {
            return "";
        }
        LanguageUtil lu = LanguageUtil.getInstance();
        // The tests use strict greater-than, so exactly one day (86,400,000 ms) shows as 24 hours.
        // The unit word follows the number with no space.
        if (ms > 24 * 60 * 60 * 1000L) {
            return ms / (24 * 60 * 60 * 1000L) + lu.getString("command_day");
        } else if (ms > 60 * 60 * 1000L) {
            return ms / (60 * 60 * 1000L) + lu.getString("command_hour");
        } else if (ms > 60 * 1000L) {
            return ms / (60 * 1000L) + lu.getString("command_minute");
        }
        return "";
    }

    /** "yyyy-MM-dd HH:mm:ss" of a time in milliseconds. */
    public static String longToDateFormat2(long millis) {
        return DateToStringUtils.longToDateFormat(millis, null);
    }

    /** A duration in seconds as "HH:mm:ss". */
    public static String secToTime(int seconds, Context context) {
        return TimeUtils.secToTime(seconds);
    }

    /** A duration in seconds as "HH:mm:ss". */
    public static String secToTime1(long seconds) {
        return TimeUtils.secToTime(seconds);
    }
}
