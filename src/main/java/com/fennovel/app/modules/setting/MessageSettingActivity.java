/*
 * Shows and edits the current user's message notification settings. On creation the activity asks
 * for the user's configuration with GetConfigure; onEventMainThread receives the reply and copies
 * it into mArgs, the checkboxes and the labels. Each toggle writes "1" or "0" into mArgs and sends
 * the whole array with SetConfigure. On success the new values become the baseline in the orig
 * fields; on failure the checkboxes are reset to that baseline. Do-not-disturb editing is handed
 * to DisturbWindow, which returns a replacement array. A bottom dialog lets the user preview a
 * prompt tone and send the chosen one.
 */
package com.fennovel.app.modules.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.AlarmToneEntity;
import com.fennovel.app.entitys.Configure;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.DisturbWindow;
import com.fennovel.app.views.LoadingView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MessageSettingActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.common_msg_disturb_layout)
    View mDisturbLayout;

    @ViewInject(R.id.common_msg_disturb_tv)
    TextView tvNodisturb;

    @ViewInject(R.id.common_msg_disturb)
    TextView mDisturbTV;

    @ViewInject(R.id.common_msg_alarm_cb)
    CheckBox mAlarmCB;

    @ViewInject(R.id.common_msg_noise_cb)
    CheckBox mSoundCB;

    @ViewInject(R.id.common_msg_shake_cb)
    CheckBox mShakeCB;

    @ViewInject(R.id.common_msg_shake_tv)
    TextView tvShake;

    @ViewInject(R.id.common_msg_noise_tv)
    TextView tvVoice;

    @ViewInject(R.id.common_msg_alarm_tv)
    TextView tvAlarmShow;

    @ViewInject(R.id.common_msg_alarm_tone_tv)
    TextView tvAlarmToneHint;

    @ViewInject(R.id.current_alarm_tone)
    TextView tvAlarmTone;

    @ViewInject(R.id.common_msg_notice_tv)
    TextView tvNotifiation;

    @ViewInject(R.id.tv_notify_settings)
    TextView tvNotifySettings;

    @ViewInject(R.id.tv_no_disturb_hint)
    TextView tvNodisturbHint;

    @ViewInject(R.id.shake_settings_hint)
    TextView tvShakeHint;

    @ViewInject(R.id.setting_notice3)
    TextView tvNoticeHint;

    @ViewInject(R.id.loadingview)
    LoadingView mLoadingView;

    @ViewInject(R.id.common_msg_alarm_tone_layout)
    FrameLayout flAlarmToneLayout;

    /**
     * Eleven slots, filled in the order used by the GetConfigure handler: user id, message,
     * dayall, startTime, endTime, sound, shock, language, timeZones, isltAuto and promptTone. The
     * same array is sent whole with SetConfigure and passed to DisturbWindow.
     */
    private String[] mArgs = new String[11];

    /**
     * The last confirmed values for the alarm, sound and shake switches, each "0" or "1".
     * initCheckBox restores the checkboxes from them after a failed save.
     */
    private String origAlarmCB = "0";

    private String origSoundCB = "0";

    private String origShakeCB = "0";

    AlarmToneSettingAdapter adapter;

    List<AlarmToneEntity> alarmTones;

    Dialog dialog;

    ListView tonesList;

    Ringtone ringtone;

    /**
     * The tone label shown before the latest pick, so a failed set_alarm_tone reply can put it
     * back.
     */
    String oldTone;

    /**
     * Raw tone resources indexed by the dialog's list position. Position 0 plays the system
     * default notification sound instead, so entry 0 is not read there.
     */
    int[] emphasis = { R.raw.ordinary_1, R.raw.ordinary_1, R.raw.ordinary_3, R.raw.ordinary_4, R.raw.ordinary_5,
            R.raw.emphasis_default, R.raw.emphasis_1, R.raw.emphasis_3 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.setting_msg_setting_activity);
        super.onCreate(savedInstanceState);
        // Registered before the request is sent so that its reply can reach onEventMainThread;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        mSProxy.Method("GetConfigure", SharedPre.mSharedPre.getUserID());
        initview();
        // The tone list is built once here by setData, and every showToneDialog call reuses it.
        adapter = new AlarmToneSettingAdapter(this);
        alarmTones = new ArrayList<AlarmToneEntity>();
        setData();
    }

    private void initview() {
        tvNodisturbHint.setText(mLanguageUtil.getString("setting_disturb"));
        tvNodisturb.setText(mLanguageUtil.getString("common_distub_text"));
        tvShakeHint.setText(mLanguageUtil.getString("common_msg_sound_vibration"));
        tvShake.setText(mLanguageUtil.getString("common_msg_shake_text"));
        tvNoticeHint.setText(mLanguageUtil.getString("setting_notice3"));
        tvVoice.setText(mLanguageUtil.getString("common_msg_noise_text"));
        tvAlarmShow.setText(mLanguageUtil.getString("common_msg_alarm_text"));
        tvNotifiation.setText(mLanguageUtil.getString("common_msg_notice_text"));
        tvNotifySettings.setText(mLanguageUtil.getString("setting_notice1"));
        tvAlarmToneHint.setText(mLanguageUtil.getString("common_msg_tone_text"));
        mAlarmCB.setOnClickListener(this);
        mSoundCB.setOnClickListener(this);
        mShakeCB.setOnClickListener(this);
        mDisturbTV.setOnClickListener(this);
        mDisturbLayout.setOnClickListener(this);
        flAlarmToneLayout.setOnClickListener(this);
    }

    /**
     * One handler serves three requests, told apart by their success and failure flags. One event
     * can match at most one branch in each of the three if-chains.
     */
    public void onEventMainThread(EventBusModel data) {
        if (data.flag.equals(C.message.getSuccessFlag("GetConfigure"))) {
            if (data.getData().code == 0) {
                Configure mConf;
                // If the payload is not a Configure, an empty Configure is used and its default
                // fields fill mArgs.
                try {
                    mConf = (Configure) data.getData().getData();
                } catch (Exception e) {
                    mConf = new Configure();
                }
                mArgs[0] = GlobalData.getUser().id;
                mArgs[1] = mConf.message;
                mArgs[2] = mConf.dayall;
                mArgs[3] = mConf.startTime;
                mArgs[4] = mConf.endTime;
                mArgs[5] = mConf.sound;
                mArgs[6] = mConf.shock;
                mArgs[7] = mConf.language;
                mArgs[8] = mConf.timeZones;
                mArgs[9] = mConf.isltAuto;
                mArgs[10] = mConf.promptTone;
                tvAlarmTone.setText(showTone(getResources().getStringArray(R.array.message_setting_emphasis_tones),
                        mConf.promptTone));
                // initOrigCB must run first, because initCheckBox reads the orig fields it sets.
                initOrigCB();
                initCheckBox();
                setDisturbText();
                mLoadingView.setVisibility(View.GONE);
            } else {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
            }
        } else if (data.flag.equals(C.message.getFailureFlag("GetConfigure"))) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
        }

        // Code 0 accepts the toggled values in mArgs as the new baseline. Any other code, or a
        // send failure, unchecks or rechecks the boxes back to the baseline.
        if (data.flag.equals(C.message.getSuccessFlag("SetConfigure"))) {// 保存成功
            mLoadingView.setVisibility(View.GONE);
            if (data.getCode() == 0) {
                initOrigCB();// 保存
            } else {
                showToast(RetCode.getCodeMsg(this, data.getCode()));
                initCheckBox();// 还原
            }
        } else if (data.flag.equals(C.message.getFailureFlag("SetConfigure"))) {
            mLoadingView.setVisibility(View.GONE);
            showToast("protocol_send_failure_and_error_code");
            initCheckBox();// 还原
        }

        if (data.flag.equals(C.message.getSuccessFlag("set_alarm_tone"))) {
            if (data.getData().code == 0) {
                showToast(mLanguageUtil.getString("common_setting_success"));
            } else {
                // oldTone is null until a tone has been picked, and in that case the label is left
                // unchanged.
                if (oldTone != null) {
                    tvAlarmTone.setText(oldTone);
                }
                showToast(mLanguageUtil.getString("common_setting_failed"));
            }
        } else if (data.flag.equals(C.message.getFailureFlag("set_alarm_tone"))) {
            if (oldTone != null) {
                tvAlarmTone.setText(oldTone);
            }
            showToast(mLanguageUtil.getString("common_setting_failed"));
        }
    }

    /**
     * Copies the confirmed switch values from mArgs and stores the sound and shake flags in
     * SharedPre. Only the exact string "1" counts as on here.
     */
    private void initOrigCB() {
        origAlarmCB = mArgs[1];
        origSoundCB = mArgs[5];
        origShakeCB = mArgs[6];
        if (origSoundCB.equals("1")) {
            SharedPre.getInstance(this).saveNoise(true);
        } else {
            SharedPre.getInstance(this).saveNoise(false);
        }
        if (origShakeCB.equals("1")) {
            SharedPre.getInstance(this).saveVibrate(true);
        } else {
            SharedPre.getInstance(this).saveVibrate(false);
        }
    }

    /**
     * Any value other than "0" checks a box, whereas initOrigCB saves to SharedPre as on only for
     * "1".
     */
    private void initCheckBox() {
        mAlarmCB.setChecked(!origAlarmCB.equals("0"));
        mSoundCB.setChecked(!origSoundCB.equals("0"));
        mShakeCB.setChecked(!origShakeCB.equals("0"));
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(mLanguageUtil.getString("common_msg_setting_text"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
        // The status label and its row both open DisturbWindow with the current array; the edited
        // array comes back through onActivityResult.
        case R.id.common_msg_disturb:
        case R.id.common_msg_disturb_layout:
            bundle = new Bundle();
            bundle.putStringArray("arg", mArgs);
            startActivity(DisturbWindow.class, bundle, 1);
            break;
        case R.id.common_msg_alarm_layout:
            startActivity(AlarmReceiveSettingActivity.class);
            break;
        case R.id.common_msg_alarm_cb:
            // mArgs is updated and the change is sent with SetConfigure, like the other toggles.
            mArgs[1] = mAlarmCB.isChecked() ? "1" : "0";
            mSProxy.Method("SetConfigure", mArgs);
            break;
        case R.id.common_msg_shake_cb:
            mArgs[6] = mShakeCB.isChecked() ? "1" : "0";
            mSProxy.Method("SetConfigure", mArgs);
            break;
        // The sound switch also shows or hides the tone row and sends the current shake state in
        // the same request.
        case R.id.common_msg_noise_cb:
            mArgs[5] = mSoundCB.isChecked() ? "1" : "0";
            flAlarmToneLayout.setVisibility(mSoundCB.isChecked() ? View.VISIBLE : View.GONE);
            mArgs[6] = mShakeCB.isChecked() ? "1" : "0";
            mSProxy.Method("SetConfigure", mArgs);
            break;
        case R.id.common_msg_alarm_tone_layout:
            showToneDialog(tvAlarmTone.getText().toString());
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Replaces the whole array with the one DisturbWindow returns, so later SetConfigure
            // calls send its values.
            mArgs = data.getStringArrayExtra("arg");
            setDisturbText();
        }
    }

    /**
     * 设置勿扰模式
     */
    private void setDisturbText() {
        // If dayall is "0", the set_open text is shown with the start and end hours; otherwise
        // only set_close is shown. For example, startTime "08:30" splits to "08", and the leading
        // zero is dropped to give "8". With endTime "22:00" the label reads "<set_open> 8-22".
        String status = "";
        String startTime, endTime;
        status = mArgs[2].equals("0") ? mLanguageUtil.getString("set_open") : mLanguageUtil.getString("set_close");
        startTime = mArgs[3].split(":")[0];
        if (startTime.startsWith("0") && startTime.length() == 2) {
            startTime = startTime.substring(1, 2);
        }
        endTime = mArgs[4].split(":")[0];
        if (endTime.startsWith("0") && endTime.length() == 2) {
            endTime = endTime.substring(1, 2);
        }
        if (mArgs[2].equals("0")) {
            mDisturbTV.setText(status + " " + startTime + "-" + endTime);
        } else {
            mDisturbTV.setText(status);
        }
    }

    /**
     * 底部弹出提示音设置框
     */
    public void showToneDialog(String toneShowName) {

        // Ticks only the entry whose display name equals the current label. This works because
        // setData and showTone produce the same names.
        for (AlarmToneEntity alarmToneEntity : alarmTones) {
            alarmToneEntity.setChecked(false);
            if (alarmToneEntity.getPromptToneShowName().equals(toneShowName)) {
                alarmToneEntity.setChecked(true);
            }
        }

        adapter.setData(alarmTones);

        AlertDialog.Builder builder = new AlertDialog.Builder(MessageSettingActivity.this,
                R.style.frame_share_dialog_activity_Style);

        View view = LayoutInflater.from(MessageSettingActivity.this).inflate(R.layout.alarm_tone_setting_list, null);
        TextView cancelBtn = (TextView) view.findViewById(R.id.frame_tone_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });

        tonesList = (ListView) view.findViewById(R.id.prompt_tone_list);
        tonesList.setAdapter(adapter);
        tonesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long itemId) {
                Uri notification;
                // Position 0 uses the system default notification URI. Other positions build an
                // android.resource URI from the package name and the raw resource id.
                if (position == 0) {
                    notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                } else {
                    notification = Uri.parse("android.resource://" + getPackageName() + "/" + emphasis[position]);
                }

                // Stops the previous preview so that two tones never play at once.
                if (ringtone != null && ringtone.isPlaying()) {
                    ringtone.stop();
                }

                ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
                ringtone.play();

                // Saved before the label changes, so the set_alarm_tone failure branches can
                // restore it.
                oldTone = tvAlarmTone.getText().toString();

                mArgs[10] = alarmTones.get(position).getPromptToneName();
                mSProxy.Method("SetConfigure", mArgs);

                tvAlarmTone.setText(alarmTones.get(position).getPromptToneShowName());
                showToast(alarmTones.get(position).getPromptToneName());

                if (dialog != null)
                    dialog.dismiss();
            }
        });

        // The dialog is shown first; its window then gets the inflated view, bottom gravity and
        // the full display width.
        dialog = builder.create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(view);
        Display d = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth(); // 宽度为屏幕宽度
        dialog.getWindow().setAttributes(p);
    }

    /**
     * Builds one entry per tone name in the resource array. Index 0 gets the default display name,
     * and index n gets the tone name text followed by n, for example "<tone name>3".
     */
    void setData() {
        String[] allTones = getResources().getStringArray(R.array.message_setting_emphasis_tones);
        AlarmToneEntity alarmToneEntity;
        for (int index = 0; index < allTones.length; index++) {
            alarmToneEntity = new AlarmToneEntity();
            alarmToneEntity.setPromptToneName(allTones[index]);
            if (index != 0) {
                alarmToneEntity.setPromptToneShowName(mLanguageUtil.getString("common_setting_tone_name") + index);
            } else {
                alarmToneEntity.setPromptToneShowName(mLanguageUtil.getString("common_setting_tone_default_name"));
            }
            alarmTones.add(alarmToneEntity);
        }
    }

    /**
     * 设置提示音名称
     */
    String showTone(String[] allTones, String value) {
        // Maps a stored tone value to its display name. A value equal to allTones[2] gives the
        // tone name text plus "2". A null, empty or unmatched value, or a match at index 0, gives
        // the default name.
        String showName = mLanguageUtil.getString("common_setting_tone_default_name");

        if (value != null && !value.equals("")) {
            for (int index = 0; index < allTones.length; index++) {
                if (value.equals(allTones[index]) && index != 0) {
                    showName = mLanguageUtil.getString("common_setting_tone_name") + index;
                    break;
                }
            }
        }
        return showName;
    }
}
