/*
 * Lets the user choose which alarm types and which vehicles to filter by, using two tabs on one
 * screen that each keep their own list, adapter, loading view, select-all label and confirm
 * button. Opening the screen, switching tabs or pressing retry calls getNetData, which asks
 * mSProxy for the current tab's list. Replies arrive as EventBus events in onEventMainThread,
 * which fills the list and recounts the selections. Row taps and select-all only flip per-row
 * "1"/"0" flags in memory; confirm then sends every row's key and flag as two comma-joined
 * strings, and a zero result code closes the screen.
 */
package com.fennovel.app.modules.message;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.AlarmTypeEntity;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.FilterVehicleInfo;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.message.adapter.FillAdapter;
import com.fennovel.app.modules.message.adapter.FilterVehicleAdapter;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.List;

@ContentView(R.layout.activity_filtrate)
public class FiltrateActivity extends BaseActivity implements AdapterView.OnItemClickListener,LoadingView.onNetworkRetryListener{
	
	@ViewInject(R.id.fill_select_all)       TextView mSelectAll;
	@ViewInject(R.id.fill_confirm)          TextView mConfirm;
	
	@ViewInject(R.id.fill_select_all2)       TextView mSelectAll2;
	@ViewInject(R.id.fill_confirm2)          TextView mConfirm2;
	
	@ViewInject(R.id.common_listview)         PullToRefreshListView mRefreshListView;
	@ViewInject(R.id.common_listview2)        PullToRefreshListView mRefreshListView2;
	
	@ViewInject(R.id.common_loadingview)    LoadingView mLoadingView;
	@ViewInject(R.id.common_loadingview2)    LoadingView mLoadingView2;
	
	@ViewInject(R.id.ibFlag1)				CheckBox ibFlag1;
	@ViewInject(R.id.ibFlag2)				CheckBox ibFlag2;
	
	@ViewInject(R.id.lineAlarm)				View lineAlarm;
	@ViewInject(R.id.lineVehicle)			View lineVehicle;
	
	@ViewInject(R.id.listView1)				View listView1;
	@ViewInject(R.id.listView2)				View listView2;
	
	@ViewInject(R.id.tvAlarm)				TextView tvAlarm;
	@ViewInject(R.id.tvVehicle)				TextView tvVehicle;
	
	private FillAdapter mAdapter;
	private FilterVehicleAdapter mAdapter2;
	private List<AlarmTypeEntity> mList;
	private List<FilterVehicleInfo> mList2;
	private List<AlarmTypeEntity> mCopyList;
	private List<FilterVehicleInfo> mCopyList2;
	/**
	 * Count of alarm rows whose flag is "1", shown in the confirm label; excuAllSelect recomputes
	 * it and select-all sets it directly.
	 */
	private int mSelected;
	private int mSelected2;
	/**
	 * "1" when every alarm row is selected and "0" otherwise; it stays null until the first alarm
	 * list has loaded, and the select-all handler checks for that.
	 */
	private String config;
	private String config2;
	
	private boolean currentIsFilterAlarm = true;//当前设置标识  是否是   筛选报警
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration must happen before initview, because initview sends the first request and
		// its reply is delivered as an EventBus event.
		EventBus.getDefault().register(this);
		initview();
	}
	
	private void initview() {
		mSelectAll.setText(getString(R.string.common_all_text));
		mConfirm.setText(getString(R.string.common_ok));
		mAdapter=new FillAdapter(this);
		// The alarm tab is the default, so its loading view shows while the first request runs;
		// the vehicle loading view stays hidden until that tab is loaded.
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.setNetworkRetryListener(this);
		mRefreshListView.getRefreshableView().setDividerHeight(1);
		mRefreshListView.setOnItemClickListener(this);
		
		mAdapter2=new FilterVehicleAdapter(this);
		mLoadingView2.setVisibility(View.INVISIBLE);
		mLoadingView2.setNetworkRetryListener(this);
		mRefreshListView2.getRefreshableView().setDividerHeight(1);
		mRefreshListView2.setOnItemClickListener(this);
		
		getNetData();
	}
	
    private void getNetData() {
    	// Only the active tab's list is requested, so every caller reloads just the tab chosen by
    	// currentIsFilterAlarm.
    	if(currentIsFilterAlarm) {
    		mSProxy.Method("GetAlarmType");
    	} else {
    		mSProxy.Method("GetVehicleType");
    	}
	}
	
	@SuppressWarnings("unchecked")
	public void onEventMainThread(EventBusModel eventModel) {
		// The alarm-list reply must also carry the caller tag, while the vehicle-list reply below
		// is matched on its flag alone.
		if (eventModel.flag.equals(C.message.getSuccessFlag("GetAlarmType"))
				&&eventModel.caller.equals("FiltrateActivity.getNetData")) {
			PackageModel model= eventModel.getData();
			// Code 0 with records shows the list, code 0 with a null record shows the no-data
			// view, and any other code shows the network-error view.
			if(model.code==0){
				if(!model.isNullRecord){
					mList = (List<AlarmTypeEntity>) model.getData();
					mCopyList= (List<AlarmTypeEntity>) model.getData();
					doOnSucc();
				}else{
					doOnFail(model);
				}
			}else{
				doOnFail(null);
			}   
		} else if (eventModel.flag.equals(C.message.getFailureFlag("GetAlarmType"))) {
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.showNetworkError();
		}
		
		// 车辆筛选部分
		if (eventModel.flag.equals(C.message.getSuccessFlag("GetVehicleType"))) {
			PackageModel model= eventModel.getData();
			if(model.code==0){
				if(!model.isNullRecord){
					mList2 = (List<FilterVehicleInfo>) model.getData();
					mCopyList2= (List<FilterVehicleInfo>) model.getData();
					doOnSucc2();
				}else{
					doOnFail2(model);
				}
			}else{
				doOnFail2(null);
			}   
		} else if (eventModel.flag.equals(C.message.getFailureFlag("GetVehicleType"))) {
			mLoadingView2.setVisibility(View.VISIBLE);
			mLoadingView2.showNetworkError();
		}
		
		//设置报警
		if (eventModel.flag.equals(C.message.getSuccessFlag("SetAlarmType"))) {
			PackageModel model= eventModel.getData();
			// A toast with the code's message is shown for every reply, but only code 0 closes the
			// screen.
			showToast(RetCode.getCodeMsg(this, model.code));
			mLoadingView.setVisibility(View.GONE);
			if(model.code==0){
				mCopyList=mList;
				finish();
			}
		} else if (eventModel.flag.equals(C.message.getFailureFlag("SetAlarmType"))) {
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.showNetworkError();
		}
		
		// 设置车辆筛选
		if (eventModel.flag.equals(C.message.getSuccessFlag("SetVehicleType"))) {
			PackageModel model= eventModel.getData();
			showToast(RetCode.getCodeMsg(this, model.code));
			mLoadingView2.setVisibility(View.GONE);
			if(model.code==0){
				mCopyList2 = mList2;
				finish();
			}
		} else if (eventModel.flag.equals(C.message.getFailureFlag("SetVehicleType"))) {
			mLoadingView2.setVisibility(View.VISIBLE);
			mLoadingView2.showNetworkError();
		}
	}
	private void doOnSucc(){
		mLoadingView.setVisibility(View.GONE);
		// The adapter is attached again on every successful load, and then the selection count and
		// select-all state are rebuilt from the fresh flags.
		mAdapter.setData(mList);
		mRefreshListView.setAdapter(mAdapter);
		excuAllSelect();
	}
	
	private void doOnSucc2() {
		mLoadingView2.setVisibility(View.GONE);
		mAdapter2.setData(mList2);
		mRefreshListView2.setAdapter(mAdapter2);
		excuAllSelect2();
	}
	
	
	/**
	 * For example, flags 1,0,1 give count 2, a confirm label ending in "(2)" and config "0". An
	 * empty list gives count 0, which equals its size, so it counts as fully selected.
	 */
	private void excuAllSelect() {
		int count=0;
		for (AlarmTypeEntity bean: mList) {
			if("1".equals(bean.getAlarmConfig())){
				count++;
			}
		}
		mSelected=count;
		mConfirm.setText(mLanguageUtil.getString("common_ok")+"("+count+")");
		if(count==mList.size()){
			config="1";
			ibFlag1.setChecked(true);
			mSelectAll.setText(getString(R.string.cancel_check_all));
		}else{
			config="0";
			ibFlag1.setChecked(false);
			mSelectAll.setText(getString(R.string.common_all_text));
		}
	}
	private void excuAllSelect2(){
		int count=0;
		for (FilterVehicleInfo bean: mList2) {
			if("1".equals(bean.getSetFlag())){
				count++;
			}
		}
		mSelected2=count;
		mConfirm2.setText(getString(R.string.common_ok)+"("+count+")");
		if(count==mList2.size()){
			config2="1";
			ibFlag2.setChecked(true);
			mSelectAll2.setText(getString(R.string.cancel_check_all));
		}else{
			config2="0";
			ibFlag2.setChecked(false);
			mSelectAll2.setText(getString(R.string.common_all_text));
		}
	}
	
	
	/**
	 * A null model means the server returned a non-zero code and shows the network-error view; a
	 * non-null model means the list was empty and shows the no-data view.
	 */
	private void doOnFail(PackageModel model){
		mLoadingView.setVisibility(View.VISIBLE);
		if(model==null){
			mLoadingView.showNetworkError();
		}else{
			mLoadingView.showNoResultData();
		}
	}
	
	private void doOnFail2(PackageModel model) {
		mLoadingView2.setVisibility(View.VISIBLE);
		if(model==null){
			mLoadingView2.showNetworkError();
		}else{
			mLoadingView2.showNoResultData();
		}
	}

	@Override
	public void initNavigationBar() {
		// The back button is hidden and the left view is labelled cancel.
		getNavigation().setShowBackButton(false);
		 // 显示右边
		getNavigation().setShowRightImage(true);
		getNavigation().getLeftView().setText(getString(R.string.common_cancel_text));
		getNavigation().setNavTitle(mLanguageUtil.getString("common_filtrate_text"));
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(currentIsFilterAlarm) {
			String falg = mList.get(position - 1).getAlarmConfig();
			falg = "0".equals(falg) ? "1" : "0";
			mList.get(position - 1).setAlarmConfig(falg);
			mAdapter.setData(mList);
			excuAllSelect();
		} else {
			String falg = mList2.get(position - 1).getSetFlag();
			falg = "0".equals(falg) ? "1" : "0";
			mList2.get(position - 1).setSetFlag(falg);
			mAdapter2.setData(mList2);
			excuAllSelect2();
		}
	}

	@OnClick({2131297387, 2131296976, 2131297720, 2131297608, 2131297409, 2131297410, 2131296802, 2131296878})
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fill_confirm:
			if(mList==null) break;
			// Both strings are built in the same row order so that each key lines up with its
			// flag; for example, types A and B with flags 1 and 0 give "A,B" and "1,0". An empty
			// list sends two empty strings.
			StringBuffer buffer=new StringBuffer();
			StringBuffer buffer2=new StringBuffer();
			for(AlarmTypeEntity bean:mList){
				buffer.append(bean.getAlarmType()+",");
				buffer2.append(bean.getAlarmConfig()+",");
			}
			if(buffer.length()>0)
				buffer.deleteCharAt(buffer.length() - 1);// 每次都删除最后一个逗号
			if(buffer2.length()>0)
				buffer2.deleteCharAt(buffer2.length() - 1);// 每次都删除最后一个逗号
			mSProxy.Method("SetAlarmType",buffer.toString(),buffer2.toString());
			// The loading view stays up until the SetAlarmType reply hides it or shows an error.
			mLoadingView.setVisibility(View.VISIBLE);
			break;
			
		case R.id.fill_confirm2:
			if(mList2==null) break;
			StringBuffer buffer1=new StringBuffer();
			StringBuffer buffer22=new StringBuffer();
			for(FilterVehicleInfo bean:mList2){
				buffer1.append(bean.getId()+",");
				buffer22.append(bean.getSetFlag()+",");
			}
			if(buffer1.length()>0)
				buffer1.deleteCharAt(buffer1.length() - 1);// 每次都删除最后一个逗号
			if(buffer22.length()>0)
				buffer22.deleteCharAt(buffer22.length() - 1);// 每次都删除最后一个逗号
			mSProxy.Method("SetVehicleType",buffer1.toString(),buffer22.toString());
			mLoadingView2.setVisibility(View.VISIBLE);
			break;
		case R.id.ibBack:
			finish();
			break;
		// Toggles every alarm row at once. config must already be set by excuAllSelect, otherwise
		// the tap is ignored before any data has loaded.
		case R.id.rl_select:
			if(config==null) break;
			ibFlag1.setChecked(!config.equals("1"));
			// "0" means not every row is selected, so the tap selects all of them; with 5 rows,
			// mSelected becomes 5 and the label ends in "(5)". Otherwise the tap clears every row.
			if (config.equals("0")) {
				mSelectAll.setText("取消全选");
				config="1";
				mSelected = mList.size();
				ibFlag1.setChecked(true);
				mConfirm.setText(getString(R.string.common_ok)+"(" + mSelected + ")");
			} else {
				mSelectAll.setText("全选");
				config="0";
				mSelected = 0;
				ibFlag1.setChecked(false);
				mConfirm.setText(getString(R.string.common_ok)+"(" + mSelected + ")");
			}
			// The new flag is only written to the in-memory rows; nothing reaches the server until
			// confirm is pressed.
			for(AlarmTypeEntity bean:mList){
				bean.setAlarmConfig(config);
			}
			mAdapter.setData(mList);
			break;
		case R.id.rl_select2:
			// This mirrors the alarm select-all; config2 is null until the vehicle list has
			// loaded, so an earlier tap does nothing.
			if(config2==null) break;
			ibFlag2.setChecked(!config2.equals("1"));
			if (config2.equals("0")) {
				mSelectAll2.setText(getString(R.string.cancel_check_all));
				config2="1";
				mSelected2 = mList2.size();
				ibFlag2.setChecked(true);
				mConfirm2.setText(getString(R.string.common_ok)+"(" + mSelected2 + ")");
			} else {
				mSelectAll2.setText(getString(R.string.common_all_text));
				config2="0";
				mSelected2 = 0;
				ibFlag2.setChecked(false);
				mConfirm2.setText(getString(R.string.common_ok)+"(" + mSelected2 + ")");
			}
			for(FilterVehicleInfo bean:mList2){
				bean.setSetFlag(config2);
			}
			mAdapter2.setData(mList2);
			break;
		case R.id.tvAlarm:
			// Switching tabs always reloads from the server, so when the reply arrives, the new
			// list replaces any toggles on that tab that were not confirmed.
			currentIsFilterAlarm = true;
			lineVehicle.setVisibility(View.INVISIBLE);
			lineAlarm.setVisibility(View.VISIBLE);
			listView1.setVisibility(View.VISIBLE);
			listView2.setVisibility(View.GONE);
			// The active tab label gets a shadow, and the other gets a zero-radius shadow, which
			// removes the highlight.
			tvAlarm.setShadowLayer(3, 0, 2, Color.parseColor("#ffffed97"));
			tvVehicle.setShadowLayer(0, 0, 0, Color.parseColor("#ffffff"));
			getNetData();
			break;
		case R.id.tvVehicle:
			currentIsFilterAlarm = false;
			lineVehicle.setVisibility(View.VISIBLE);
			lineAlarm.setVisibility(View.INVISIBLE);
			listView1.setVisibility(View.GONE);
			listView2.setVisibility(View.VISIBLE);
			tvVehicle.setShadowLayer(3, 0, 2, Color.parseColor("#ffffed97"));
			tvAlarm.setShadowLayer(0, 0, 0, Color.parseColor("#ffffff"));
			getNetData();
			break;
		}
	}

	@Override
	public void onNetworkRetryEvent() {
		getNetData();
	}
}
