/*
 * Shows a device's geofences in a pull-to-refresh list, loaded by sending a QueryFenceList request
 * through mSProxy, with the device's imei when one was passed in. Replies arrive as EventBus
 * events on the main thread: a query reply fills the adapter, and a successful DeleteGeozone reply
 * starts a new query. A query is sent on every resume, on network retry, on a pull from the
 * header, and when the add screen returns result 99. The activity registers with EventBus in
 * onCreate and unregisters in onDestroy.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.GEOBean;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.FenceManagementAdapter;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.device_fence_manager_activity)
public class FenceManagerActivity extends BaseActivity implements LoadingView.onNetworkRetryListener, PullToRefreshBase.OnRefreshListener{

	@ViewInject(R.id.common_loadingview)
	LoadingView mLoadingView;
	
	@ViewInject(R.id.common_listview)
	PullToRefreshListView mRefreshView;
	
	private FenceManagementAdapter mAdapter;
	
	private String imei;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers before any request is sent, so no reply can arrive before onEventMainThread is
		// listening.
		EventBus.getDefault().register(this);
		initview();
		// No fetch happens here; onResume runs after onCreate and sends the first query.
		imei = getIntent().getStringExtra("imei");
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.showLoadingView(); 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	private void initview() {
		mLoadingView.setNetworkRetryListener(this);
		mAdapter = new FenceManagementAdapter(this, null, mSProxy);
		mRefreshView.getRefreshableView().setDividerHeight(dip2px(10));
		mRefreshView.setAdapter(mAdapter);
		mRefreshView.setOnRefreshListener(this);
		// Ten times the default scroll friction makes flings stop sooner.
		mRefreshView.getRefreshableView().setFriction(ViewConfiguration.getScrollFriction() * 10);
		
		View headerView = View.inflate(getApplicationContext(), R.layout.include_fence_head, null);
		mRefreshView.addHeaderView(headerView);
	}
	
	private void getNetData() {
		// Covers both a missing extra (null) and an empty string; either way the query is sent
		// without an imei.
		if (TextUtils.isEmpty(imei)) {
			mSProxy.Method("QueryFenceList");
		} else {
			mSProxy.Method("QueryFenceList", imei);
		}
	}

	@Override
	public void initNavigationBar() {	
		getNavigation().setShowBackButton(false);
		getNavigation().setNavTitle(getString(R.string.security_defend));
		getNavigation().setShowRightImage(true);
		getNavigation().getRightIv().setBackgroundResource(R.drawable.fence_new_create);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dip2px(20),dip2px(20));
		getNavigation().getRightIv().setLayoutParams(layoutParams);
		getNavigation().getRightIv().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Passes an empty imei to the add screen; request code 101 is matched in
				// onActivityResult.
				bundle.putString("imei", "");
				startActivity(FenceAddOrEditNewActivity.class, bundle, 101);
			}
		});
	}
	
	public void onEventMainThread(EventBusModel model) {
		// Runs for every event, even unrelated ones, so any reply stops the spinner and hides the
		// loading view.
		mRefreshView.onRefreshComplete();
		mLoadingView.setVisibility(View.GONE);
		if (model.flag.equals(C.message.getSuccessFlag("QueryFenceList"))) {
			PackageModel packageModel = model.getData();
			// A nonzero code leaves the current list unchanged and shows no toast.
			if (packageModel.code == 0) {
				if (!packageModel.isNullRecord) {
					// Relies on the payload being a list of GEOBean.
					List<GEOBean> data = (List<GEOBean>) packageModel.getData();
					mAdapter.setData(data);
				} else {
					// An empty list clears any fences that are still shown from an earlier load.
					List<GEOBean> geos = new ArrayList<GEOBean>();
					mAdapter.setData(geos);
				}
				
			}
			mRefreshView.onRefreshComplete();
		} else if (model.flag.equals(C.message.getFailureFlag("QueryFenceList"))) {
			showToast(mLanguageUtil.getString("common_network_error1"));
		}
		// This is a separate if, not an else-if, so each event is also checked against the delete
		// flags; the toast shows whatever the code is.
		if (model.flag.equals(C.message.getSuccessFlag("DeleteGeozone"))) {
			PackageModel packageModel = model.getData();
			if (packageModel.code == 0) {
				getNetData();
			}
			showToast(RetCode.getCodeMsg(this, model.getCode())); 
		} else if (model.flag.equals(C.message.getFailureFlag("DeleteGeozone"))) {
			showToast(getString(R.string.protocol_send_failure_and_error_code));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getNetData();
	}
	
	@Override
	public void onNetworkRetryEvent() {
		getNetData();
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Only a pull from the header reloads; a pull from the footer does nothing.
		if (refreshView.isHeaderShown()) {
			getNetData();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the add screen, opened with request code 101, finishes with result 99.
		if (requestCode == 101 && resultCode == 99) {
			getNetData();
		}
	}
}
