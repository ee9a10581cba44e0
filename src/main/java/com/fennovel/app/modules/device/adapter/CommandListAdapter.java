/*
 * Binds instruction log entries to list rows in the same layout as the all-commands list. The
 * status label is fixed to the offline-send text, except for entries waiting to be sent. The
 * service proxy is passed in by the caller. A row tap opens CommandDetailActivity with the entry.
 * A tap on the state button of a waiting entry ("3") asks for confirmation, then calls
 * CancelInstruction with the entry id and stores the row position in
 * MineCommandFragmentOffline.itemPosition.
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
import com.fennovel.app.modules.device.CommandDetailActivity;
import com.fennovel.app.modules.device.MineCommandFragmentOffline;
import com.fennovel.app.service.ServiceProcessProxy;

/**
 * 记录指令列表适配器
 */
public class CommandListAdapter extends BaseViewHolderAdapter<QueryInstructionLogResult, CommandListAdapter.ViewHolder> {
    private AlertDialog mDialog;//取消指令是要弹出的对话框

    /**
     * Supplied through the constructor; used only when a cancel is confirmed.
     */
    private ServiceProcessProxy mSProxy;

    public CommandListAdapter(Context mCtx, ImageHelper helper, ServiceProcessProxy mSProxy) {
        super(mCtx, helper);
        this.mCtx = mCtx;
        this.mSProxy = mSProxy;
    }


    @Override
    public View createItemView(LayoutInflater inflater, int itemViewType) {
        return inflater.inflate(R.layout.command_log_item, null);
    }

    /**
     * Holds the five row views found once when the row is created, so binding only sets their
     * content.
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
        // Local, so an unmatched isExecute leaves it empty and the entry's status becomes "". With
        // no default case, such a row gets name, IMEI and time, but its status and button views
        // keep whatever text, color and background they held before.
        String result = "";
        /**
         *isExecute
         * 0失败  1成功  3等待发送  4指令等待取消
         */
        switch (pQueryInstructionLogResult.isExecute) {
            case "0":
                result = mLanguageUtil.getString("common_fail");
                // Cases "0", "1" and "4" all label the row as sent offline; only "3" replaces the
                // label with the waiting text.
                holder.status.setText(mLanguageUtil.getString("common_offline_send"));
                holder.cancle.setText(result);
                holder.cancle.setTextColor(mCtx.getResources().getColor(R.color.common_white));
                holder.cancle.setBackgroundResource(R.drawable.common_item_state_static_shape);
                break;

            case "1":
                result = mLanguageUtil.getString("common_success");
                holder.status.setText(mLanguageUtil.getString("common_offline_send"));
                holder.cancle.setText(result);
                holder.cancle.setTextColor(mCtx.getResources().getColor(R.color.common_white));
                holder.cancle.setBackgroundResource(R.drawable.common_item_state_running_shape);
                break;

            case "3":
                result = mLanguageUtil.getString("command_wait_send");
                holder.cancle.setText(mLanguageUtil.getString("cancle_command"));
                // Waiting entries get blue text on a bordered shape for the cancel action, while
                // the other cases use white text on filled shapes.
                holder.cancle.setTextColor(mCtx.getResources().getColor(R.color.common_blue));
                holder.status.setText(result);
                holder.cancle.setBackgroundResource(R.drawable.common_layout_border_blue_white_shape);
                break;

            case "4":
                result = mLanguageUtil.getString("command_wait_cancled");
                holder.status.setText(mLanguageUtil.getString("common_offline_send"));
                holder.cancle.setText(result);
                holder.cancle.setTextColor(mCtx.getResources().getColor(R.color.common_white));
                holder.cancle.setBackgroundResource(R.drawable.common_item_state_offline_shape);
                break;
        }
        // For example, isExecute "4" stores the command_wait_cancled string, which travels with
        // the entry to CommandDetailActivity on a row tap.
        pQueryInstructionLogResult.status = result;
        holder.cancle.setVisibility(View.VISIBLE);
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mCtx, CommandDetailActivity.class);
                // The entry is passed whole as the extra, so its class must be Serializable or
                // Parcelable for this overload.
                intent.putExtra("QueryInstructionLogResult", pQueryInstructionLogResult);
                mCtx.startActivity(intent);
            }
        });
        //取消指令
        holder.cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a command still waiting to be sent opens the confirmation; taps on rows in
                // any other state are ignored.
                if ("3".equals(pQueryInstructionLogResult.isExecute)) {
                    // The shared mDialog field is replaced on each tap, and both handlers dismiss
                    // whatever dialog it currently holds.
                    mDialog = new AlertDialog.Builder(mCtx)
                            .setMessage(mLanguageUtil.getString("sure_to_cancle_command"))
                            .setPositiveButton(mLanguageUtil.getString("common_text_OK"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mDialog.dismiss();
                                    mSProxy.Method("CancelInstruction", pQueryInstructionLogResult.id);
                                    // The position captured at bind time goes into a static field
                                    // of MineCommandFragmentOffline, which is separate from the
                                    // field the all-commands adapter writes.
                                    MineCommandFragmentOffline.itemPosition = position;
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
