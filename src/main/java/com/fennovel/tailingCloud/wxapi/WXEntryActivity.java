/*
 * Receives the result WeChat returns to the app after a login or share request. onCreate builds
 * the SDK handle and passes it the launching intent, which calls back onReq or onResp. onResp
 * decides by error code and response type. A granted login sends its authorization code to
 * subscribers over EventBus before the screen closes.
 */
package com.fennovel.tailingCloud.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.fennovel.app.entitys.EventBusModel;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * 微信登陆和分享返回
 *
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";

    private IWXAPI api;

    private static final int RETURN_MSG_TYPE_LOGIN = 1;//登陆
    private static final int RETURN_MSG_TYPE_SHARE = 2;//分享

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER", false);
        api.handleIntent(this.getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.e(TAG, "onReq" + req.getType());
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e(TAG, "onResp:------>");

        Log.e(TAG, "error_code:---->" + resp.errCode);
        int toSayObj = resp.getType();
        // Success with type 1 forwards the login code, and success with type 2 just closes. Denial
        // or cancel also closes, while any other error code leaves the activity open.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (toSayObj == RETURN_MSG_TYPE_LOGIN) {
                    //用户同意
                    SendAuth.Resp authResp = ((SendAuth.Resp) resp);
                    String code = authResp.code;

                    getAccessToken(code); //获取Token
                } else {
                    if (toSayObj == RETURN_MSG_TYPE_SHARE) {
                        finish();
                    }
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_USER_CANCEL:

                finish();
                break;
            default:
                break;
        }
    }


    // 通过EventBus把登录code交给调用方
    private void getAccessToken(String code) {

        // Subscribers filter on flag and caller, both set to the same key, and read the code from
        // data.
        EventBusModel<String> eventBusModel = new EventBusModel<>();
        eventBusModel.flag = "weixin_login_code";
        eventBusModel.caller = "weixin_login_code";
        eventBusModel.data = code;
        EventBus.getDefault().post(eventBusModel);


        finish();
    }


}
