/*
 * Shows a themed dialog about the state of a SIM data plan, picking one of three messages from
 * simCardFlowBean.type and tinting part of the text. onCreate builds the text and wires both
 * buttons to onClick. The recharge button calls the listener from setFlowRechargeListener and then
 * closes the dialog, while the cancel button only closes it. The listener must be set before the
 * recharge button is tapped for types 0 and 1.
 */
package com.fennovel.app.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fennovel.app.R;
import com.fennovel.app.entitys.SimCardFlowBean;

public class FlowRemindDialog extends Dialog implements View.OnClickListener {
    private TextView tvCancelRecharge;
    private TextView tvRecharge;
    private TextView tvRemind;
    private FlowRechargeListener flowRechargeListener;

    private SimCardFlowBean simCardFlowBean;
    private Context context;

    public FlowRemindDialog(Context context, SimCardFlowBean simCardFlowBean) {
        super(context, R.style.views_alert_dialog);
        this.simCardFlowBean = simCardFlowBean;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_flow_remind);

        tvRemind = (TextView) findViewById(R.id.tv_remind);
        tvCancelRecharge = (TextView) findViewById(R.id.tv_cancel_recharge);
        tvRecharge = (TextView) findViewById(R.id.tv_recharge);
        tvCancelRecharge.setOnClickListener(this);
        tvCancelRecharge.setVisibility(View.VISIBLE);
        tvRecharge.setOnClickListener(this);

        SpannableString spannableString = null;
        // Type 0 warns of upcoming expiry. The span starts at index 9, right after the eight
        // leading characters and the space, and covers two characters, so a day value of 15 colors
        // exactly "15".
        if (simCardFlowBean.type == 0) {
            // 您的流量套餐将在 xxx 天后到期，过期后将无法使用APP操控您的爱车，
            // 为保障您的正常使用，请尽快续费。
            spannableString = new SpannableString("您的流量套餐将在 " + simCardFlowBean.day + "天 后到期，过期后将无法使用APP操控您的爱车，为保障您的正常使用，请尽快续费。");
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_39AFFF)), 9, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (simCardFlowBean.type == 1) {
            // 您的流量套餐 已过期,您的卡号将保留90天，逾期将被注销，为保障您的正常使用，请尽快续费
            spannableString = new SpannableString("您的流量套餐 已过期,您的卡号将保留90天，逾期将被注销，为保障您的正常使用，请尽快续费 ");
            // Indices 7 to 10 cover the three characters that follow the space at index 6.
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_39AFFF)), 7, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else if (simCardFlowBean.type == 2) {
            // 您的流量套餐已过期超 90天，您的卡号已被注销，您可以联系售后客服更换物联网卡。
            spannableString = new SpannableString("您的流量套餐已过期超 90天，您的卡号已被注销，您可以联系售后客服更换物联网卡。");
            // Indices 11 to 14 cover "90天". Type 2 offers no renewal, so the cancel button is
            // hidden and the other button becomes a plain acknowledgement.
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_39AFFF)), 11, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvCancelRecharge.setVisibility(View.GONE);
            tvRecharge.setText("我知道了");
        }
        // Any type other than 0, 1 or 2 leaves spannableString null here.
        tvRemind.setText(spannableString);
    }

    public void setFlowRechargeListener(FlowRechargeListener flowRechargeListener) {
        this.flowRechargeListener = flowRechargeListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel_recharge:
                this.dismiss();
                break;

            case R.id.tv_recharge:
                // For type 2 the button only closes the dialog and the listener is not called.
                if (simCardFlowBean.type != 2) {
                    flowRechargeListener.onRecharge();
                }
                this.dismiss();
                break;
        }
    }

    public interface FlowRechargeListener {
        void onRecharge();
    }
}
