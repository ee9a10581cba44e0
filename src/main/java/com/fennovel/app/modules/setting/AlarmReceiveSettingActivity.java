/*
 * Lets the user switch alarm reception on or off for each alarm type and for all of them at once,
 * mirroring settings held on the server. Each change is a request through mSProxy, and the reply
 * arrives as an EventBus event in onEventMainThread. A successful change reloads the list with
 * GetAppSet, and a failed one rolls the screen back. A single-item change keeps the clicked
 * position and holder so resetClick can undo it, and changeMCB sets the master checkbox from the
 * list after each load.
 */
package com.fennovel.app.modules.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.AlarmReceiveEntity;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * @Description 报警接收设置
 *
 */
@ContentView(R.layout.activity_alarm_receive_setting)
public class AlarmReceiveSettingActivity extends BaseActivity implements View.OnClickListener, LoadingView.onNetworkRetryListener {

	@ViewInject(R.id.common_listview)
	PullToRefreshListView mRefreshListView;
	@ViewInject(R.id.common_loadingview)
	LoadingView mLoadingView;
	@ViewInject(R.id.alarm_receive_setting_layout)
	View layoutView;
	@ViewInject(R.id.alarm_receive_setting_item_cb)
	CheckBox mAlarmCB;
	private AlarmReceiveSettingAdapter mAdapter;
	private ArrayList<AlarmReceiveEntity> mList;
	/**
	 * -1 means no single-item change is pending. onAlarmClick sets it, and each successful load
	 * clears it together with tempHolder.
	 */
	private int currentPosition=-1;

	private AlarmReceiveSettingAdapter.ViewHolder tempHolder;
	private AlarmReceiveEntity mEntity;
	@ViewInject(R.id.alarm_receive_setting_item_tv)
	TextView tvSettingsItem;
	@ViewInject(R.id.tv_alert_notify)
	TextView tvAlertNotify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		initview();
	}

	/**
	 * 功    能：初始化ui
	 */
	private void initview() {

		tvAlertNotify.setText(mLanguageUtil.getString("setting_notice2"));
		tvSettingsItem.setText(mLanguageUtil.getString("common_msg_alarm_text"));

		mAlarmCB.setOnClickListener(this);
		mAdapter = new AlarmReceiveSettingAdapter(this);
		mRefreshListView.setAdapter(mAdapter);
		// Pull-to-refresh is off, so the list reloads only after a change or a retry.
		mRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

		mRefreshListView.getRefreshableView().setDividerHeight(0);

		// The loading view covers the list until the first GetAppSet reply selects the data,
		// no-result or network-error state.
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.showLoadingView();
		mLoadingView.setNetworkRetryListener(this);

		getNetData();
	}

	/**
	 * 功    能：服务器请求数据
	 */
	private void  getNetData() {
		mSProxy.Method("GetAppSet");
	}
	
	/**
	 * Every event first closes the progress dialog, whatever its flag. The three flag groups are
	 * tested one after another rather than as one chain, so a single event passes through each
	 * test.
	 */
	public void onEventMainThread(EventBusModel event) {
		closeProgressDialog();
		if(event.flag.equals(C.message.getSuccessFlag("GetAppSet"))){
			 PackageModel packageModel=event.getData();

			// A nonzero code shows the no-result state and hides the settings layout; it does not
			// show an error toast.
			if (packageModel.code !=0) {

				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.showNoResultData();
				layoutView.setVisibility(View.GONE);

			}else{
				mList =(ArrayList<AlarmReceiveEntity>) packageModel.getData();
				mAdapter.setData(mList);
				changeMCB();
				mLoadingView.setVisibility(View.GONE);
				layoutView.setVisibility(View.VISIBLE);

				currentPosition=-1;
 				tempHolder=null;

			}
			closeProgressDialog();

		}else if (event.flag.equals(C.message.getFailureFlag("GetAppSet"))) {

			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.showNetworkError();
			layoutView.setVisibility(View.GONE);
		}

		 // After a successful single change the whole list is fetched again, which also recomputes
		 // the master checkbox.
		 if (event.flag.equals(C.message.getSuccessFlag("SetAppSet"))){
			 getNetData();
		 }else if (event.flag.equals(C.message.getFailureFlag("SetAppSet"))){
			 resetClick();
			 showToast(mLanguageUtil.getString("protocol_network_none"));
			 closeProgressDialog();
		}

		if (event.flag.equals(C.message.getSuccessFlag("SetAppSetAll"))) {
			if (event.getCode() == 0) {
				getNetData();
			}else{
				// A nonzero code shows that code's message and flips the master checkbox back,
				// because the click had already toggled it.
				this.showToast(RetCode.getCodeMsg(this, event.getCode()));
				resetAll();
			}
			closeProgressDialog();
		}else if (event.flag.equals(C.message.getFailureFlag("SetAppSetAll"))) {
			closeProgressDialog();
			resetAll();
			showToast(mLanguageUtil.getString("protocol_network_none"));
		}

	}
	/**
	 * 功    能：根据网络数据修改总开关状态
	 */
	private void changeMCB(){
		// Checks the master box if any entry has alarmConfig 1, and unchecks it only when the last
		// index is reached without one. For configs 0, 1, 0 it checks at index 1 and stops. An
		// empty list leaves the checkbox unchanged.
		for (int i = 0; i < mList.size(); i++) {
			if ("1".equals(mList.get(i).getAlarmConfig())){
				mAlarmCB.setChecked(true);
				break;
			}else if (i==mList.size()-1){
				mAlarmCB.setChecked(false);
			}
		}
	}
	/**
	* 功    能：处理报警接收item点击事件
	*/
	public void onAlarmClick(AlarmReceiveEntity data, int position, AlarmReceiveSettingAdapter.ViewHolder holder) {
		// The holder's checkbox is read as the new state, so it must already reflect the click,
		// and both flag and alarmConfig become 1 or 0. Position and holder are stored for
		// resetClick before SetAppSet is sent.
		showProgressDialog(getString(R.string.common_sending_request), false);
		currentPosition=position;
		if (holder.alarmStatu.isChecked()){
			data.setFlag("1");
			data.setAlarmConfig("1");
		}else{
			data.setFlag("0");
			data.setAlarmConfig("0");
		}
		tempHolder=holder;
		// 请求网络
			setAppSet(data);
	}
	/**
	* 功    能：报错时恢复点击状态
	*/
	public void resetClick(){
		// Sets the entry at currentPosition to the opposite of the holder's current checkbox,
		// which is its value before the click: a box that is now checked sets both fields to 0.
		// The adapter is rebound even when no change is pending.
		if (currentPosition != -1 && tempHolder != null) {
			mList.get(currentPosition).setAlarmConfig(getFlag(!tempHolder.alarmStatu.isChecked()));
			mList.get(currentPosition).setFlag(getFlag(!tempHolder.alarmStatu.isChecked()));
		}
		mAdapter.setData(mList);
	}

	/**
	 * 功    能：报错时恢复总开关状态
	 */
	public void resetAll(){
		// Inverts the master checkbox, undoing the toggle made by the click that sent
		// SetAppSetAll.
		if (mAlarmCB.isChecked()){
			mAlarmCB.setChecked(false);
		}else{
			mAlarmCB.setChecked(true);
		}
	}

	/**
	 * 功    能：请求网络
	 */
	private void setAppSet(AlarmReceiveEntity data) {
		// Sends only the entry's alarm type and alarmConfig; the flag field set alongside it is
		// not part of the request.
		mSProxy.Method("SetAppSet",data.getAlarmType(), data.getAlarmConfig());
	}
	@Override
	public void initNavigationBar() {
		getNavigation().setNavTitle(mLanguageUtil.getString("common_msg_alarm_text"));
		getNavigation().setShowBackButton(false);
		getNavigation().setShowRightImage(true);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Runs after the master checkbox has toggled, so its new state is sent: checked sends 1 and
	 * unchecked sends 0.
	 */
	@Override
	public void onClick(View v) {
		// 请求网络
		String count = mAlarmCB.isChecked() ? "1" : "0";
		showProgressDialog(getString(R.string.common_sending_request), false);
		mSProxy.Method("SetAppSetAll", count);
	}

	@Override
	public void onNetworkRetryEvent() {
		getNetData();
	}
	/**
	 * 功    能：返回开关状态
	 */
	private String getFlag(boolean b){
		// Maps true to 1 and false to 0, the same encoding used for alarmConfig and flag.
		String in;
		if (b){
			in="1";
		}else {
			in="0";
		}
		return in;
	}




}
