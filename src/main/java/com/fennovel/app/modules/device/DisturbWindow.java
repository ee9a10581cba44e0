/*
 * Edits the do-not-disturb switch and time range inside the settings argument array the screen is
 * started with. onCreate copies array entries into the switch and two time labels. Each label
 * opens a 24-hour time picker seeded from its own text. save writes the three values back into the
 * same array and sends all of it with SetConfigure. Only a code 0 reply closes the screen,
 * returning the edited array.
 */
package com.fennovel.app.modules.device;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * Do-not-disturb period of the message settings. Gets the whole SetConfigure argument array
 * ("arg": [2] "0" = on, [3] start "HH:mm", [4] end "HH:mm"), saves the edited array and returns
 * it with RESULT_OK.
 */
@ContentView(R.layout.disturb_window)
public class DisturbWindow extends BaseActivity {
    @ViewInject(R.id.disturb_switch)
    CheckBox mSwitch;
    @ViewInject(R.id.disturb_start)
    TextView mStartTv;
    @ViewInject(R.id.disturb_end)
    TextView mEndTv;
    /**
     * Whole argument array from the caller; save changes only entries 2 to 4, and the rest is sent
     * back as received.
     */
    private String[] mArgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mArgs = getIntent().getStringArrayExtra("arg");
        if (mArgs == null || mArgs.length < 5 || mArgs[0] == null) {
            // The settings have not been loaded yet, so there is nothing to edit.
            finish();
            return;
        }
        EventBus.getDefault().register(this);
        mSwitch.setText(mLanguageUtil.getString("common_distub_text"));
        // Entry 2 is inverted against the switch: "0" means on, and anything else, including null,
        // shows off.
        mSwitch.setChecked("0".equals(mArgs[2]));
        // Null times fall back to 22:00 and 07:00, so the picker always has an HH:mm text to
        // parse.
        mStartTv.setText(mArgs[3] == null ? "22:00" : mArgs[3]);
        mEndTv.setText(mArgs[4] == null ? "07:00" : mArgs[4]);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("setting_disturb"));
    }

    @OnClick({R.id.disturb_start, R.id.disturb_end, R.id.disturb_save})
    public void onClick(View v) {
        if (v.getId() == R.id.disturb_save) {
            save();
            return;
        }
        final TextView target = (TextView) v;
        // The label's current text, for example "22:00", gives hour 22 and minute 0 as the
        // picker's start values.
        String[] hm = target.getText().toString().split(":");
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Two-digit padding keeps the HH:mm form that the next picker parse expects: 7 and
                // 5 become "07:05".
                target.setText(String.format("%02d:%02d", hourOfDay, minute));
            }
        }, Integer.parseInt(hm[0]), Integer.parseInt(hm[1]), true).show();
    }

    private void save() {
        // Writes straight into mArgs, so the array returned later is the same one that was sent.
        mArgs[2] = mSwitch.isChecked() ? "0" : "1";
        mArgs[3] = mStartTv.getText().toString();
        mArgs[4] = mEndTv.getText().toString();
        showProgressDialog("");
        mSProxy.Method("SetConfigure", mArgs);
    }

    public void onEventMainThread(EventBusModel model) {
        if (!"DisturbWindow.save".equals(model.caller)) {
            return;
        }
        if (model.flag.equals(C.message.getSuccessFlag("SetConfigure"))) {
            closeProgressDialog();
            if (model.getCode() == 0) {
                setResult(RESULT_OK, new Intent().putExtra("arg", mArgs));
                finish();
            } else {
                // A non-zero code keeps the screen open and shows the matching RetCode message.
                showToast(RetCode.getCodeMsg(this, model.getCode()));
            }
        } else if (model.flag.equals(C.message.getFailureFlag("SetConfigure"))) {
            closeProgressDialog();
            showToast(getString(R.string.net_error));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
