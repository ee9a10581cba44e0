package com.fennovel.app.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;

/**
 * Confirmation dialog: an optional warning icon, a message, a cancel button that closes it and an
 * ok button that runs the listener of setOkOnClickListener (it does not close the dialog itself).
 * createDialog must run before any setter.
 */
public class AlertDialog extends Dialog {

    private final Context mContext;
    private ImageView mWarnIcon;
    private TextView mMsg;
    private Button mCancel, mOk;

    public AlertDialog(Context context) {
        super(context, R.style.views_alert_dialog);
        mContext = context;
    }

    /**
     * This inflates the layout and binds the fields. Setters called before it throw
     * NullPointerException on the null fields. It returns this for chaining.
     */
    public AlertDialog createDialog() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.views_alert_dialog_layout, null);
        setContentView(contentView);
        mWarnIcon = (ImageView) contentView.findViewById(R.id.views_alert_warn_icon);
        mMsg = (TextView) contentView.findViewById(R.id.views_alert_msg);
        mCancel = (Button) contentView.findViewById(R.id.views_alert_cancel);
        mOk = (Button) contentView.findViewById(R.id.views_alert_ok);
        // Only cancel dismisses. An ok listener must call dismiss itself if the dialog should
        // close.
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return this;
    }

    public void setMsg(String msg) {
        mMsg.setText(msg);
    }

    /**
     * GONE takes the icon out of the layout, not just out of sight.
     */
    public void setWarnIconVisibity(boolean visible) {
        mWarnIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOkText(String text) {
        mOk.setText(text);
    }

    public void setButtonOkTextColor(int color) {
        mOk.setTextColor(color);
    }

    public void setOkOnClickListener(View.OnClickListener l) {
        mOk.setOnClickListener(l);
    }
}
