/*
 * Binds instruction log entries to list rows: each row shows the command name, receiving IMEI,
 * send time, an offline/online sending label and a colored state button derived from isExecute.
 * The three overrides fill the inflation, holder creation and binding hooks of the base adapter.
 * Tapping a row opens CommandDetailActivity with the entry. Tapping the state button of an entry
 * still waiting to be sent ("3") asks for confirmation, then sends a CancelInstruction call with
 * the entry id through ServiceProcessProxy and records the row position in a static field of
 * CommandAllFragment.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.QueryInstructionLogResult;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.device.CommandAllFragment;
import com.fennovel.app.modules.device.CommandDetailActivity;
import com.fennovel.app.service.ServiceProcessProxy;

/**
 * 所有指令列表适配器
 */
public class CommandAllAdapter extends BaseViewHolderAdapter<QueryInstructionLogResult, CommandAllAdapter.ViewHolder> {

    /**
     * Field, not a local, shared by every row bound through this adapter; an isExecute that
     * matches no case falls to the default, which clears it before it is copied into status.
     */
    protected String result;

    private AlertDialog mDialog;//取消指令是要弹出的对话框

    /**
     * Obtained once from ServiceProcessProxy.getInstance in the constructor; if that throws, the
     * exception is only printed and the field stays null.
     */
    private ServiceProcessProxy mSProxy;


    public CommandAllAdapter(Context mCtx, ImageHelper helper) {

        super(mCtx, helper);
        this.mCtx = mCtx;

        try {
            mSProxy = ServiceProcessProxy.getInstance();
        } catch (Exception e) {

            e.printStackTrace();
        }

    }


    @Override
    public View createItemView(LayoutInflater inflater, int itemViewType) {
        // Inflated with a null parent, so the root element's layout_* attributes in the XML are
        // not resolved against a parent here.
        return inflater.inflate(R.layout.command_log_item, null);
    }

    /**
     * Holds the five views looked up once per created row, so bindDataToView can set them without
     * repeating findViewById.
     */
    class ViewHolder {

        View view;

        TextView name;
        TextView imei;
        TextView time;
        TextView status;
        TextView cancle;

    }

    @Override
    public ViewHolder createAndBindViewHolder(View convertView, int position) {

        ViewHolder holder = new ViewHolder();

        holder.view = convertView;
        holder.name = (TextView) convertView.findViewById(R.id.device_command_title_tv);
        holder.imei = (TextView) convertView.findViewById(R.id.device_command_imei_tv);
        holder.time = (TextView) convertView.findViewById(R.id.device_command_time_tv);
        holder.status = (TextView) convertView.findViewById(R.id.device_command_status_tv);
        holder.cancle = (TextView) convertView.findViewById(R.id.device_command_cancle_tv);

        return holder;
    }

    @Override
    public void bindDataToView(ViewHolder holder, final QueryInstructionLogResult pQueryInstructionLogResult, final int position) {

        holder.name.setText(pQueryInstructionLogResult.codeName);
        holder.imei.setText("IMEI:" + pQueryInstructionLogResult.receiveDevice);
        holder.time.setText(pQueryInstructionLogResult.sendTime);
        // Exactly "1" in isOffLine gives the offline-send text and any other value gives the
        // online-send text; case "3" below overwrites this label with the waiting text.
        holder.status.setText(pQueryInstructionLogResult.isOffLine.equals("1") ? mLanguageUtil.getString("common_offline_send") : mLanguageUtil.getString("common_online_send"));
        // White text is set before the switch because only case "3" changes it, to grey; every
        // other case relies on this value.
        holder.cancle.setTextColor(mCtx.getResources().getColor(R.color.common_white));
        /**
         *
         *isExecute
         * 0失败  1成功  3等待发送  4指令等待取消
         *
         */
        switch (pQueryInstructionLogResult.isExecute) {
            case "0":
                result = mLanguageUtil.getString("common_fail");
                holder.cancle.setText(mLanguageUtil.getString("common_fail"));
                holder.cancle.setBackgroundResource(R.drawable.common_layout_faile_shape);
                break;
            case "1":
                result = mLanguageUtil.getString("common_success");
                holder.cancle.setText(mLanguageUtil.getString("common_success"));
                holder.cancle.setBackgroundResource(R.drawable.common_item_state_running_shape);
                break;
            case "3":
                result = mLanguageUtil.getString("command_wait_send");
                holder.status.setText(mLanguageUtil.getString("command_wait_send"));
                holder.cancle.setBackgroundResource(R.drawable.common_layout_border_blue_white_shape);
                holder.cancle.setText(mLanguageUtil.getString("cancle_command"));
                holder.cancle.setTextColor(mCtx.getResources().getColor(R.color.common_color_686868));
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
        // Writes the localized state into the entry, so the object handed to CommandDetailActivity
        // on a row tap carries it; e.g. isExecute "1" stores the common_success string.
        pQueryInstructionLogResult.status = result;
        holder.cancle.setVisibility(View.VISIBLE);
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mCtx, CommandDetailActivity.class);
                // The entry object itself is the extra, so its class must be Serializable or
                // Parcelable for this putExtra overload to apply.
                intent.putExtra("QueryInstructionLogResult", pQueryInstructionLogResult);
                mCtx.startActivity(intent);
            }
        });
        //取消指令
        holder.cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only entries still waiting to be sent can be cancelled; for "0", "1", "4" or any
                // other value the tap does nothing.
                if ("3".equals(pQueryInstructionLogResult.isExecute)) {
                    // Each tap builds a new dialog into the shared mDialog field, and both button
                    // handlers dismiss through that field, that is, the most recently shown
                    // dialog.
                    mDialog = new AlertDialog.Builder(mCtx)
                            .setMessage(mLanguageUtil.getString("sure_to_cancle_command"))
                            .setPositiveButton(mLanguageUtil.getString("common_text_OK"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mDialog.dismiss();
                                    // The entry and position are the final values captured when
                                    // this row was bound, so the request carries the id of that
                                    // entry.
                                    mSProxy.Method("CancelInstruction", pQueryInstructionLogResult.id);
                                    CommandAllFragment.itemPosition = position;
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
