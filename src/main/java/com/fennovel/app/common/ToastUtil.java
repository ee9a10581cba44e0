/*
 * Shows Android toasts through one static Toast shared by every method. Each call cancels the
 * toast still held from the previous call, then creates and shows a new one, so messages replace
 * each other instead of queuing.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {
	/**
	 * Holds the most recent toast, and with it the Context it was made from, until the next call
	 * replaces it.
	 */
	private static Toast toast;

	/**
	 * 显示中间的吐司
	 * 
	 * @param context
	 * @param content
	 * @param duration
	 */
	public static void showCenterToast(Context context, String content, int duration) {
		if (toast == null) {
			toast = Toast.makeText(context, content, duration);
		} else {
			toast.cancel();
			toast = Toast.makeText(context, content, duration);

		}
		// Centers the toast, offset 70 pixels on the y axis.
		toast.setGravity(Gravity.CENTER, 0, 70);
		toast.show();
	}

	public static void showToast(Context context, String content, int duration) {
		if (toast == null) {
			toast = Toast.makeText(context, content, duration);
		} else {
			toast.cancel();
			toast = Toast.makeText(context, content, duration);

		}

		toast.show();
	}

	/**
	 * Here content is a string resource id resolved by Toast.makeText.
	 */
	public static void showToast(Context context, int content, int duration) {
		if (toast == null) {
			toast = Toast.makeText(context, content, duration);
		} else {
			toast.cancel();
			toast = Toast.makeText(context, content, duration);

		}

		toast.show();
	}

	public static void showToast(Context context, String content) {
		// Both short overloads pass a fixed duration value of 1000.
		ToastUtil.showToast(context, content, 1000);
	}

	public static void showToast(Context context, int content) {
		ToastUtil.showToast(context, content, 1000);
	}
}
