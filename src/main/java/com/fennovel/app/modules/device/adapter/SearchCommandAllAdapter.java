/*
 * Binds one instruction-log search result to a row, building on CommandAllAdapter's holder and
 * language lookups. Each bind writes the name, IMEI, send time and an online or offline send
 * label. It then maps isExecute to a button label and style, and stores that label back on the
 * item. Tapping the row opens CommandDetailActivity with the item. Tapping the button for a
 * waiting instruction asks for confirmation, sends a CancelInstruction call through the shared
 * ServiceProcessProxy, and records the row position in CommandSearchResultActivity.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennovel.app.R;
import com.fennovel.app.entitys.QueryInstructionLogResult;
import com.fennovel.app.modules.device.CommandDetailActivity;
import com.fennovel.app.modules.device.CommandSearchResultActivity;
import com.fennovel.app.service.ServiceProcessProxy;

public class SearchCommandAllAdapter extends CommandAllAdapter {
    /**
     * Holds the last confirmation dialog shown; both of its button handlers dismiss it through
     * this field.
     */
    private AlertDialog mDialog;
    private ServiceProcessProxy mSProxy;


    public SearchCommandAllAdapter(Context pCtx) {
        // Passes null as the superclass's second argument; if getInstance throws, the stack trace
        // is printed and mSProxy keeps its default null.
        super(pCtx, null);
        try {
            mSProxy = ServiceProcessProxy.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void bindDataToView(ViewHolder holder, final QueryInstructionLogResult pQueryInstructionLogResult, final int position) {
        holder.name.setText(pQueryInstructionLogResult.codeName);
        holder.imei.setText("IMEI:" + pQueryInstructionLogResult.receiveDevice);
        holder.time.setText(pQueryInstructionLogResult.sendTime);
        // An isOffLine value of "1" selects the offline-send label and any other value selects the
        // online one; case "3" below overwrites this text with the waiting label.
        holder.status.setText(pQueryInstructionLogResult.isOffLine.equals("1") ? mLanguageUtil.getString("common_offline_send") : mLanguageUtil.getString("common_online_send"));
        // This is reset to white on every bind because case "3" turns the text blue, and a reused
        // holder would otherwise keep that colour for other states.
        holder.cancle.setTextColor(mCtx.getResources().getColor(R.color.common_white));

        // isExecute "2" or any unlisted value falls to the default case, which clears the label
        // so nothing from the previous row bound is written into status below.
        switch (pQueryInstructionLogResult.isExecute) {
            case "0":
                result = mLanguageUtil.getString("common_fail");
                holder.cancle.setText(mLanguageUtil.getString("common_fail"));
                holder.cancle.setBackgroundResource(R.drawable.common_item_state_static_shape);
                break;
            case "1":
                result = mLanguageUtil.getString("common_success");
                holder.cancle.setText(mLanguageUtil.getString("common_success"));
                holder.cancle.setBackgroundResource(R.drawable.common_item_state_running_shape);
                break;

            // This is the only state whose button reads as a cancel action, and the button's click
            // handler tests for the same "3" value.
            case "3":
                result = mLanguageUtil.getString("command_wait_send");
                holder.status.setText(mLanguageUtil.getString("command_wait_send"));
                holder.cancle.setText(mLanguageUtil.getString("cancle_command"));
                holder.cancle.setBackgroundResource(R.drawable.common_layout_border_blue_white_shape);
                holder.cancle.setTextColor(mCtx.getResources().getColor(R.color.common_blue));
                break;
            case "4":
                result = mLanguageUtil.getString("command_wait_cancled");
                holder.cancle.setText(mLanguageUtil.getString("command_wait_cancled"));
                holder.cancle.setBackgroundResource(R.drawable.common_item_state_offline_shape);
                break;
            default:
                result = "";
                holder.cancle.setText(result);
                break;
        }
        // result is an inherited field; copying it onto the item lets the object passed to
        // CommandDetailActivity carry the shown state label.
        pQueryInstructionLogResult.status = result;
        holder.cancle.setVisibility(View.VISIBLE);

        // Listeners are reassigned on each bind so a reused holder acts on the item it currently
        // shows.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mCtx, CommandDetailActivity.class);
                intent.putExtra("QueryInstructionLogResult", pQueryInstructionLogResult);
                mCtx.startActivity(intent);
            }
        });

        holder.cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is visible in every state, but a tap builds the dialog only when
                // isExecute is "3"; in other states the tap does nothing.
                if ("3".equals(pQueryInstructionLogResult.isExecute)) {
                    mDialog = new AlertDialog.Builder(mCtx)
                            .setMessage(mLanguageUtil.getString("sure_to_cancle_command"))
                            .setPositiveButton(mLanguageUtil.getString("common_text_OK"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mDialog.dismiss();
                                    // Cancels by the item's id through the proxy, then stores the
                                    // bound position in a static field of
                                    // CommandSearchResultActivity; the list itself is not
                                    // refreshed here.
                                    mSProxy.Method("CancelInstruction", pQueryInstructionLogResult.id);
                                    CommandSearchResultActivity.itemPosition = position;
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mDialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });
    }
}
