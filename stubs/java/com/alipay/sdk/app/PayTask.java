// Stand-in for the Alipay SDK's PayTask: no payment service here, nothing is paid. pay and h5Pay answer
// resultStatus 6001 (cancelled by the user). The pay string has Alipay's form
// "resultStatus={..};memo={..};result={..}".
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {
    private static final String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** The order carried by an Alipay H5 pay page URL (an alipay.com host), else "". */
    public String fetchOrderInfoFromH5PayUrl(String url) {
        Uri uri = url == null ? null : Uri.parse(url);
        String host = uri == null ? null : uri.getHost();
        if (host == null || !(host.equals("alipay.com") || host.endsWith(".alipay.com"))) return "";
        String query = uri.getEncodedQuery();
        return query == null ? "" : query;
    }

    /**
     * Returns at once here; the SDK's pay blocks until the user finishes paying.
     */
    public String pay(String orderInfo, boolean showPayLoading) {
        return "resultStatus={" + resultStatus + "};memo={用户中途取消};result={}";
    }

    public H5PayResultModel h5Pay(String orderInfo, boolean showPayLoading) {
        return new H5PayResultModel(resultStatus);
    }
}
