/*
 * Lists the geofences of one device and keeps that list in step with the server. onCreate
 * registers with EventBus, binds an ArrayAdapter to mFences and sends QueryFenceList. The reply
 * arrives in onEventMainThread, which refills mFences and switches the LoadingView between
 * loading, no-result and network-error states. A DeleteGeozone reply with code 0 triggers a fresh
 * query, and so does a RESULTCODE result from FenceAddOrEditActivity. The EventBus registration
 * made in onCreate is released in onDestroy.
 */
package com.fennovel.app.modules.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.GEOBean;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.LoadingView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fences of one device ("imei"; "latlng" its position, "ActivationFlag"/"ExpireFlag" its
 * state). The add button and a tap on a fence open FenceAddOrEditActivity; a long press deletes.
 */
@ContentView(R.layout.fence_apply_activity)
public class FenceApplyActivity extends BaseActivity implements LoadingView.onNetworkRetryListener {
    /**
     * Shared by the add and the edit launch; onActivityResult reloads only when this code comes
     * back together with FenceAddOrEditActivity.RESULTCODE.
     */
    private static final int REQUESTCODE = 101;
    @ViewInject(R.id.fence_apply_list)
    ListView mListView;
    @ViewInject(R.id.common_loadingview)
    LoadingView mLoadingView;
    /**
     * Backing list shared by the adapter and both click handlers, which index it by list position.
     * It is only ever cleared and refilled in place, so the adapter keeps the same reference.
     */
    private final List<GEOBean> mFences = new ArrayList<>();
    private ArrayAdapter<GEOBean> mAdapter;
    private String mImei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mImei = getIntent().getStringExtra("imei");
        mLoadingView.setNetworkRetryListener(this);
        // simple_list_item_2 has two text views. Passing text1 as the field id lets the base
        // getView inflate and recycle rows, and the override then overwrites both lines.
        mAdapter = new ArrayAdapter<GEOBean>(this, android.R.layout.simple_list_item_2, android.R.id.text1, mFences) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                GEOBean fence = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(fence.geoname);
                // Replaces substrings, so "in" becomes 进 and "out" becomes 出; a combined value
                // such as "in,out" shows as 进,出. A null alertType shows nothing.
                String alert = fence.alertType == null ? "" : fence.alertType.replace("in", "进").replace("out", "出");
                ((TextView) view.findViewById(android.R.id.text2)).setText((int) fence.radius + "m  " + alert);
                return view;
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GEOBean fence = mFences.get(position);
                Intent intent = new Intent(FenceApplyActivity.this, FenceAddOrEditActivity.class);
                // The edit path sends an empty "imei" and passes the fence's comma-separated imeis
                // as a list instead: "a,b" gives [a, b], while null or empty gives an empty list.
                intent.putExtra("imei", "");
                intent.putStringArrayListExtra("imeis", fence.imeis == null || fence.imeis.isEmpty()
                        ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(fence.imeis.split(","))));
                intent.putExtra("alertType", fence.alertType);
                intent.putExtra("geobean", fence);
                startActivityForResult(intent, REQUESTCODE);
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(FenceApplyActivity.this)
                        .setMessage(mLanguageUtil.getString("sure_to_delete_fence"))
                        .setPositiveButton(mLanguageUtil.getString("common_text_OK"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The fence is taken at the position captured by the long press,
                                // and its geonId is what DeleteGeozone receives.
                                deleteFence(mFences.get(position).geonId);
                            }
                        })
                        .setNegativeButton("取消", null).show();
                return true;
            }
        });
        // First load; the LoadingView stays on screen until the QueryFenceList reply arrives.
        getFences();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.common_fence));
        getNavigation().setShowRightImage(true);
        getNavigation().getRightIv().setImageResource(R.drawable.fence_new_create);
        getNavigation().getRightIv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An activated device whose service has expired takes no new fence.
                if ("1".equals(getIntent().getStringExtra("ActivationFlag")) && "0".equals(getIntent().getStringExtra("ExpireFlag"))) {
                    showToast(getString(R.string.device_expired));
                    return;
                }
                Intent intent = new Intent(FenceApplyActivity.this, FenceAddOrEditActivity.class);
                intent.putExtra("imei", mImei);
                // Only the add path forwards the device position, and only when the caller
                // supplied one.
                Parcelable latLng = getIntent().getParcelableExtra("latlng");
                if (latLng != null) {
                    intent.putExtra("latlng", latLng);
                }
                startActivityForResult(intent, REQUESTCODE);
            }
        });
    }

    private void getFences() {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        // A missing imei is sent as an empty string.
        mSProxy.Method("QueryFenceList", mImei == null ? "" : mImei);
    }

    private void deleteFence(String geonId) {
        showProgressDialog("");
        mSProxy.Method("DeleteGeozone", geonId);
    }

    @Override
    public void onNetworkRetryEvent() {
        getFences();
    }

    /**
     * Replies are matched by both flag and caller. A QueryFenceList or DeleteGeozone reply from
     * another caller is ignored even when its flag matches, so other screens' requests never touch
     * this list.
     */
    public void onEventMainThread(EventBusModel model) {
        if (model.flag.equals(C.message.getSuccessFlag("QueryFenceList")) && "FenceApplyActivity.getFences".equals(model.caller)) {
            PackageModel result = model.getData();
            // The list is cleared before the result is checked. A non-zero code, a null record or
            // missing data therefore leaves it empty and shows the no-result view instead of stale
            // fences.
            mFences.clear();
            if (result.code == 0 && !result.isNullRecord && result.getData() != null) {
                mFences.addAll((List<GEOBean>) result.getData());
            }
            mAdapter.notifyDataSetChanged();
            if (mFences.isEmpty()) {
                mLoadingView.showNoResultData();
            } else {
                mLoadingView.setVisibility(View.GONE);
            }
        } else if (model.flag.equals(C.message.getFailureFlag("QueryFenceList")) && "FenceApplyActivity.getFences".equals(model.caller)) {
            // The error view's retry comes back through onNetworkRetryEvent, which queries again.
            mLoadingView.showNetworkError();
        }
        if (model.flag.equals(C.message.getSuccessFlag("DeleteGeozone")) && "FenceApplyActivity.deleteFence".equals(model.caller)) {
            closeProgressDialog();
            // Every code is reported to the user, but only code 0 reloads the list.
            showToast(RetCode.getCodeMsg(this, model.getCode()));
            if (model.getCode() == 0) {
                getFences();
            }
        } else if (model.flag.equals(C.message.getFailureFlag("DeleteGeozone")) && "FenceApplyActivity.deleteFence".equals(model.caller)) {
            closeProgressDialog();
            showToast(getString(R.string.protocol_send_failure_and_error_code));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE && resultCode == FenceAddOrEditActivity.RESULTCODE) {
            getFences();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
