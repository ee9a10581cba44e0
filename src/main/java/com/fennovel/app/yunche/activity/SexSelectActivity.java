/*
 * Lets the user pick one of two sex codes and save it. Taps only change mSex and the check marks.
 * Submit resends the whole passed-in profile with just the sex replaced. The save reply comes
 * through EventBus, filtered by caller, and a zero code closes the screen with the new value for
 * the calling activity.
 */
package com.fennovel.app.yunche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.entity.MineInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * Sex picker of the profile: extras "mSex" (current code, "1" male, "2" female) and "mineInfo".
 * Submit sends EditSystemUserInfo with the other profile fields unchanged; on success it returns
 * result 200 with the new code as "sexValue".
 */
@ContentView(R.layout.activity_sex_select)
public class SexSelectActivity extends BaseActivity {

    public static final int CODE_RESULT = 200;

    @ViewInject(R.id.iv_sex_male)
    ImageView ivMale;
    @ViewInject(R.id.iv_sex_female)
    ImageView ivFemale;

    private MineInfo mineInfo;
    /**
     * Set to "1" or "2" by a tap. From the intent it may be null or another value, and then
     * neither mark shows.
     */
    private String mSex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mSex = getIntent().getStringExtra("mSex");
        mineInfo = (MineInfo) getIntent().getSerializableExtra("mineInfo");
        showSex();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("修改性别");
    }

    private void showSex() {
        // INVISIBLE keeps the hidden mark's space, so toggling doesn't shift the row.
        ivMale.setVisibility("1".equals(mSex) ? View.VISIBLE : View.INVISIBLE);
        ivFemale.setVisibility("2".equals(mSex) ? View.VISIBLE : View.INVISIBLE);
    }

    @OnClick({R.id.view_sex_male, R.id.view_sex_female, R.id.btSubmit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_sex_male:
                mSex = "1";
                showSex();
                break;
            case R.id.view_sex_female:
                mSex = "2";
                showSex();
                break;
            case R.id.btSubmit:
                // Without the passed profile the other fields can't be resent, so submit stops
                // here with no request.
                if (mineInfo == null) {
                    showToast("获取信息失败，请稍后再试");
                    return;
                }
                showProgressDialog("请稍后");
                // Arguments go in the order user name, head image, sex, birthday, real name. Sex
                // is null if nothing was tapped and none was passed in.
                mSProxy.Method("EditSystemUserInfo", mineInfo.getUserName(), mineInfo.getHeadImage(), mSex,
                        mineInfo.getBirthDay(), mineInfo.getRealUserName());
                break;
        }
    }

    public void onEventMainThread(EventBusModel data) {
        // Replies whose caller doesn't start with this class name are dropped, so
        // EditSystemUserInfo replies meant for other screens are ignored.
        if (data.caller == null || !data.caller.startsWith("SexSelectActivity")) {
            return;
        }
        if (data.flag.equals(C.message.getSuccessFlag("EditSystemUserInfo"))) {
            closeProgressDialog();
            // The server message shows for every code, but only code 0 returns the result and
            // closes.
            showToast(data.getData().msg);
            if (data.getCode() == 0) {
                Intent intent = new Intent();
                intent.putExtra("sexValue", mSex);
                setResult(CODE_RESULT, intent);
                finish();
            }
        } else if (data.flag.equals(C.message.getFailureFlag("EditSystemUserInfo"))) {
            closeProgressDialog();
            showToast(getString(R.string.protocol_send_failure_and_error_code));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
