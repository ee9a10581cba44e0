/*
 * Collects user feedback and submits it as an AddSuggestion request. initView labels the eight
 * category checkboxes and puts them in mCheckBoxes, whose order gives each category its numeric
 * code. confirm requires at least one checked box and non-blank content, then sends the codes,
 * text, phone and contact through mSProxy behind a progress dialog. The EventBus reply closes the
 * dialog; the screen finishes on a zero result code and shows an error toast otherwise.
 */
package com.fennovel.app.modules.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@ContentView(R.layout.user_opinion_activity)
public class OpinionActivity extends BaseActivity {
	@ViewInject(R.id.user_option_content)
	EditText mContent;

	@ViewInject(R.id.user_option_contacts)
	EditText mContacts;

	@ViewInject(R.id.user_option_phone)
	EditText mPhone;

	@ViewInject(R.id.user_opinion_list_item_1)
	CheckBox mCheckBox3;

	@ViewInject(R.id.user_opinion_list_item_3)
	CheckBox mCheckBox5;

	@ViewInject(R.id.user_opinion_list_item_4)
	CheckBox mCheckBox6;

	@ViewInject(R.id.user_opinion_list_item_track)
	CheckBox mCheckBox0;

	@ViewInject(R.id.user_opinion_list_item_in)
	CheckBox mCheckBox1;

	@ViewInject(R.id.user_opinion_list_item_command)
	CheckBox mCheckBox2;

	@ViewInject(R.id.device_list_item_2)
	CheckBox mCheckBox4;

	@ViewInject(R.id.device_list_item_5)
	CheckBox mCheckBox7;

	@ViewInject(R.id.account_name)
	TextView tvAccountName;

	@ViewInject(R.id.tv_phone_num)
	TextView tvPhoneNumber;

	@ViewInject(R.id.bt_submit)
	Button buSubmit;

	/**
	 * Checkboxes in submission order; index i in this list is the type code sent for that box.
	 */
	private ArrayList<CheckBox> mCheckBoxes;
	private StringBuffer mString;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		initView ();
	}

	private void initView() {
		tvPhoneNumber.setText(getString(R.string.my_app_phone));
		tvAccountName.setText(getString(R.string.my_app_pepole));
		mContent.setHint(getString(R.string.my_app_feedback));

		mCheckBox0.setText(getString(R.string.common_track_text));
		mCheckBox1.setText(getString(R.string.common_track_text));
		mCheckBox2.setText(getString(R.string.common_command_text));
		mCheckBox3.setText(getString(R.string.common_fence_text));
		mCheckBox4.setText(getString(R.string.common_alarm_text));
		mCheckBox5.setText(getString(R.string.common_my_question_text));
		mCheckBox6.setText(getString(R.string.common_func_text));
		mCheckBox7.setText(getString(R.string.common_other_text));
		buSubmit.setText(getString(R.string.common_commit_text));

		// Added by field number, not by layout id, so mCheckBox2 sends 2 although its view id is
		// the command item.
		mCheckBoxes = new ArrayList<>();
		mCheckBoxes.add(mCheckBox0);
		mCheckBoxes.add(mCheckBox1);
		mCheckBoxes.add(mCheckBox2);
		mCheckBoxes.add(mCheckBox3);
		mCheckBoxes.add(mCheckBox4);
		mCheckBoxes.add(mCheckBox5);
		mCheckBoxes.add(mCheckBox6);
		mCheckBoxes.add(mCheckBox7);
	}
	
	@Override 
	public void initNavigationBar() {
		getNavigation().setShowBackButton(false);
		getNavigation().setNavTitle(getString(R.string.common_opinion_feedback_text));
	}
	
	
	public void onEventMainThread(EventBusModel data) {
		// Closes the dialog for every event, including ones with unrelated flags.
		closeProgressDialog();
		if (data.flag.equals(C.message.getSuccessFlag("AddSuggestion"))) {		
			// Result code 0 shows a toast and closes the screen; RetCode turns any other code into
			// a message.
			if(data.getData().code==0){
				showToast(getString(R.string.opinion_fed_back_success));
				finish();
			}else {
				showToast(RetCode.getCodeMsg(this,data.getCode()));
			}
		}
		else if (data.flag.equals(C.message.getFailureFlag("AddSuggestion"))) {
			closeProgressDialog();
			// The failure flag shows a generic send-failure string with no detail from the server.
			showToast(getString(R.string.protocol_send_failure_and_error_code));
		}
	}

	/**
	 * Validates before sending: no checked box shows one toast, blank or whitespace-only content
	 * shows another, and in either case nothing is sent.
	 */
	public void confirm(View view) {
		Boolean falgCheck = false;
		for (CheckBox checkBox : mCheckBoxes) {
			if (checkBox.isChecked()) {
				falgCheck = true;
				break;
			}
		}
		if (!falgCheck) {
			showToast(getString(R.string.opinion_not_less_one));
		}else if (mContent.getText().toString().trim().equals("")) {
			showToast(getString(R.string.opinion_input_please));
		}else {
			//参数	类型			内容
			//type 	String		反馈类型，用“,”分割
			//msg 	String		反馈内容
			//phone 	String		手机号码
			//contacts String 	联系人
			

			mString = new StringBuffer();
			// Builds, for example, "0,5," when the first and sixth boxes in the list are checked.
			for (int i = 0; i < mCheckBoxes.size(); i++) {
				if (mCheckBoxes.get(i).isChecked()) {
					mString.append(i + ",");
				}
			}
			// Drops the trailing comma, giving "0,5"; at least one box is checked by now, so the
			// buffer is never empty here.
			String type = mString.substring(0, mString.length() - 1);

			String msg = mContent.getText().toString();
			String contacts = mContacts.getText().toString();
			// Contacts and phone are not validated and are sent as typed, possibly empty.
			String phone = mPhone.getText().toString();
			showProgressDialog(getString(R.string.common_sending_request));
			// Argument order is type, msg, phone, contacts; the result comes back through
			// onEventMainThread.
			mSProxy.Method("AddSuggestion", type, msg, phone, contacts);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so EventBus stops delivering events to a destroyed activity.
		EventBus.getDefault().unregister(this);
	}
}
