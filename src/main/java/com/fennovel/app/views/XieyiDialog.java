/*
 * Shows a consent dialog linking the user agreement and privacy policy. Each show builds two
 * signed links to the same page that differ only in appType, puts them in the message as tappable
 * anchors and sets the button labels. Declining closes the dialog and finishes the host activity;
 * agreeing closes it and calls the optional listener.
 */
package com.fennovel.app.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.utils.Constant;
import com.fennovel.httpcrypt.utils.HttpCrypto;

import java.util.HashMap;
import java.util.Map;

public class XieyiDialog extends Dialog {
    private TextView views_msg;
    private TextView mCancel, mConfirm, mAgent;
    /**
     * Kept so declining can finish the host screen and so signing has a context.
     */
    private Activity activity;
    private OnClickXieYiAgreeListener onClickXieYiAgreeListener;

    public XieyiDialog(final Activity activity) {
        super(activity, R.style.views_alert_dialog);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_xieyi);

        views_msg = (TextView) this.findViewById(R.id.views_msg);
        mAgent = (TextView) this.findViewById(R.id.agent);

        mCancel = (TextView) this.findViewById(R.id.fill_cancle);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XieyiDialog.this.cancel();
                // Declining leaves the host activity too, not just the dialog.
                activity.finish();
            }
        });
        mConfirm = (TextView) this.findViewById(R.id.fill_hidden);
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XieyiDialog.this.cancel();
                // With no listener set, agreeing only dismisses the dialog.
                if (onClickXieYiAgreeListener!=null){
                    onClickXieYiAgreeListener.onAgreeXieYi();
                }
            }
        });
    }

    public void setOnClickXieYiAgreeListener(OnClickXieYiAgreeListener onClickXieYiAgreeListener){
        this.onClickXieYiAgreeListener = onClickXieYiAgreeListener;
    }

    @Override
    public void show(){
        // Must run first: on the first show, Dialog calls onCreate here, which binds views_msg and
        // the buttons; touching them earlier would hit null fields.
        super.show();
        Map<String,String> params = new HashMap<>();
        params.put("ver","1");
        params.put("method","getUserAgreement");
        params.put("appType", "TAILING-USER");
        // A copy, so changing appType leaves the user-agreement map and its sign untouched.
        Map<String,String> privacyParams = new HashMap<>(params);
        privacyParams.put("appType", "TAILING-PRIVACY");
        String appId = "YOUR_SIGN_KEY";
        // Each sign covers only these three params, with the same appType that its link below sends.
        String sign = HttpCrypto.getInstance(activity).signRequest(params,appId,"md5");
        String privacySign = HttpCrypto.getInstance(activity).signRequest(privacyParams,appId,"md5");

        String userAgreement = Constant.API_HOST + "static/public/introduceVersion/index.html#/richText?method=getUserAgreement&appType=TAILING-USER&sign="+sign+"&ver=1";
        String privacyPolicy = Constant.API_HOST + "static/public/introduceVersion/index.html#/richText?method=getUserAgreement&appType=TAILING-PRIVACY&sign="+privacySign+"&ver=1";
        String userAgreementName = "《用户协议》";
        String privacyPolicyName = "《隐私政策》";
        String msg = "请你务必审慎阅读、充分理解<font color=#3e99ff><a href='"+userAgreement+"'>"+userAgreementName+"</a></font>和<font color=#3e99ff><a href='"+privacyPolicy+"'>"+privacyPolicyName+"</a></font>的各条款，如你同意，请点击同意开始接受我们的服务。";
        // fromHtml turns the anchors into link spans, and the movement method on the next line
        // makes taps on them open the links.
        views_msg.setText(Html.fromHtml(msg));
        views_msg.setMovementMethod(LinkMovementMethod.getInstance());

        // Set on every show, replacing whatever text the layout gives these buttons.
        mCancel.setText("暂不使用");
        mConfirm.setText("同意");
    }

    public interface OnClickXieYiAgreeListener{
        public void onAgreeXieYi();
    }
}
