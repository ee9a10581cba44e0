/*
 * Changes the user's password given the old one. The next button checks the three password fields,
 * then doChange sends "UpdatePwByOldPw" through mSProxy with the old, new and confirm values.
 * onEventMainThread handles the reply that EventBus delivers. It stays registered from onCreate
 * until onDestroy, and every event it receives first closes the dialog doChange opened.
 */
package com.fennovel.app.yunche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Des;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.StepBean;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Functions;
import com.fennovel.app.views.ContainsEmojiEditText;
import com.fennovel.app.views.widget.StepsView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@ContentView(R.layout.activity_rest_password_number)
public class ResetPassWordActivity extends BaseActivity {

    @ViewInject(R.id.mStepView)
    StepsView mStepView;

    @ViewInject(R.id.mOldPassWord)
    ContainsEmojiEditText mOldPassWord;
    @ViewInject(R.id.mPassWord)
    ContainsEmojiEditText mPassWord;
    @ViewInject(R.id.mPassWordAgin)
    ContainsEmojiEditText mPassWordAgin;
    @ViewInject(R.id.mValidCodeEdit)
    EditText mValidCodeEdit;
    @ViewInject(R.id.btNext)
    Button btNext;
    @ViewInject(R.id.password_save_mark)
    AppCompatCheckBox password_save_mark;
    /**
     * Filled from the intent's "code" extra in onCreate; the change request below does not send
     * it.
     */
    private String mCode = "";
    private String account;
    private ArrayList<StepBean> mStepBeans = new ArrayList<>();
    private Des mDes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        account = getIntent().getStringExtra("account");
        mCode = getIntent().getStringExtra("code");
        mOldPassWord.setFilteringChinese(true);
        mPassWord.setFilteringChinese(true);
        mPassWordAgin.setFilteringChinese(true);
        initStepView();
        initView();
    }

    /**
     * Adds the steps in the order mStepView shows them; it is called once from onCreate, so the
     * list holds exactly three entries.
     */
    private void initStepView() {
        mStepBeans.add(new StepBean(1, "手机号"));
        mStepBeans.add(new StepBean(1, "设置密码"));
        mStepBeans.add(new StepBean(0, "完成"));
        mStepView.setStepNum(mStepBeans);
    }

    private void initView() {
    }

    @OnClick({2131297912, 2131297916, 2131296330, 2131297133, 2131297607})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btNext:
                // Checks run in a fixed order and the first failing one shows its toast and
                // returns: all empty, old empty, new empty, confirm empty, new and confirm
                // different, then format. For example new "abcdef1" with confirm "abcdef2" stops
                // at the mismatch check before any length rule.
                if (mOldPassWord.getText().toString().length() == 0
                        && mPassWord.getText().toString().length() == 0 && mPassWordAgin.getText().toString().length() == 0) {
                    showToast("请输入密码");
                    return;
                } else if (mOldPassWord.getText().toString().length() == 0) {
                    showToast("请输入密码");
                    return;
                }else if (mPassWord.getText().toString().length() == 0) {
                    showToast("请输入新密码");
                    return;
                }else if (mPassWordAgin.getText().toString().length() == 0) {
                    showToast("请输入确认密码");
                    return;
                }else if(!mPassWord.getText().toString().equals(mPassWordAgin.getText().toString())){
                    showToast("两次密码输入不一致，请确认重新输入");
                    return;
                } else if(Functions.isDigit(mPassWord.getText().toString())||(mPassWord.getText().toString().length()<6||mPassWord.getText().toString().length()>16)) {
                    showToast("请输入6~16位字母、符号或数字的密码");
                    return;
                } else if(Functions.isDigit(mPassWordAgin.getText().toString())||(mPassWord.getText().toString().length()<6||mPassWord.getText().toString().length()>16)) {
                    showToast("请输入6~16位字母、符号或数字的密码");
                    return;
                } else if(!mPassWord.getText().toString().equals(mPassWordAgin.getText().toString())){
                    showToast("两次密码输入不一致，请确认重新输入");
                    return;
                } else{
                    // Reached only after every check passes; the confirm value goes as the third
                    // argument.
                    doChange(mOldPassWord.getText().toString(),mPassWord.getText().toString(),mPassWordAgin.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    private void doChange(String oldPassword,String newpassword,String password) {
        showProgressDialog("请稍后...");
        mSProxy.Method("UpdatePwByOldPw", oldPassword,newpassword,password);
    }

    @Override
    public void initNavigationBar() {
        // With the back button hidden, the code itself leaves this screen only through finish()
        // after a successful change.
        getNavigation().setNavTitle("修改密码");
        getNavigation().setShowBackButton(false);
    }

    public void onEventMainThread(EventBusModel bus) {
        closeProgressDialog();
        // A success flag with code 0 shows the server message and closes the screen. Any other
        // code, or the failure flag, only shows the message and leaves the typed passwords in
        // place for another try.
        if (bus.flag.equals(C.message.getSuccessFlag("UpdatePwByOldPw"))) {
            if (bus.getCode() == 0) {
                showToast(bus.getData().msg);
                finish();
            } else {
                showToast(bus.getData().msg);
            }
        } else if (bus.flag.equals(C.message.getFailureFlag("UpdatePwByOldPw"))) {
            showToast(bus.getData().msg);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so EventBus no longer holds this finished
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
