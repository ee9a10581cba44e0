/*
 * Shows after-sale contact details fetched from the server and lets the user open the dialer with
 * either listed phone number. onCreate registers with the default EventBus, sets the title and
 * sends the QuerySaleAfterInfo request through mSProxy while a progress dialog shows.
 * onEventMainThread picks out the matching success or failure event, closes the dialog and either
 * fills the text views or shows a toast. The call icons read the number straight from the phone
 * text views, so they only work once a successful reply has filled them.
 */
package com.fennovel.app.yunche.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.entity.AfterSaleInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.activity_after_sale)
public class AfterSaleActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tvConnectionPeople)
    TextView tvConnectionPeople;
    @ViewInject(R.id.tvEmail)
    TextView tvEmail;
    @ViewInject(R.id.tvAddress)
    TextView tvAddress;
    @ViewInject(R.id.tvPhoneNumber1)
    TextView tvPhoneNumber1;
    @ViewInject(R.id.tvPhoneNumber2)
    TextView tvPhoneNumber2;
    @ViewInject(R.id.ivCallPhone1)
    ImageView ivCallPhone1;
    @ViewInject(R.id.ivCallPhone2)
    ImageView ivCallPhone2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before getStatus, so the activity is already subscribed when the
        // reply event is posted.
        EventBus.getDefault().register(this);
        initView();
        getStatus();
    }


    private void initView() {
        getNavigation().setNavTitle(" 售后信息");
    }

    @Override
    @OnClick({R.id.ivCallPhone2, R.id.ivCallPhone1})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivCallPhone1:
                // An empty number is ignored, so the dialer is never opened with a bare "tel:"
                // URI.
                if (tvPhoneNumber1.getText().toString().equals("")) {
                    return;
                }
                doCall(tvPhoneNumber1.getText().toString());
                break;
            case R.id.ivCallPhone2:

                if (tvPhoneNumber2.getText().toString().equals("")) {
                    return;
                }
                doCall(tvPhoneNumber2.getText().toString());
                break;
        }
    }

    /**
     * 拨打电话（跳转到拨号界面，用户手动点击拨打）
     *
     * @param phoneNum 电话号码
     */
    public void doCall(String phoneNum) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to press
        // call, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }


    public void onEventMainThread(EventBusModel event) {
        // The flag tells which request and outcome an event belongs to; events for other requests
        // match neither branch and are ignored.
        if (event.flag.equals(C.message.getSuccessFlag("QuerySaleAfterInfo"))) {

            closeProgressDialog();
            PackageModel<AfterSaleInfo> retModel = event.getData();

            // Code 0 means the server accepted the request; any other code shows the message
            // carried in the same package.
            if (event.getCode() == 0) {
                setText(retModel.getData());
            } else {
                showToast(event.getData().msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("QuerySaleAfterInfo"))) {
            closeProgressDialog();
            // On the failure path the event code is turned into readable text by RetCode.
            showToast(RetCode.getCodeMsg(this, event.getCode()));
        }
    }

    private void setText(AfterSaleInfo afterSaleInfo) {
        tvConnectionPeople.setText("联系人:" + afterSaleInfo.getContactName());
        tvEmail.setText("邮箱:" + afterSaleInfo.getEmail());
        tvAddress.setText("地址:" + afterSaleInfo.getAdree());
        // Concatenating with "" makes the argument a String, so the CharSequence overload of
        // setText is used whatever type getPhone1 returns.
        tvPhoneNumber1.setText(afterSaleInfo.getPhone1() + "");
        tvPhoneNumber2.setText(afterSaleInfo.getPhone2() + "");
    }


    @Override
    public void initNavigationBar() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    public void getStatus() {
        // The dialog stays up until onEventMainThread sees the success or failure event for
        // QuerySaleAfterInfo.
        showProgressDialog("请稍后");
        mSProxy.Method("QuerySaleAfterInfo");
    }
}
