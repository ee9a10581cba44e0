/*
 * Edits one profile field (nickname, phone, email or real name), chosen by the "mModify" intent
 * extra. initview fills the label, hint, length limit and current value for that mode. The save
 * button calls comfirm, which validates the input and sends an "EditSystemUserInfo" request. The
 * reply comes back through EventBus to onEventMainThread, which updates the cached value for the
 * mode and closes the screen. Nickname and real-name requests take their other fields from the
 * passed MineInfo; phone and email requests take them from GlobalData.getUser().
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.ContainsEmojiEditText;
import com.fennovel.app.yunche.entity.MineInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

/*
 * 修改昵称、手机号、邮箱、真实姓名界面
 * */

@ContentView(R.layout.device_mine_info_modify)
public class MineInfoModifyActivity extends BaseActivity {
	@ViewInject(R.id.mine_account_content_text)
	private ContainsEmojiEditText mAccountContent;
	@ViewInject(R.id.mine_account_text)
	private TextView mAccountTitle; // 字符标题

	/**
	 * Injected from the same view id as mAccountTitle, so both fields refer to one label.
	 */
	@ViewInject(R.id.mine_account_text)
	TextView tvAccount;

	private final String USERNAME_TYPE = "[\\u4e00-\\u9fa5\\w@\\u0020]*";
	private final String PHONE_TYPE = "0123456789";
	/**
	 * Used with String.matches, so the whole text must fit: a local part, "@", domain labels, and
	 * a final dot followed by at least two letters. Text with no dot after the "@" is rejected.
	 */
	private final String EMAIL_TYPE = "[\\w.+-]+@[a-zA-Z\\d-]+(\\.[a-zA-Z\\d-]+)*\\.[a-zA-Z]{2,}";

	private String mTitle;
	private int mModify; // 0._昵称； 1._电话； 2._邮箱； 4._真实姓名
	private MineInfo mineInfo;

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		EventBus.getDefault().register(this);
		// A missing extra yields 0, which opens the screen in nickname mode.
		mModify = getIntent().getIntExtra("mModify", 0);
		// Only the nickname and real-name modes read this object; the phone and email modes use
		// GlobalData.getUser() instead.
		mineInfo = (MineInfo) getIntent().getSerializableExtra("mineInfo");
		initview();
		// Must run after initview, because the navigation title reads mTitle, which the switch
		// sets.
		initNavigationBar();
	}

	private void initview() {
		// Modes 0, 1, 2 and 4 overwrite this text below through mAccountTitle, so only other mode
		// values keep it.
		tvAccount.setText(mLanguageUtil.getString("common_account")); //账号

		switch (mModify) {
			case 0:
				this.mTitle = "昵称";
				this.mAccountTitle.setText("昵称");
				this.mAccountContent.setHint(getString(R.string.nick_name_long_hint));
				// The limit of 10 matches the maximum that comfirm checks for nicknames.
				this.mAccountContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
				// Appending "" gives a String even when getUserName returns null; in that case the
				// field shows the word null.
				this.mAccountContent.setText(mineInfo.getUserName() + "");
				break;

			case 1:
				this.mTitle = mLanguageUtil.getString("common_clientphone_text");
				this.mAccountTitle.setText(mLanguageUtil.getString("common_phone_text"));
				this.mAccountContent.setHint(mLanguageUtil.getString("please_enter_phone"));
				this.mAccountContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
				this.mAccountContent.setText(GlobalData.getUser().userTel);
				break;

			case 2:
				this.mTitle = mLanguageUtil.getString("common_clientemail_text");
				this.mAccountTitle.setText(mLanguageUtil.getString("common_email_text"));
				this.mAccountContent.setHint(mLanguageUtil.getString("please_enter_email"));
				this.mAccountContent.setText(GlobalData.getUser().email);
				this.mAccountContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
				break;

			case 4:
				this.mTitle = "真实姓名";
				this.mAccountTitle.setText("真实姓名");
				this.mAccountContent.setHint(getString(R.string.true_name_long_hint));
				this.mAccountContent.setText(mineInfo.getRealUserName() + "");
				break;

			default:
				break;
		}

		// Puts the cursor after any prefilled text; an empty field is skipped.
		if (!this.mAccountContent.getText().toString().isEmpty()) {
			mAccountContent.setSelection(mAccountContent.getText().length());
		}
	}

	public void onEventMainThread(EventBusModel eventBusModel) {
		// The failure flag below covers a request that did not complete, while a non-zero code
		// here is a server-side rejection carrying its own message.
		if (eventBusModel.flag.equals(C.message.getSuccessFlag("EditSystemUserInfo"))) {
			closeProgressDialog();
			if (eventBusModel.getCode() == 0) {
				showToast(mLanguageUtil.getString("revise_success_hint"));
				switch (mModify) {
					case 0: // 输入昵称
						showToast(eventBusModel.getData().msg);
						SharedPre.getInstance(MineInfoModifyActivity.this).saveUserName(mAccountContent.getText().toString());
						finish();
						break;
					case 1: // 输入手机号码
						Log.e("modifyPhone", mAccountContent.getText().toString());
						// Phone and email are written to the cached user only after the server has
						// confirmed the change.
						GlobalData.getUser().userTel = mAccountContent.getText().toString();
						break;
					case 2: // 输入邮箱
						GlobalData.getUser().email = mAccountContent.getText().toString();
						break;
					case 4:
						showToast(eventBusModel.getData().msg);
						finish();
						break;
				}
				// Runs for every mode after a code of 0, so the phone and email modes also close
				// here.
				finish();
			} else {
				showToast(eventBusModel.getData().msg);
			}
		} else if (eventBusModel.flag.equals(C.message.getFailureFlag("EditSystemUserInfo"))) {
			closeProgressDialog();
			showToast(eventBusModel.getData().msg);
		}
	}

	@Override
	public void initNavigationBar() {
		getNavigation().setShowBackButton(false);
		getNavigation().setNavTitle(mTitle);
		getNavigation().setShowRightButton(true);
		getNavigation().getRightButton().setText(getString(R.string.common_save_text));
		getNavigation().getRightButton().setTextColor(getResources().getColor(R.color.c_white));
		getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				comfirm(v);
			}
		});
	}

	/**
	 * 确定键方法
	 *
	 * @param v
	 */
	public void comfirm(View v) {
		// The checks use the trimmed text, but the nickname and real-name requests send the raw
		// field text. Leading or trailing spaces therefore still reach the server.
		String content = mAccountContent.getText().toString().trim();
		switch (mModify) {
			case 0:
				if (content.length() < 1) {
					showToast(getString(R.string.nick_name_length));
				} else if (content.length() > 10) {
					showToast(getString(R.string.nick_name_length_max));
				} else {
					showProgressDialog(mLanguageUtil.getString("common_sending_request"));
					String sex;
					if (mineInfo.getSex().equals("0")) {
						sex = "1";
					} else {
						sex = mineInfo.getSex();
					}
					// The argument order here (name, head image, sex, birth day, real name)
					// matches the real-name call below.
					mSProxy.Method("EditSystemUserInfo",
							mAccountContent.getText().toString(),
							mineInfo.getHeadImage(),
							mineInfo.getSex(),
							mineInfo.getBirthDay(),
							mineInfo.getRealUserName()
					);
				}
				break;
			case 1: //手机号码
				// Content comes from toString().trim() and is never null, so an empty phone number
				// is sent as "".
				if (TextUtils.isEmpty(content)) {
					content = "";
				}
				showProgressDialog(mLanguageUtil.getString("common_sending_request"));
				// Phone and email use a different argument shape under the same method name: id,
				// name, phone, email.
				mSProxy.Method("EditSystemUserInfo", GlobalData.getUser().id, GlobalData.getUser().name, content, GlobalData.getUser().email);
				break;

			case 2: // 邮箱
				if (content.matches(EMAIL_TYPE)) {
					showProgressDialog(mLanguageUtil.getString("common_sending_request"));
					mSProxy.Method("EditSystemUserInfo", GlobalData.getUser().id, GlobalData.getUser().name, GlobalData.getUser().userTel, content);
				} else {
					showToast(mLanguageUtil.getString("please_enter_right_email"));
				}
				break;

			case 4:
				// Not trimmed, so input made only of spaces, such as "  ", passes the empty check
				// and is sent.
				String true_name = mAccountContent.getText().toString();
				if (TextUtils.isEmpty(true_name)) {
					showToast(getString(R.string.please_input_real_name));
				} else {
					showProgressDialog(mLanguageUtil.getString("common_sending_request"));
					mSProxy.Method("EditSystemUserInfo",
							mineInfo.getUserName(),
							mineInfo.getHeadImage(),
							mineInfo.getSex(),
							mineInfo.getBirthDay(),
							true_name);
				}
				break;
			default:
				// No request is made for an unknown mode.
				closeProgressDialog();
				break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so events stop reaching this screen once it is
		// destroyed.
		EventBus.getDefault().unregister(this);
	}

}
