/*
 * Shows the organization's groups in an expandable list, loads each group's devices on demand or
 * through a keyword search, and saves the chosen devices. Groups are loaded with GetOrganize at
 * start. Expanding an uncached group sends GetDeviceByOrgId and queues the group id in
 * mPendingGroupIds, and each reply is stored in mChildMap under the id at the head of that queue.
 * A keyword search replaces the groups and the cache with the GetOrgAndDevice result, and an empty
 * search reloads the groups and clears the cache. Selection state lives in DeviceAddedExAdapter,
 * and every server reply arrives in onEventMainThread, which also shows or hides the loading view.
 * With a geobean extra, saving calls SaveGeoAlarmSet; without one, the chosen IMEIs go back to the
 * caller with result code 99.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.KeyBoardUtils;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.GEOBean;
import com.fennovel.app.entitys.Organize;
import com.fennovel.app.entitys.OrganizeDetail;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.DeviceAddedExAdapter;
import com.fennovel.app.views.LoadingView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.device_added_activity)
public class DeviceAddedActivity extends BaseActivity implements  LoadingView.onNetworkRetryListener {

    /**
     * Geofence taken from the geobean extra. When it is null, saving returns a result to the
     * caller instead of calling the server.
     */
    public GEOBean mGeoBean;
    private String mFilterImeis;
    /**
     * Id of the group most recently expanded. A device reply uses it only when no pending id is
     * queued.
     */
    private String mGroupId;
    /**
     * Ids of groups whose device request is still waiting, oldest first. A success or failure
     * reply removes the head.
     */
    private List<String> mPendingGroupIds = new ArrayList<>();
    /**
     * Device lists keyed by group id. Expanding groups or a keyword search fills it, and an empty
     * search clears it.
     */
    private Map<String, List<OrganizeDetail>> mChildMap = new HashMap<String,List<OrganizeDetail>>();
    private List<Organize> mOrganizes = new ArrayList<>();
    private List<OrganizeDetail> mOrganizeDetails = new ArrayList<>();
    private DeviceAddedExAdapter mAdapter;
    private ExpandableListView mExListView;
    @ViewInject(R.id.device_add_all_btn)
    CheckBox chekedAll;
    @ViewInject(R.id.device_add_save_btn)
    Button mButtonSave;
    /**
     * Row holder of the last clicked group; a successful device reply hides its progress bar.
     */
    private DeviceAddedExAdapter.GroupHolder mHolder;
    private LoadingView mLoadingView ;
    @ViewInject(R.id.device_add_all_btn)
    public CheckBox mSelectAll;
    public ArrayList<String>mImeis;
    private EditText mBoomText;
    /**
     * Current search text. Null or empty means the full tree is shown, which decides how
     * select-all is saved.
     */
    private String mKeyword = null ;
    /**
     * Follows the select-all checkbox; search() clears it.
     */
    private boolean allSelect = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mGeoBean = (GEOBean) getIntent().getSerializableExtra("geobean");
        mImeis = getIntent().getStringArrayListExtra("imeis");
        initView();
    }
    private void initView(){
        chekedAll.setText(mLanguageUtil.getString("common_all_text"));
        mButtonSave.setText(mLanguageUtil.getString("common_save_text"));
        mAdapter = new DeviceAddedExAdapter(this);
        mExListView = (ExpandableListView)findViewById(R.id.ex_listview);
        mLoadingView = (LoadingView)findViewById(R.id.ex_loadingview);
        mLoadingView.setNetworkRetryListener(this);
        mExListView.setAdapter(mAdapter);
        mExListView.setGroupIndicator(null);
        mBoomText = (EditText)findViewById(R.id.device_group_bomb_edit);
        mBoomText.setHint(mLanguageUtil.getString("device_search_words"));
        mExListView.setAdapter(mAdapter);
        mExListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                DeviceAddedExAdapter.GroupHolder holder = (DeviceAddedExAdapter.GroupHolder) v.getTag();
                mHolder = holder;

                // Only a tap that expands a group loads data; collapsing sends nothing.
                if (!parent.isGroupExpanded(groupPosition)) {

                    // 已加载过的分组直接使用缓存，否则请求该分组下的设备
                    mGroupId = mOrganizes.get(groupPosition).id;
                    // A cached group only pushes the cache to the adapter again, with no request.
                    if (mChildMap.size()>=0&&mChildMap.containsKey(mOrganizes.get(groupPosition).id)){
                        mAdapter.setChildData(mChildMap);
                        mAdapter.notifyDataSetChanged();
                    }else{
                        mHolder.progressBar.setVisibility(View.VISIBLE);
                        // The id is queued before the request goes out so the reply can be matched
                        // to it. Example: expanding A and then B before either reply arrives
                        // queues [A, B], so the first success is stored under A and the second
                        // under B.
                        mPendingGroupIds.add(mOrganizes.get(groupPosition).id);
                        mSProxy.Method("GetDeviceByOrgId",mOrganizes.get(groupPosition).id);
                    }
                }
                // Returning false lets the list expand or collapse the group itself.
                return false;
            }
        });
        mExListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning true marks child clicks as handled, so the list takes no default
                // action for them.
                return true;
            }
        });
        // Initial group load. getUser() is dereferenced, so a logged-in user is required. The
        // loading view stays up until the GetOrganize reply changes it.
        mSProxy.Method("GetOrganize", GlobalData.getUser().orgId);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        mBoomText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search. Returning false leaves the
                // action to the default handling as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                return false;
            }
        });
    }
    @OnClick({R.id.device_add_all_btn,R.id.device_add_save_btn,R.id.device_group_bomb_search})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_group_bomb_search:
                search();
                break;
            case R.id.device_add_all_btn:
                Log.e("devlog", "onClick: ");
                // A CheckBox has already toggled when onClick runs, so a checked box means select
                // all, and the label switches to the cancel text.
                if (!mSelectAll.isChecked()){
                    mSelectAll.setText(mLanguageUtil.getString("common_all_text"));
                    allSelect=false;
                }else{
                    mSelectAll.setText(mLanguageUtil.getString("cancel_check_all"));
                    allSelect=true;
                }
                // The current keyword is passed along with the flag. A non-empty keyword also
                // makes save take the per-device path below.
                mAdapter.setAllSelect(allSelect,this.mKeyword);
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.device_add_save_btn:
                // Select-all with no keyword sends "-1" together with the comma-joined
                // mCancleSelectList. Otherwise only the IMEIs joined from mSaveList are sent.
                // Without a geofence, the same choice decides whether "-1" or "" is returned.
                if (mAdapter.mAllSelect&&(mKeyword==null|| "".equals(mKeyword))){
                    if (mGeoBean != null) {
                        mSProxy.Method("SaveGeoAlarmSet", "-1", mGeoBean.geonId, appendList(mAdapter.mCancleSelectList));
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showLoadingView();
                    }else {
                        returnResult("-1");
                    }
                }else{
                    if (mGeoBean != null) {
                        mSProxy.Method("SaveGeoAlarmSet", appendList(mAdapter.mSaveList), mGeoBean.fenceId, "");
                        showProgressDialog(mLanguageUtil.getString("saving_hint"));
                    }else {
                        returnResult("");
                    }
                }

                break;
        }
    }

    /**
     * Joins IMEIs with commas, skipping any that are in the adapter's appFlagList. Example: [a, b,
     * c] with b flagged gives "a,c". An empty list, or one where every IMEI is flagged, gives "".
     */
    private String appendList(ArrayList<String> mSaveList){
        StringBuffer result = new StringBuffer();
        for (String imei : mSaveList){
            if (!mAdapter.appFlagList.contains(imei)) {
                result.append(imei + ",");
            }
        }
        // Removes the trailing comma that the loop leaves.
        if (result.length() != 0){
            return  result.substring(0, result.length() - 1);
        }
        return "";
    }

    /**
     * imei is "-1" for a select-all save and "" otherwise. The result always carries imeis
     * (mSaveList minus appFlagList) and imei, and it adds cancle_imeis only for "-1".
     */
    private void returnResult(String imei) {
        Intent in=new Intent();
        ArrayList<String> list = new ArrayList<>();
        for (String imeiU : mAdapter.mSaveList){
            if (!mAdapter.appFlagList.contains(imeiU)) {
                list.add(imeiU);
            }
        }
        in.putStringArrayListExtra("imeis",list);
        in.putExtra("imei",imei);
        if (imei.equals("-1")) {
            in.putStringArrayListExtra("cancle_imeis",mAdapter.mCancleSelectList);
        }
        // The caller has to test for result code 99, not RESULT_OK.
        setResult(99, in);
        finish();
    }
    private void search(){
        KeyBoardUtils.closeKeybord(mBoomText,this);
        mKeyword = mBoomText.getText().toString().trim();
        // Any select-all is cleared before the list is replaced, so it never carries over to the
        // new results.
        if (allSelect){
            mAdapter.setAllSelect(false);
            mSelectAll.setChecked(false);
            mSelectAll.setText(mLanguageUtil.getString("common_all_text"));
            allSelect=false;
        }
        // trim turns whitespace-only text into empty, which goes back to the full tree. The cache
        // is cleared and the groups collapsed, so expanding a group fetches its devices again.
        if(mKeyword==null||mKeyword.isEmpty()){
            mSProxy.Method("GetOrganize", GlobalData.getUser().orgId);
            mChildMap.clear();
            for (int i =0 ;i<mOrganizes.size();i++){
                mExListView.collapseGroup(i);
            }
        }else{
            //模糊查询
            mSProxy.Method("GetOrgAndDevice",GlobalData.getUser().id,mKeyword);
        }
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
    }
    /**
     * Each block matches one request's success or failure flag. Within a package, code 0 means
     * success and isNullRecord means no records came back.
     */
    public void onEventMainThread(EventBusModel model) {
        if (model.flag.equals(C.message.getSuccessFlag("GetOrganize"))) {
            PackageModel packageModel =  (PackageModel) model.getData();
            if (packageModel.code == 0) {
                if (!packageModel.isNullRecord){
                    mOrganizes = (List<Organize>) packageModel.getData();
                    mAdapter.setGroupData(mOrganizes);
                    mAdapter.notifyDataSetChanged();
                    mLoadingView.setVisibility(View.GONE);

                }else{
                    mLoadingView.showNoResultData();
                }
            }else{
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
                Toast.makeText(DeviceAddedActivity.this, mLanguageUtil.getString("no_group_data"), Toast.LENGTH_SHORT).show();
            }
        } else if (model.flag.equals(C.message.getFailureFlag("GetOrganize"))) {
            ToastUtil.showToast(this, mLanguageUtil.getString("login_failed_hint"));
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
        }
        if (model.flag.equals(C.message.getSuccessFlag("GetDeviceByOrgId"))) {
            // Matches the reply to the oldest queued group id, and falls back to mGroupId when the
            // queue is empty.
            String groupId = mPendingGroupIds.isEmpty() ? mGroupId : mPendingGroupIds.remove(0);
            mLoadingView.setVisibility(View.GONE);
            closeProgressDialog();
            // mHolder is set only by a group click, so this needs a group row to have been clicked
            // first.
            mHolder.progressBar.setVisibility(View.GONE);
            PackageModel packageModel =  (PackageModel) model.getData();
            if (packageModel.code == 0) {
                if (!packageModel.isNullRecord) {
                    mOrganizeDetails = (List<OrganizeDetail>) packageModel.getData();
                    // The devices are cached under the id of the oldest group still awaiting a
                    // reply, in the order the requests were sent.
                    mChildMap.put(groupId,mOrganizeDetails);
                    mAdapter.setChildData(mChildMap);
                    mAdapter.notifyDataSetChanged();
                }else{
                    // With no records the cache is left as it was, and the adapter just redraws
                    // it.
                    Toast.makeText(DeviceAddedActivity.this, mLanguageUtil.getString("no_group_data"), Toast.LENGTH_SHORT).show();
                    mAdapter.setChildData(mChildMap);
                    mAdapter.notifyDataSetChanged();
                }
            }else{
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
                Toast.makeText(DeviceAddedActivity.this, mLanguageUtil.getString("no_group_data"), Toast.LENGTH_SHORT).show();
            }
        } else if (model.flag.equals(C.message.getFailureFlag("GetDeviceByOrgId"))) {
            // A failure also drops the head id, so later replies still line up with their own
            // groups.
            if (!mPendingGroupIds.isEmpty()) {
                mPendingGroupIds.remove(0);
            }
            ToastUtil.showToast(this, mLanguageUtil.getString("login_failed_hint"));
        }
        if (model.flag.equals(C.message.getSuccessFlag("GetOrgAndDevice"))) {
            PackageModel packageModel =  (PackageModel) model.getData();
            if (packageModel.code == 0) {
                if (!packageModel.isNullRecord){

                    // The search result replaces both groups and cache. Each organization brings
                    // its own devList.
                    mOrganizes.clear();
                    mChildMap.clear();
                    mOrganizes = (List<Organize>) packageModel.getData();
                    for (Organize  organize :mOrganizes) {
                        mChildMap.put(organize.id,organize.devList);
                    }
                    mAdapter.setGroupData(mOrganizes);
                    mAdapter.setChildData(mChildMap);
                    mAdapter.notifyDataSetChanged();
                    // Every group is expanded so the matches are visible without tapping.
                    for (int i = 0; i<mOrganizes.size();i++){
                        mExListView.expandGroup(i);
                    }
                    // The map is empty only when the result holds no organizations.
                    if (mChildMap.size()==0){
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showNoResultData();
                    }else{
                        mLoadingView.setVisibility(View.GONE);
                    }
                }else{
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showNoResultData();
                    Toast.makeText(DeviceAddedActivity.this, mLanguageUtil.getString("no_group_data"), Toast.LENGTH_SHORT).show();
                }
            }else{
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
                Toast.makeText(DeviceAddedActivity.this, mLanguageUtil.getString("no_group_data"), Toast.LENGTH_SHORT).show();
            }
        } else if (model.flag.equals(C.message.getFailureFlag("GetOrgAndDevice"))) {
            ToastUtil.showToast(this, mLanguageUtil.getString("login_failed_hint"));
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
        }
        if (model.flag.equals(C.message.getSuccessFlag("SaveGeoAlarmSet"))) {
            closeProgressDialog();
            mLoadingView.setVisibility(View.GONE);
            PackageModel packageModel =  (PackageModel) model.getData();
            // Code 0 closes the screen with result 99. Server code 5019 also closes with 99 after
            // a toast given 5000 for its duration. Any other code shows the message from RetCode
            // and keeps the screen open.
            if (packageModel.code == 0) {
                Toast.makeText(DeviceAddedActivity.this, mLanguageUtil.getString("common_save_success"), Toast.LENGTH_SHORT).show();
                setResult(99);
                finish();
            }else{
                if (model.getCode() == 5019){
                    showToast(mLanguageUtil.getString("fence_alarm_set_fail"),5000);
                    setResult(99);
                    finish();
                }else {
                    showToast(RetCode.getCodeMsg(this, model.getCode()));
                }
            }
        } else if (model.flag.equals(C.message.getFailureFlag("SaveGeoAlarmSet"))) {
            ToastUtil.showToast(this, mLanguageUtil.getString("login_failed_hint"));
            closeProgressDialog();
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(mLanguageUtil.getString("common_device_added_text"));
    }
    @Override
    public void onNetworkRetryEvent() {
        // A retry repeats only the initial group load, not a search or device request that failed.
        mSProxy.Method("GetOrganize", GlobalData.getUser().orgId);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
    }
}
