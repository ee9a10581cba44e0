/*
 * Shows a grid of remote-control actions for one device whose IMEI and capability flags arrive as
 * intent extras. initView builds the entries from those flags: entry id 1 opens
 * MediaPhotographActivity, entry id 2 sends a "DVR,ON" command through mSProxy and waits for the
 * reply. The reply comes back over EventBus to onEventMainThread, which opens
 * RemoteRealTimeActivity or shows an error. shoudCansel, set when the wait dialog closes or the
 * activity is destroyed, makes that handler ignore events until the next request. GridAdapter
 * draws each ControlBean as an icon and label.
 */
package com.fennovel.app.modules.device;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.ControlBean;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_remote_control)
public class RemoteControlActivity extends BaseActivity {

    @ViewInject(R.id.mGridView)
    GridView mGridView;

    private List<ControlBean> listData;
    private GridAdapter mGridAdapter;
    /**
     * Overwritten in onCreate by the "imei" extra, which is null if the starting intent lacks it.
     */
    private String mImei="123456789012345";
    /**
     * When true, onEventMainThread drops every event; getDeviceState clears it for each new
     * request.
     */
    private boolean shoudCansel=false;
    private boolean rvcFlag;
    private boolean photoFlag;
    private boolean cameraFlag;
    private boolean videoFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any command can be sent so the reply is delivered; unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
        mImei = getIntent().getStringExtra("imei");
        rvcFlag = getIntent().getBooleanExtra("rvcFlag",false);
        photoFlag = getIntent().getBooleanExtra("photoFlag",false);
        cameraFlag = getIntent().getBooleanExtra("cameraFlag",false);
        videoFlag = getIntent().getBooleanExtra("videoFlag",false);
        initView();
    }

    private void initView() {
        listData = new ArrayList<>();
        // At most one media entry is added, always with id 1 and the same icon; only its label
        // depends on whether photo, video or both are enabled.
        if (photoFlag&&videoFlag){
            ControlBean controlBean = new ControlBean();
            controlBean.imgRes=R.drawable.activity_remote_control_icon_shipinpaizhao;
            controlBean.text = mLanguageUtil.getString("activity_remote_control_shipingpaizhao");
            controlBean.id=1;
            listData.add(controlBean);
        }else if (photoFlag){
            ControlBean controlBean = new ControlBean();
            controlBean.imgRes=R.drawable.activity_remote_control_icon_shipinpaizhao;
            controlBean.text = mLanguageUtil.getString("activity_remote_control_paizhao");
            controlBean.id=1;
            listData.add(controlBean);
        }else if (videoFlag){
            ControlBean controlBean = new ControlBean();
            controlBean.imgRes=R.drawable.activity_remote_control_icon_shipinpaizhao;
            controlBean.text = mLanguageUtil.getString("activity_remote_control_shiping");
            controlBean.id=1;
            listData.add(controlBean);
        }
        // The live-video entry is independent of the media flags, so the grid holds zero, one or
        // two entries.
        if (rvcFlag){
            ControlBean controlBean1 = new ControlBean();
            controlBean1.imgRes=R.drawable.activity_remote_control_icon_shishishipin;
            controlBean1.text=mLanguageUtil.getString("activity_remote_control_shishishiping");
            controlBean1.id=2;
            listData.add(controlBean1);
        }

        mGridAdapter = new GridAdapter(listData,this);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatch uses the entry id, not the position, because positions shift: with only
                // rvcFlag set, position 0 holds id 2.
                if (listData.get(position).id==1){
                    Bundle bundle = new Bundle();
                    bundle.putString("imei",mImei);
                    bundle.putBoolean("cameraFlag",cameraFlag);
                    bundle.putBoolean("videoFlag",videoFlag);
                    bundle.putBoolean("photoFlag",photoFlag);
                    startActivity(MediaPhotographActivity.class, bundle);
                }else if (listData.get(position).id==2){
                    LogUtil.d("csy 实时视频发送指令");
                    getDeviceState();

                }
            }
        });
        mGridView.setAdapter(mGridAdapter);



    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowRightImage(false);
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(getString(R.string.home_menu_remote_control));
    }
    /**
     * 发送DVR开启指令并查询设备状态
     */
    public void getDeviceState(){
        // A finishing activity sends nothing and shows no dialog.
        if (isFinishing()) {
            return;
        }
        mSProxy.Method("send_Seach_Device_State",mImei, "DVR,ON");
        showProgressDialog(mLanguageUtil.getString("common_wait_text"));
        // Any dismissal of the wait dialog, including the one closeProgressDialog causes, sets
        // shoudCansel so later replies are ignored until the next request.
        mProgressDialog.getDailog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                shoudCansel=true;
            }
        });
        Log.e("", "===请求参数==mImei="+mImei);
        Log.e("", "===请求参数==Uuid="+mImei);
        // Reset after the dialog and its listener are in place so this request's reply is handled.
        shoudCansel=false;
    }

    /**
     * Receives every EventBusModel posted on the bus. Unless cancelled, it closes the wait dialog
     * only for a device-state reply.
     */
    public void onEventMainThread(EventBusModel model) {
        if(shoudCansel){
            return ;
        }
        // Only events whose flag matches the success or failure flag for "send_Seach_Device_State"
        // are acted on; others fall through untouched.
        if (model.flag.equals(C.message.getSuccessFlag("send_Seach_Device_State"))) {
            closeProgressDialog();
            // Only code 255 opens the live-video screen; any other code is turned into a message
            // by RetCode and shown as a toast.
            if(model.getCode()==255){
                LogUtil.d("csy json"+model.json);
                Intent realTimeVideoIntent = new Intent(this, RemoteRealTimeActivity.class);
                realTimeVideoIntent.putExtra("IMEI", mImei);
                // The UUID extra is given the same IMEI value.
                realTimeVideoIntent.putExtra("UUID", mImei);
                // The camera capability is sent as the string "1" or "0", not as a boolean extra.
                if (cameraFlag){
                    realTimeVideoIntent.putExtra("CAMER_FLAG", "1");
                }else{
                    realTimeVideoIntent.putExtra("CAMER_FLAG", "0");
                }
                startActivity(realTimeVideoIntent);
            }else{
                LogUtil.d("csy code"+model.getCode());
                showToast(RetCode.getCodeMsg(this,model.getCode()));
            }
        } else if (model.flag.equals(C.message.getFailureFlag("send_Seach_Device_State"))) {
            closeProgressDialog();
            showToast(LanguageUtil.getInstance().getString("version_operation_failed"));
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Set after unregistering so the handler ignores any event that still arrives.
        shoudCansel=true;
    }

    /**
     * Reads the list passed in directly, so changes to listData show after the grid redraws.
     */
    public class GridAdapter extends BaseAdapter {
        private List<ControlBean> mDatas;
        private LayoutInflater mInflater;
        private ImageHelper mImageHelper;

        public GridAdapter(List<ControlBean> mDatas,Context context) {
            this.mDatas = mDatas;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position; the click handler looks entries up by position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            ViewHolder viewHolder;
            ControlBean deviceBean = mDatas.get(position);
            // A fresh row gets its ViewHolder stored as the tag; a recycled row reuses it, so
            // findViewById runs once per row view.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.activity_remote_control_gride_item, null);
                viewHolder.ivRmoteView = (ImageView) convertView.findViewById(R.id.ivRmoteView);
                viewHolder.tvRmoteView = (TextView) convertView.findViewById(R.id.tvRmoteView);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.ivRmoteView.setImageResource(deviceBean.imgRes);
            viewHolder.tvRmoteView.setText(deviceBean.text);
            return convertView;
        }

        class ViewHolder {
            ImageView ivRmoteView;
            TextView tvRmoteView;
        }
    }
}
