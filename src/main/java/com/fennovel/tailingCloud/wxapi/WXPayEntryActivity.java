/*
 * Receives WeChat payment results and publishes them to the app. onCreate and onNewIntent both
 * pass the intent to the SDK handle, which calls onResp. For a pay response, onResp maps the error
 * code to a status, posts it on EventBus and informs the ad web page. The activity closes after
 * any response.
 */
package com.fennovel.tailingCloud.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.fennovel.app.common.LogUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.ad.AdWebViewActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * 支付类
 *
 */
public class WXPayEntryActivity extends BaseActivity  implements IWXAPIEventHandler{

	private static final String TAG = "lun-WXPayEntryActivity";
    private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER");
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent keeps getIntent in step with the one just handled.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			EventBusModel<String[]> selectEvent=new EventBusModel<String[]>(5);
			selectEvent.flag="envent_bus_flag_wei_chart_pay";
			// Error code 0 maps to status 0, -2 to 1, and any other code to 2; the status is the
			// second element, after the weixinpay tag.
			if (resp.errCode == 0){
				showToast("微信支付成功");
				selectEvent.data=new String[]{"weixinpay","0"};
			}else if (resp.errCode == -2){
				LogUtil.e("取消支付");
				selectEvent.data=new String[]{"weixinpay","1"};
			}else{
				showToast("支付失败",Toast.LENGTH_SHORT);
				LogUtil.e("支付失败");
				selectEvent.data=new String[]{"weixinpay","2"};
			}
			EventBus.getDefault().post(selectEvent);
			// The pay page is sent to the success or fail address it gave through resultUrl.
			AdWebViewActivity.wxPayResult(Integer.parseInt(selectEvent.data[1]));
	    }
		// Runs for every response type, so non-pay results also close the screen.
		finish();
	}

	
	@Override
	public void initNavigationBar() {
	}

}
