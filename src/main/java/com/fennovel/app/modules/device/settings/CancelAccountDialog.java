/*
 * Builds the account-cancel confirmation dialog from the dialog_command layout and wires its
 * cancel and confirm text views to a listener supplied by the caller. The dialog is not
 * cancelable, so back presses and outside touches do not close it, and only the two buttons,
 * through the listener, can do so. Before the dialog is returned, its window width is set to the
 * real screen width minus the pixel value of 64 dp. The caller is responsible for showing the
 * dialog.
 */
package com.fennovel.app.modules.device.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.fennovel.app.R;
import com.fennovel.app.common.Functions;

public class CancelAccountDialog {

    public interface IOnDialogClickListener {
        void onCancel(DialogInterface dialog);

        void onConfirm(DialogInterface dialog);
    }

    public static AlertDialog createDialog(Context context, IOnDialogClickListener onDialogClickListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_command, null);
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.home_ad_AlertDialogStyle)
                .setView(view)
                .setCancelable(false)
                .create();
        AppCompatTextView tvDialogCancel = (AppCompatTextView) view.findViewById(R.id.tv_command_cancel);
        AppCompatTextView tvDialogConfirm = (AppCompatTextView) view.findViewById(R.id.tv_command_confirm);
        tvDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener both buttons do nothing, and because the dialog is not
                // cancelable the user then has no way to close it.
                if (onDialogClickListener != null) {
                    onDialogClickListener.onCancel(dialog);
                }
            }
        });
        tvDialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.onConfirm(dialog);
                }
            }
        });
        // create() sets the dialog up here, and show() is left to the caller.
        dialog.create();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // For example, if Functions.dip2px returns 192 for 64 dp on a density-3 screen, a screen
        // 1080 px wide gives a dialog 1080 - 192 = 888 px wide.
        p.width = getWith(context) - Functions.dip2px(context, 64);
        dialogWindow.setAttributes(p);
        return dialog;
    }
    /**
     * Returns the physical display width in pixels. getRealMetrics includes areas taken by system
     * decorations, so the value can be larger than the app window's width.
     */
    private static int getWith(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        //获取默认显示器
        Display display = windowManager.getDefaultDisplay();
        //获取窗口大小
        DisplayMetrics displayMetrics = new DisplayMetrics();
        //获取display的实际显示信息，包括window的区域和system decorations区域
        display.getRealMetrics(displayMetrics);
        int viewWidth = displayMetrics.widthPixels;//实际像素
        return viewWidth;
    }
}
