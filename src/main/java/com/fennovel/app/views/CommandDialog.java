package com.fennovel.app.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fennovel.app.R;

/**
 * Asks for the command password. The cancel button closes the dialog; the confirm button runs the
 * listener of setButtonNegativeClickListener, which reads getCommandPassword. createDialog must
 * run before the other calls.
 */
public class CommandDialog extends Dialog {

    private final Context mContext;
    private EditText mPassword;
    private Button mConfirm;

    public CommandDialog(Context context) {
        super(context, R.style.views_alert_dialog);
        mContext = context;
    }

    /**
     * This must run first. Until it does, the other calls throw NullPointerException.
     */
    public CommandDialog createDialog() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.views_command_dialog, null);
        setContentView(contentView);
        mPassword = (EditText) contentView.findViewById(R.id.views_command_password);
        mConfirm = (Button) contentView.findViewById(R.id.views_command_ok);
        // Only cancel dismisses. The confirm listener must dismiss the dialog itself.
        contentView.findViewById(R.id.views_command_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return this;
    }

    /**
     * This sets the listener of the confirm button (views_command_ok).
     */
    public void setButtonNegativeClickListener(View.OnClickListener l) {
        mConfirm.setOnClickListener(l);
    }

    /**
     * Returns the text exactly as typed, untrimmed, and an empty string when nothing is entered.
     */
    public String getCommandPassword() {
        return mPassword.getText().toString();
    }
}
