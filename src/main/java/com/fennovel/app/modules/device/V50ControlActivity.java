/*
 * Shows a vehicle device's door, trunk and lock state and sends it lock, unlock, find and
 * car-series commands, all keyed by the IMEI passed in the launch intent. Requests go out through
 * mSProxy.Method, and their replies come back to onEventMainThread, which matches flags built from
 * the same method names. A background thread requests status every five seconds until isGetV50
 * turns false, and changeStatus rebuilds the door images and warning text from each status reply.
 * A car-series query is sent at startup. A reply ending in "0", or a tap on the settings icon,
 * fetches the series list and shows it in a popup. Picking a row sends its index back as a
 * command.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.V50Chexi;
import com.fennovel.app.entitys.V50Entity;
import com.fennovel.app.entitys.V50Types;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

@ContentView(R.layout.activity_v50_control)
public class V50ControlActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.v50_back_status)
    ImageView backStatusIv;
    @ViewInject(R.id.v50_car_status)
    ImageView carStatusIv;
    @ViewInject(R.id.v50_door1)
    ImageView door1;
    @ViewInject(R.id.v50_door2)
    ImageView door2;
    @ViewInject(R.id.v50_door3)
    ImageView door3;
    @ViewInject(R.id.v50_door4)
    ImageView door4;
    @ViewInject(R.id.v50_info_tv)
    TextView infoTv;
    @ViewInject(R.id.v50_info_layout)
    View infoLayout;
    @ViewInject(R.id.v50_hor_line)
    View line;

    private PopupWindow mPopupWindow;
    private V50Entity mV50Entity;
    /**
     * Holds the warning text for the latest status, with each open item followed by a "、"
     * separator; changeStatus replaces it on every successful status reply.
     */
    private StringBuffer infoSb;
    /**
     * mMcType and typeId come from the instruction-type reply and must be set before the series
     * list request is useful. mCurrentType is the last character of the latest series reply that
     * contained ":".
     */
    private String mMcType, typeId,mCurrentType;
    private String mImei;
    /**
     * Loop flag for the polling thread; it is cleared by a non-zero status code or by onDestroy.
     */
    private boolean isGetV50 = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Throws if the intent carries no extras, so callers must always put "imei".
        mImei = getIntent().getExtras().getString("imei");
        getDevInstructionType();
        // Asks the device for its current car series; the reply is handled in the
        // send_Custom_Instruct branch of onEventMainThread.
        sendCustomInstruct("OBDCMD,CAR#");
        // Polls status every 5000 ms off the main thread. The loop sees isGetV50 turn false only
        // after its current sleep ends, so up to one more request can go out after onDestroy.
        new Thread(){
            @Override
            public void run() {
                while(isGetV50){
                    getV50Status();
                    SystemClock.sleep(5000);
                }
            }
        }.start();

        // Closed by the first event of any kind, since onEventMainThread closes the dialog before
        // checking the flag.
        showProgressDialog("");
    }

    @Override
    public void initNavigationBar() {
        mNavigation.setNavTitle("车辆控制");
        ImageView rightIv = mNavigation.getRightIv();
        rightIv.setImageDrawable(getResources().getDrawable(R.drawable.v50_setting_icon));
        mNavigation.setShowRightImage(true);
        rightIv.setOnClickListener(this);
    }

    //EventBus 的异步处理
    public void onEventMainThread(EventBusModel eventModel) {
        closeProgressDialog();

        if (eventModel.flag.equals(C.message.getSuccessFlag("get_V50_Status"))) {
            if (eventModel.getCode() == 0) {
                mV50Entity = (V50Entity) eventModel.getData().getData();
                changeStatus();
                // An empty buffer means no door or trunk reported "1", so the warning row and its
                // divider are hidden.
                if (infoSb.length() == 0) {
                    infoLayout.setVisibility(View.INVISIBLE);
                    line.setVisibility(View.INVISIBLE);
                } else {
                    infoLayout.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                    // Drops the trailing separator, e.g. "左前门未关闭、尾箱未关闭、" becomes "左前门未关闭、尾箱未关闭".
                    infoTv.setText(infoSb.substring(0, infoSb.length() - 1).toString());
                }

            } else {
                showToast(eventModel.getData().msg);
                isGetV50 = false;
            }
        } else if (eventModel.flag.equals(C.message.getFailureFlag("get_V50_Status"))) {
            Log.e("V50Control", "失败");

        }

        if (eventModel.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct"))) {
            if (eventModel.getCode() == 255) {
                Log.e("V50Control", "发送指令成功");
                String msg = (String) eventModel.getData().getData();
                if (msg.contains(":")) {
                    // Keeps only the final character of the trimmed reply, e.g. "...:2" gives "2".
                    // A reply without ":" leaves the previous value in place.
                    mCurrentType = msg.trim().substring(msg.trim().length() - 1);
                }
                // Series "0" triggers a fetch of the series list, which then opens the picker
                // popup. Any other series only toasts when the reply contains "OK".
                if ("0".equals(mCurrentType)) {
                    getInstructionAndParams();
                } else if (msg.contains("OK")) {
                    showToast("指令发送成功");
                }
            }
        } else if (eventModel.flag.equals(C.message.getFailureFlag("send_Custom_Instruct"))) {
            Log.e("V50Control", "失败");
        }

        if (eventModel.flag.equals(C.message.getSuccessFlag("get_Dev_Instruction_Type"))) {
            if (eventModel.getCode() == 0) {
                V50Types v50Types = (V50Types) eventModel.getData().getData();
                mMcType = v50Types.getMcType();
                List<V50Types.DataBean> data = v50Types.getData();
                // If several entries are named "车系分类", the last one wins. If there are none,
                // typeId stays null.
                for (V50Types.DataBean dataBean : data) {
                    if ("车系分类".equals(dataBean.getTypeName())) {
                        typeId = dataBean.getId();
                    }
                }
            }
        } else if (eventModel.flag.equals(C.message.getFailureFlag("get_Dev_Instruction_Type"))) {
            Log.e("V50Control", "失败");
        }

        if (eventModel.flag.equals(C.message.getSuccessFlag("get_Instruction_And_Params"))) {
            if (eventModel.getCode() == 0) {
                V50Chexi v50Chexi = (V50Chexi) eventModel.getData().getData();
                // Only the first instruction and its first parameter are used. Their value is a
                // semicolon-separated list, so "A;B;C" gives three rows in the popup.
                V50Chexi.InstructionAndParamsBean instructionAndParamsBean = v50Chexi.getInstructionAndParams().get(0);
                V50Chexi.InstructionAndParamsBean.ParamListBean paramListBean = instructionAndParamsBean.getParamList().get(0);
                String paramVals = paramListBean.getParamVals();
                Log.e("V50Control", "onEventMainThread: " + paramVals);
                showWindow(Arrays.asList(paramVals.split(";")));
            }
        } else if (eventModel.flag.equals(C.message.getFailureFlag("get_Instruction_And_Params"))) {
            Log.e("V50Control", "失败");
        }
    }

    /**
     * Each status field is read as "0" (closed, or unlocked for the burglar field) or "1" (open,
     * or locked). Null or any other value leaves that view unchanged and adds no warning text. The
     * trunk toggles the visibility of its icon, and the lock state changes only the car image and
     * never adds text.
     */
    private void changeStatus() {

        String sts1 = mV50Entity.getStatusLeftFrontDoor();
        String sts2 = mV50Entity.getStatusRightFrontDoor();
        String sts3 = mV50Entity.getStatusLeftRearDoor();
        String sts4 = mV50Entity.getStatusRightRearDoor();
        String sts5 = mV50Entity.getStatusTrunk();
        String sts6 = mV50Entity.getStatusBurglar();
        infoSb = new StringBuffer();

        if (sts1 != null && sts1.equalsIgnoreCase("0")) {
            door1.setImageDrawable(getResources().getDrawable(R.drawable.v50_door1_close));
        } else if (sts1 != null && sts1.equalsIgnoreCase("1")) {
            door1.setImageDrawable(getResources().getDrawable(R.drawable.v50_door1_open));
            infoSb.append("左前门未关闭、");
        }

        if (sts2 != null && sts2.equalsIgnoreCase("0")) {
            door2.setImageDrawable(getResources().getDrawable(R.drawable.v50_door2_close));
        } else if (sts2 != null && sts2.equalsIgnoreCase("1")) {
            door2.setImageDrawable(getResources().getDrawable(R.drawable.v50_door2_open));
            infoSb.append("右前门未关闭、");
        }

        if (sts3 != null && sts3.equalsIgnoreCase("0")) {
            door3.setImageDrawable(getResources().getDrawable(R.drawable.v50_door3_close));
        } else if (sts3 != null && sts3.equalsIgnoreCase("1")) {
            door3.setImageDrawable(getResources().getDrawable(R.drawable.v50_door3_open));
            infoSb.append("左后门未关闭、");
        }

        if (sts4 != null && sts4.equalsIgnoreCase("0")) {
            door4.setImageDrawable(getResources().getDrawable(R.drawable.v50_door4_close));
        } else if (sts4 != null && sts4.equalsIgnoreCase("1")) {
            door4.setImageDrawable(getResources().getDrawable(R.drawable.v50_door4_open));
            infoSb.append("右后门未关闭、");
        }

        if (sts5 != null && sts5.equalsIgnoreCase("0")) {
            backStatusIv.setVisibility(View.GONE);
        } else if (sts5 != null && sts5.equalsIgnoreCase("1")) {
            backStatusIv.setVisibility(View.VISIBLE);
            infoSb.append("尾箱未关闭、");
        }

        if (sts6 != null && sts6.equalsIgnoreCase("0")) {
            carStatusIv.setImageDrawable(getResources().getDrawable(R.drawable.v50_car_unlock));
        } else if (sts6 != null && sts6.equalsIgnoreCase("1")) {
            carStatusIv.setImageDrawable(getResources().getDrawable(R.drawable.v50_car_lock));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.views_nav_right_iv:
                // The popup is not shown here; it opens when the get_Instruction_And_Params reply
                // arrives.
                getInstructionAndParams();
                showProgressDialog("");
                break;
            case R.id.other_bg:
                // Tapping the dimmed background closes the popup.
                mPopupWindow.dismiss();
                break;
            case R.id.v50_lock_tv:
                sendCustomInstruct("LOCK#");
                break;
            case R.id.v50_unlock_tv:
                sendCustomInstruct("UNLOCK#");
                break;
            case R.id.v50_find_tv:
                sendCustomInstruct("FIND#");
                break;
        }
    }

    private void showWindow(List<String> data) {
        // mCurrentType must hold a digit smaller than data.size(); it is used both to preselect
        // and to label the tip. A null value opens the list with no preselection or tip.
        int locationIndex = mCurrentType == null ? -1 : Integer.parseInt(mCurrentType);
        View popView = View.inflate(this, R.layout.v50_pop_window, null);
        View bgView = (View) popView.findViewById(R.id.other_bg);
        TextView tipTv = (TextView) popView.findViewById(R.id.v50_pop_tip);
        bgView.setOnClickListener(this);
        // Fills the whole screen so the other_bg view can take taps outside the list.
        mPopupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mPopupWindow.setOutsideTouchable(true);

        ListView listView = (ListView) popView.findViewById(R.id.v50_pop_lv);
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.v50_pop_item, data));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sends the row's zero-based position as the new series, e.g. tapping the second
                // row sends "OBDCMD,CAR,1#".
                sendCustomInstruct("OBDCMD,CAR," + position + "#");
                mPopupWindow.dismiss();
            }
        });
        if (locationIndex >= 0) {
            listView.setSelection(locationIndex);
            tipTv.setText(data.get(locationIndex));
        }
        mPopupWindow.showAtLocation(mNavigation, Gravity.CENTER, 0, 0);
    }

    private void getV50Status() {
        mSProxy.Method("get_V50_Status", mImei);
    }

    public void getDevInstructionType() {
        mSProxy.Method("get_Dev_Instruction_Type", mImei);
    }

    private void getInstructionAndParams() {
        mSProxy.Method("get_Instruction_And_Params", mImei, typeId, mMcType);
    }

    private void sendCustomInstruct(String msg) {
        // Every command shows a progress dialog, which the next incoming event closes.
        showProgressDialog("");
        mSProxy.Method("send_Custom_Instruct", mImei, msg);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Stops the polling loop. Unregistering first means status replies that are still in
        // flight are no longer delivered to this screen.
        isGetV50 = false;
        super.onDestroy();
    }
}
