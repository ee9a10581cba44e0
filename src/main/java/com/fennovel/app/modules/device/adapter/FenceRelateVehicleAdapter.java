/*
 * Lists vehicles in a RecyclerView, each row showing name, IMEI, an online or offline badge and a
 * check box, and gathers the IMEIs of checked vehicles. Selection is kept in two places: the
 * selected flag on each MyCarBean and the mImeis list. Binding adds a selected bean's IMEI. Check
 * box clicks add or remove it and write the flag back to the bean. getSelectImei tops the list up
 * from the flags before handing it out.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.MyCarBean;

import java.util.ArrayList;
import java.util.List;

public class FenceRelateVehicleAdapter extends RecyclerView.Adapter<FenceRelateVehicleAdapter.Holder> {
    private List<MyCarBean> myCarBeans;
    private LayoutInflater inflater;
    /**
     * IMEIs of checked vehicles; every add is guarded by contains, so an IMEI appears at most
     * once.
     */
    private List<String> mImeis = new ArrayList<>();
    private Context mCtx;

    public FenceRelateVehicleAdapter(Context ctx, List<MyCarBean> myCarBeans){
        this.myCarBeans = myCarBeans;
        this.mCtx = ctx;
        final LayoutInflater layoutInflater = LayoutInflater.from(ctx);
        inflater = layoutInflater;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_rv_fence_relate_vehicle, parent,false);
        Holder holder = new Holder(view);
        holder.tvVehName = (TextView) view.findViewById(R.id.tv_veh_name);
        holder.tvVehStatus = (TextView) view.findViewById(R.id.tv_status);
        holder.tvImei = (TextView) view.findViewById(R.id.tv_imei);
        holder.cbVehSelect = (CheckBox) view.findViewById(R.id.cb_device_fence);
        return holder;
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        MyCarBean myCarBean = myCarBeans.get(position);
        // Concatenating with an empty string turns a null name or IMEI into the text "null", and
        // yields the same IMEI string that getSelectImei builds.
        final String vehicleName = "" + myCarBean.getVehicleName();
        final String imei = "" + myCarBean.getImei();
        int status = myCarBean.getStatus();
        boolean selected = myCarBean.isSelected();

        holder.tvImei.setText(imei);
        holder.tvVehName.setText(vehicleName);
        // Binding only ever adds to mImeis; an unselected bean is unchecked here, but its IMEI
        // leaves the list only through the click listener.
        if (selected){
            holder.cbVehSelect.setChecked(true);
            if (!mImeis.contains(imei)){
                mImeis.add(imei);
            }
        }else{
            holder.cbVehSelect.setChecked(false);
        }
        // Status 0 means offline with a grey badge; every other value counts as online.
        if(status == 0){
            holder.tvVehStatus.setBackgroundResource(R.drawable.common_grey_radius_10);
            holder.tvVehStatus.setText(mCtx.getResources().getString(R.string.offline));
        }else{
            holder.tvVehStatus.setBackgroundResource(R.drawable.common_green_radius_10);
            holder.tvVehStatus.setText(mCtx.getResources().getString(R.string.online));
        }

        // A new listener is set on each bind, so a recycled holder acts on the row it was last
        // bound to.
        holder.cbVehSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check box has already toggled itself when onClick runs, so isChecked is the
                // new state; writing it to the bean keeps it when the row is rebound after
                // scrolling.
                boolean checked = holder.cbVehSelect.isChecked();
                holder.cbVehSelect.setChecked(checked);
                myCarBeans.get(position).setSelected(checked);
                if(checked){
                    if (!mImeis.contains(imei)){
                        mImeis.add(imei);
                    }
                }else{
                    if (mImeis.contains(imei)){
                        mImeis.remove(imei);
                    }
                }
            }
        });
    }

    /**
     * Returns the adapter's own list after adding the IMEIs of beans flagged selected that are
     * missing; e.g. A selected and B not, with an empty list, gives [A].
     */
    public List<String> getSelectImei(){
        for (MyCarBean bean : myCarBeans){
            final String imei = "" + bean.getImei();
            if (bean.isSelected() && !mImeis.contains(imei)){
                mImeis.add(imei);
            }
        }
        return mImeis;
    }

    @Override
    public int getItemCount() {
        return myCarBeans.size();
    }

    class Holder extends RecyclerView.ViewHolder{
        TextView tvVehName;
        TextView tvVehStatus;
        TextView tvImei;
        CheckBox cbVehSelect;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}
