/*
 * Shows a full-screen loading dialog with an animated image and an optional tip text. The live
 * Dialog, its views and an optional countdown are kept in fields that later calls act on. show and
 * showWithTime build a new Dialog on each call, after dismissing any one still showing.
 * showWithTime also runs a 35.5 second timer that steps the tip through status messages and ends
 * on a timeout message, while dismiss closes the dialog and cancels that timer. isShow,
 * setCancelable and setCanceledOnTouchOutside dereference the dialog, so show, showWithTime or
 * setPd must have run first.
 */
package com.fennovel.app.views;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.Functions;

public class WaitProgressDialog {

    private Dialog mDailog;
    private ImageView spaceshipImage;
    private TextView tipTextView;
    private CountDownTimer timer;


    public Dialog getDailog() {
        return mDailog;
    }

    /**
     * Returns the same dialog as getDailog; setPd can swap in a ProgressDialog, which later calls
     * then act on.
     */
    public Dialog getPd() {
        return mDailog;
    }

    public void setPd(ProgressDialog pd) {
        this.mDailog = pd;
    }


    public void show(Activity context, CharSequence content,

                     boolean cancelable) {
        // A finishing activity cannot host a new window, so the call is dropped without showing
        // anything.
        if (context.isFinishing()) {
            return;
        }
        // Only one dialog per instance: a showing one is dismissed before the field is
        // overwritten.
        if (mDailog != null && mDailog.isShowing()) {
            mDailog.dismiss();
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.views_progress_dialog, null);
        LinearLayout layout = (LinearLayout) v
                .findViewById(R.id.views_dialog_view);
        spaceshipImage = (ImageView) v.findViewById(R.id.views_img);
        tipTextView = (TextView) v.findViewById(R.id.views_tip);
        // content must be a String or null, because it is cast before the empty check; an empty
        // tip hides the text view.
        if (Functions.isEmpty((String) content)) {
            tipTextView.setVisibility(View.GONE);
        } else {
            tipTextView.setVisibility(View.VISIBLE);
        }
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                context, R.anim.view_wait_progress_dialog);
        hyperspaceJumpAnimation.setInterpolator(new LinearInterpolator());
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        tipTextView.setText(content);
        // A new dialog with the loading style is built on each call; the MATCH_PARENT params make
        // the content fill its window.
        mDailog = new Dialog(context, R.style.views_loading_dialog);
        mDailog.setContentView(layout, new LinearLayout.LayoutParams(

                LinearLayout.LayoutParams.MATCH_PARENT,

                LinearLayout.LayoutParams.MATCH_PARENT));
        mDailog.setCancelable(cancelable);
        // Outside taps never close the dialog, even when cancelable lets the back key do so.
        mDailog.setCanceledOnTouchOutside(false);

        mDailog.show();
    }

    public void showWithTime(Activity context, CharSequence content,

                             boolean cancelable) {
        if (context.isFinishing()) {
            return;
        }
        if (mDailog != null && mDailog.isShowing()) {
            mDailog.dismiss();
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.views_progress_dialog, null);
        LinearLayout layout = (LinearLayout) v
                .findViewById(R.id.views_dialog_view);
        spaceshipImage = (ImageView) v.findViewById(R.id.views_img);
        tipTextView = (TextView) v.findViewById(R.id.views_tip);
        if (Functions.isEmpty((String) content)) {
            tipTextView.setVisibility(View.GONE);
        } else {
            tipTextView.setVisibility(View.VISIBLE);
        }
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                context, R.anim.view_wait_progress_dialog);
        hyperspaceJumpAnimation.setInterpolator(new LinearInterpolator());
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        tipTextView.setText(content);
        mDailog = new Dialog(context, R.style.views_loading_dialog);
        mDailog.setContentView(layout, new LinearLayout.LayoutParams(

                LinearLayout.LayoutParams.MATCH_PARENT,

                LinearLayout.LayoutParams.MATCH_PARENT));
        mDailog.setCancelable(cancelable);
        mDailog.setCanceledOnTouchOutside(false);

        mDailog.show();
        // Counts down 35.5 s in 1 s ticks. millisUntilFinished / 1000 truncates, so the first tick
        // near 35500 reads 35, and the texts for 33, 31 and 29 appear about two, four and six
        // seconds after showing.
        timer = new CountDownTimer(35500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once the tip shows the fixed success text, ticks stop changing it. onFinish does
                // not check for that text and always writes the timeout text.
                if ("操作成功".equalsIgnoreCase(tipTextView.getText().toString())) {
                    return;
                }
                long current = millisUntilFinished / 1000;
                if (current == 33) {
                    tipTextView.setText("指令下发成功...");
                } else if (current == 31) {
                    tipTextView.setText("指令执行中...");
                } else if (current == 29) {
                    tipTextView.setText("指令结果返回中...");
                }
            }

            @Override
            public void onFinish() {
                tipTextView.setText("设备响应超时");
            }
        };
        timer.start();
    }

    /**
     * Tolerates both fields being null, so it may be called before any show. It also cancels the
     * countdown, so no later tick or finish rewrites the tip.
     */
    public void dismiss() {
        if (mDailog != null) {
            mDailog.dismiss();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Throws NullPointerException if no dialog has been shown or set yet.
     */
    public boolean isShow() {
        return mDailog.isShowing();
    }

    public void setCancelable(boolean cancelable) {
        mDailog.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mDailog.setCanceledOnTouchOutside(cancel);
    }

    public ImageView getImageView() {
        return spaceshipImage;
    }

    public TextView getTipTextView() {
        return tipTextView;
    }


}
