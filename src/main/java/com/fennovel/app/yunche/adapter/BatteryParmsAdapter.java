/*
 * Renders a RecyclerView list of battery settings in one of three modes chosen by the flag given
 * to the constructor: 0 shows the battery type, 1 the type name, and 2 the capacity with an "AH"
 * suffix. Each row holds a selected and an unselected text view, and only the one matching the
 * item's isSelected() is shown. Tapping an unselected row reports its position through the
 * CallBack, and each mode uses a different callback method. The adapter never changes selection
 * itself, so the receiver has to update the items and refresh the adapter before the highlight
 * moves.
 */
package com.fennovel.app.yunche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennovel.app.R;
import com.fennovel.app.yunche.entity.BatterySetting;

import java.util.List;

public class BatteryParmsAdapter extends RecyclerView.Adapter {
    private Context mCtx;
    private LayoutInflater layoutInflater;
    private List<BatterySetting> batteryParamsList;
    private CallBack callBack;
    /**
     * The display mode is fixed at construction; any value other than 0, 1 or 2 binds no text at
     * all.
     */
    private int mFlag = 0;

    public BatteryParmsAdapter(Context context, List<BatterySetting> list, int flag) {
        mCtx = context;
        layoutInflater = LayoutInflater.from(mCtx);
        batteryParamsList = list;
        mFlag = flag;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = layoutInflater.inflate(R.layout.item_rv_battery_parm_setting, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        viewHolder.tvSelected = v.findViewById(R.id.tv_select);
        viewHolder.tvUnSelectd = v.findViewById(R.id.tv_unseleted);
        viewHolder.tvTypeSelected = v.findViewById(R.id.tv_type_select);
        viewHolder.tvTypeUnSelected = v.findViewById(R.id.tv_type_unseleted);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        BatterySetting batterySetting = batteryParamsList.get(position);
        // Mode 0 uses the tvType pair of views, while modes 1 and 2 share the
        // tvSelected/tvUnSelectd pair.
        if (mFlag==0) {
            String typeName = "";
            String type = batterySetting.getBatteryType();
            // Maps the type code to a Chinese label: "LEAD_ACID_BATTERY" gives the lead-acid name
            // and "LI_BATTERY" the lithium name. Any other code, or null, leaves the label empty.
            if ("LEAD_ACID_BATTERY".equals(type)) {
                typeName = "铅酸电池";
            } else if ("LI_BATTERY".equals(type)) {
                typeName = "锂电池";
            }
            // Both views are switched between VISIBLE and GONE on every bind, so a recycled holder
            // never shows both states at once.
            if (batterySetting.isSelected()) {
                viewHolder.tvTypeSelected.setVisibility(View.VISIBLE);
                viewHolder.tvTypeSelected.setText(typeName);
                viewHolder.tvTypeUnSelected.setVisibility(View.GONE);
            }else{
                viewHolder.tvTypeUnSelected.setVisibility(View.VISIBLE);
                viewHolder.tvTypeUnSelected.setText(typeName);
                viewHolder.tvTypeSelected.setVisibility(View.GONE);
                // Only unselected rows get a listener; it captures the position at bind time and
                // passes it to changeBtyType.
                viewHolder.tvTypeUnSelected.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callBack != null) callBack.changeBtyType(position);
                    }
                });
            }
        } else if (mFlag==1) {
            if (batterySetting.isSelected()) {
                viewHolder.tvSelected.setVisibility(View.VISIBLE);
                viewHolder.tvSelected.setText(batterySetting.getTypeName());
                viewHolder.tvUnSelectd.setVisibility(View.GONE);
            }else{
                viewHolder.tvUnSelectd.setVisibility(View.VISIBLE);
                viewHolder.tvUnSelectd.setText(batterySetting.getTypeName());
                viewHolder.tvSelected.setVisibility(View.GONE);
                // Tapping an unselected type name reports the bound position to changeBtyV.
                viewHolder.tvUnSelectd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callBack != null) callBack.changeBtyV(position);
                    }
                });
            }
        } else if (mFlag==2) {
            if (batterySetting.isSelected()) {
                viewHolder.tvSelected.setVisibility(View.VISIBLE);
                // The capacity is concatenated with "AH", so a capacitance of 48 displays as
                // "48AH".
                viewHolder.tvSelected.setText(batterySetting.getCapacitance()+"AH");
                viewHolder.tvUnSelectd.setVisibility(View.GONE);
            }else{
                viewHolder.tvUnSelectd.setVisibility(View.VISIBLE);
                viewHolder.tvUnSelectd.setText(batterySetting.getCapacitance()+"AH");
                viewHolder.tvSelected.setVisibility(View.GONE);
                // Capacity taps go to changeBtyF with a first argument of 0 followed by the bound
                // position.
                viewHolder.tvUnSelectd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callBack != null) callBack.changeBtyF(0, position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        int count = batteryParamsList.size();
        return count;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvUnSelectd;
        TextView tvSelected;

        TextView tvTypeSelected;
        TextView tvTypeUnSelected;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 电池参数选择回调
     */
    public interface CallBack {
        void changeBtyV(int pos);

        void changeBtyF(int freqValue, int pos);

        void changeBtyType(int pos);
    }
}
