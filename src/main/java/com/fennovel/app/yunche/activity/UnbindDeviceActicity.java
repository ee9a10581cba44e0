/*
 * Lists the user's vehicles and unbinds the chosen one, with each server call's result arriving
 * later on the main thread through onEventMainThread. onCreate registers with EventBus, hands
 * mDevices to the adapter and requests the list. Rows trigger confirmUnbind and then unbind. The
 * handler refills the same mDevices list in place and notifies the adapter, then reloads after a
 * successful unbind. Registration must come before the first request, and onDestroy unregisters so
 * a closed screen gets no more events.
 */
package com.fennovel.app.yunche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.AlertDialog;
import com.fennovel.app.yunche.adapter.UnbindDeviceAdapter;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's vehicles [GetCarDetailList], each with an unbind button. After a confirmation an own
 * vehicle is unbound with RemoveCart(imei) and a vehicle shared to the user (shareStatus 2) is
 * given back with RemoveShareCart(imei, vehicleName); then "add_device_success" is posted and the
 * list reloads.
 */
@ContentView(R.layout.activity_unbind_device)
public class UnbindDeviceActicity extends BaseActivity {

    /**
     * Tap on a row's unbind button, with the row's position.
     */
    public interface MyOnItemClick {
        void onClick(int position);
    }

    @ViewInject(R.id.lv_unbind_device)
    ListView mListView;
    @ViewInject(R.id.tv_unbind_empty)
    TextView mEmptyView;

    /**
     * Shared with the adapter as the same instance, so it is refilled with clear and addAll, never
     * replaced; the row position from MyOnItemClick indexes this list.
     */
    private final List<Device> mDevices = new ArrayList<>();
    private UnbindDeviceAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before loadDevices so the list response cannot arrive before this screen is
        // listening.
        EventBus.getDefault().register(this);
        mAdapter = new UnbindDeviceAdapter(mDevices, this, new MyOnItemClick() {
            @Override
            public void onClick(int position) {
                confirmUnbind(mDevices.get(position));
            }
        });
        mListView.setAdapter(mAdapter);
        loadDevices();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("解绑车辆");
    }

    private void loadDevices() {
        // The progress dialog opened here is closed by whichever success or failure branch of
        // onEventMainThread matches the reply.
        showProgressDialog("请稍后");
        mSProxy.Method("GetCarDetailList");
    }

    private void confirmUnbind(final Device device) {
        final AlertDialog dialog = new AlertDialog(this);
        dialog.createDialog();
        dialog.setMsg("确定解绑？");
        dialog.setWarnIconVisibity(true);
        dialog.setOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                unbind(device);
            }
        });
        dialog.show();
    }

    private void unbind(Device device) {
        showProgressDialog("请稍后");
        // Only shareStatus 2 takes the share-removal call, which also needs the vehicle name; any
        // other value, including 0, goes to RemoveCart with the imei alone.
        if (device.shareStatus == 2) {
            mSProxy.Method("RemoveShareCart", device.imei, device.vehicleName);
        } else {
            mSProxy.Method("RemoveCart", device.imei);
        }
    }

    @SuppressWarnings("unchecked")
    public void onEventMainThread(EventBusModel event) {
        // Events whose caller does not start with this class name are ignored, so results of calls
        // made by other screens on the same bus are not handled here.
        if (event.caller == null || !event.caller.startsWith("UnbindDeviceActicity")) {
            return;
        }
        if (event.flag.equals(C.message.getSuccessFlag("GetCarDetailList"))) {
            closeProgressDialog();
            PackageModel model = event.getData();
            // A code of 0 replaces the list; any other code shows the server message and leaves
            // the current rows as they were.
            if (model.code == 0) {
                mDevices.clear();
                // An empty record or null data leaves the list cleared, so the empty view below
                // becomes visible.
                if (!model.isNullRecord && model.getData() != null) {
                    mDevices.addAll((List<Device>) model.getData());
                }
                mAdapter.notifyDataSetChanged();
                mEmptyView.setVisibility(mDevices.isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                showToast(model.msg);
            }
        } else if (event.flag.equals(C.message.getSuccessFlag("RemoveCart"))
                || event.flag.equals(C.message.getSuccessFlag("RemoveShareCart"))) {
            closeProgressDialog();
            // The server message is shown whatever the result; only code 0 goes on to broadcast
            // and reload.
            showToast(event.getData().msg);
            if (event.getCode() == 0) {
                EventBusModel ebm = new EventBusModel();
                ebm.flag = "add_device_success";
                ebm.caller = "add_device_success";
                EventBus.getDefault().post(ebm);
                // Reloading opens the progress dialog again, and the list reply closes it.
                loadDevices();
            }
        } else if (event.flag.equals(C.message.getFailureFlag("GetCarDetailList"))
                || event.flag.equals(C.message.getFailureFlag("RemoveCart"))
                || event.flag.equals(C.message.getFailureFlag("RemoveShareCart"))) {
            // A failed send of any of the three calls only closes the dialog and shows a generic
            // error; the list is not changed.
            closeProgressDialog();
            showToast(getString(R.string.protocol_send_failure_and_error_code));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
