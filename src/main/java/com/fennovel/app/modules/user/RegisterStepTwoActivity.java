/*
 * Second registration step, where the user enters a password twice and accepts the agreement.
 * doRegist then sends the account, the verification code from the previous step and the hashed,
 * DES-encrypted password as a "register_ToSetPw" request. onEventMainThread receives the reply
 * through EventBus. When the reply has code 0, it opens RegisterStepThreeActivity with the phone
 * number and the password kept in passWord, which that step uses to log in. The password goes from
 * the button handler through doRegist into that field before the reply arrives.
 */
package com.fennovel.app.modules.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.fennovel.md5.MD5Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@ContentView(R.layout.user_register_step_two_activity)
public class RegisterStepTwoActivity extends BaseActivity {

    private Des mDes;
    private String account;
    private String mCode = "";
    private String passWord;

    @ViewInject(R.id.mValidCodeEdit)
    EditText mValidCodeEdit;
    @ViewInject(R.id.mStepView)
    StepsView mStepView;
    @ViewInject(R.id.mPassWord)
    ContainsEmojiEditText mPassWord;
    @ViewInject(R.id.mPassWordAgin)
    ContainsEmojiEditText mPassWordAgin;
    @ViewInject(R.id.btNext)
    Button btNext;

    @ViewInject(R.id.password_save_mark)
    AppCompatCheckBox password_save_mark;
    @ViewInject(R.id.cbAgreeMent)
    CheckBox cbAgreeMent;

    private ArrayList<StepBean> mStepBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Both extras come from the previous step, and mCode is forwarded unchanged in the
        // register request.
        account = getIntent().getStringExtra("account");
        mCode = getIntent().getStringExtra("code");

        mPassWord.setFilteringChinese(true);
        mPassWordAgin.setFilteringChinese(true);

        initStepView();
        initView();
    }

    private void initTvprompt() {
    }

    private void initView() {
    }

    private void initStepView() {
        mStepBeans.add(new StepBean(1, "手机号"));
        mStepBeans.add(new StepBean(1, "设置密码"));
        // The last step gets 0 as its first argument while the first two get 1, unlike the all-1
        // list on the next screen.
        mStepBeans.add(new StepBean(0, "完成"));
        mStepView.setStepNum(mStepBeans);
    }

    @OnClick({2131297912, 2131297916, 2131296330, 2131297133, 2131297607, 2131296395})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btNext:
                // Checks run in order and stop at the first failure: the agreement is ticked; the
                // first password gets false from Functions.isDigit and is 6 to 16 long; the second
                // password gets false from the same isDigit test, with the length test applied to
                // the first field; both strings are equal. For example, a 5-character entry fails
                // the length test and shows the format toast, while two different valid entries
                // reach the mismatch toast.
                if(!cbAgreeMent.isChecked()){
                    showToast("您还未接受用户使用协议");
                }else if(!Functions.isDigit(mPassWord.getText().toString())&& mPassWord.getText().toString().length() >= 6 && mPassWord.getText().toString().length() <= 16){
                    if(!Functions.isDigit(mPassWordAgin.getText().toString())&& mPassWord.getText().toString().length() >= 6 && mPassWord.getText().toString().length() <= 16){
                        if (mPassWord.getText().toString().equals(mPassWordAgin.getText().toString())) {
                            doRegist(this.mPassWord.getText().toString());
                        }else{
                            showToast("两次密码输入不一致，请确认再输入");
                        }
                    }else{
                        showToast("请输入6~16位字母、符号或数字的密码");
                    }
                }else{
                    showToast("请输入6~16位字母、符号或数字的密码");
                }
                break;
            // Toggling the agreement swaps btNext between two background selectors to reflect the
            // checkbox. It does not enable or disable the button, which checks the box again when
            // pressed.
            case R.id.cbAgreeMent:
                if(!cbAgreeMent.isChecked()){
                    this.btNext.setBackgroundResource(R.drawable.btn_login_selector_grew);
                }else{
                    this.btNext.setBackgroundResource(R.drawable.button_login_selector);
                }
                break;

            case   R.id.tvAgreement:
                showToast("暂无注册协议");
                break;
            default:
                break;
        }

    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.user_register_valid));
        getNavigation().setShowBackButton(false);
    }

    /**
     * EventBus的接收消息的方法。
     *
     * @param model
     */
    public void onEventMainThread(EventBusModel model) {
        closeProgressDialog();


        // Only a zero code moves on. A non-zero code or a failure flag just shows the server
        // message and keeps the user on this screen.
        if (model.flag.equals(C.message.getSuccessFlag("register_ToSetPw"))) {
            if (model.getCode() == 0) {
                showToast(model.getData().msg);

                Intent intent = new Intent(RegisterStepTwoActivity.this, RegisterStepThreeActivity.class);
                // These keys must match what RegisterStepThreeActivity reads. passWord was set by
                // doRegist before the request went out, so it holds the password just submitted.
                intent.putExtra("passWord",passWord);
                intent.putExtra("phoneNumber",account);
                startActivity(intent);
            } else {
                showToast(model.getData().msg);
            }
        } else if (model.flag.equals(C.message.getFailureFlag("register_ToSetPw"))) {
            showToast(model.getData().msg);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * The password is stored before sending so the reply handler can forward it. The same
     * MD5-then-DES value is sent twice, as password and confirmation, after the plain account and
     * before the code. The Des instance is created on first use and reused for later attempts.
     */
    private void doRegist(String password) {
        this.passWord = password;
        showProgressDialog("请稍后...");
        try {
            if (mDes == null) {
                mDes = new Des("YOUR_DES_KEY");
            }
            mSProxy.Method("register_ToSetPw", account, mDes.encrypt(MD5Utils.encryption(password)), mDes.encrypt(MD5Utils.encryption(password)), mCode,"TAILING");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
