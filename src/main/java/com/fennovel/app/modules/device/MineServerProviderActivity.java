/*
 * Fetches the current user's service provider and shows its organisation name and phone. initView
 * sends the "GetMyServiceProvider" request through onNetworkRetryEvent, and the reply arrives on
 * the main thread in onEventMainThread. Meanwhile the LoadingView covers the content with a
 * loading, empty or network-error state. The retry listener resends the same request.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.ServiceProvider;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.LoadingView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.device_mine_server)
public class MineServerProviderActivity extends BaseActivity implements LoadingView.onNetworkRetryListener {

	/**
	 * mName shows the organisation name and mPhone its phone number, although mPhone is bound to
	 * the mine_name_tv view.
	 */
	private TextView mName, mPhone;
	private TextView mTvAccount, mTvCommand;
	@ViewInject(R.id.common_loadingview)
	LoadingView mLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();

		EventBus.getDefault().register(this);
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		// The request goes out before the loading view is set up; the reply is handled later in
		// onEventMainThread.
		onNetworkRetryEvent();
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.showLoadingView();
		// A retry from the error state calls onNetworkRetryEvent, which resends the same request.
		mLoadingView.setNetworkRetryListener(this);

		// 帐号
		mTvAccount = (TextView) findViewById(R.id.mine_account_text);
		mTvAccount.setText(mLanguageUtil.getString("common_server_account"));
		mTvCommand = (TextView) findViewById(R.id.mine_command_text);
		mTvCommand.setText(mLanguageUtil.getString("common_connect_nick"));

		mName = (TextView) findViewById(R.id.mine_account_tv);
		mPhone = (TextView) findViewById(R.id.mine_name_tv);
	}

	public void initNavigationBar() {
		getNavigation().setNavTitle(mLanguageUtil.getString("mine_server_text2")); //我的服务商
		getNavigation().setShowBackButton(false);
		getNavigation().setShowRightImage(true);
	}

	public void onEventMainThread(EventBusModel eventBusModel) {
		if (eventBusModel.flag.equals(C.message.getSuccessFlag("GetMyServiceProvider"))) {
			PackageModel data = eventBusModel.getData();
			if (data.code == 0) {
				// A record flagged as absent, or a null payload, shows the empty state instead of
				// the details.
				if (!data.isNullRecord) {
					ServiceProvider serviceProvider = (ServiceProvider) data.getData();
					if (serviceProvider == null) {
						mLoadingView.showNoResultData();
					} else {
						// The loading view is hidden only once real data arrives, which uncovers
						// the text fields.
						mLoadingView.setVisibility(View.GONE);
						mName.setText(serviceProvider.orgName);
						mPhone.setText(serviceProvider.orgTel);
					}
				} else {
					mLoadingView.setVisibility(View.VISIBLE);
					mLoadingView.showNoResultData();
				}
			} else {
				// A non-zero code is turned into a readable message by RetCode.
				showToast(RetCode.getCodeMsg(this, data.code));
			}
		} else if (eventBusModel.flag.equals(C.message.getFailureFlag("GetMyServiceProvider"))) {
			// A request that did not complete leaves the view visible with the network-error
			// state, so the user can retry.
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.showNetworkError();
			showToast(getString(R.string.protocol_send_failure_and_error_code));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onNetworkRetryEvent() {
		// The user id is read from the static SharedPre instance at the moment of each request.
		mSProxy.Method("GetMyServiceProvider", SharedPre.mSharedPre.getUserID());
	}
}
