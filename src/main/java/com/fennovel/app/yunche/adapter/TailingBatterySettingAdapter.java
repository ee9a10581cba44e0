/*
 * Shows a selectable list of TailingBatteryType entries with a check icon on the chosen one. The
 * isFromAddDev flag picks which field marks selection. When it is false, useStatus 1 marks
 * selection and a tap rewrites both useStatus and sel on every entry. When it is true, only sel is
 * used and a tap clears the one entry remembered in curSelPosition. Either way, the list passed in
 * is mutated directly, and notifyDataSetChanged redraws every row.
 */
package com.fennovel.app.yunche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennovel.app.R;
import com.fennovel.app.yunche.entity.TailingBatteryType;

import java.util.List;

public class TailingBatterySettingAdapter extends RecyclerView.Adapter<TailingBatterySettingAdapter.SettingViewHolder> {
   private Context mCtx;
   private List<TailingBatteryType> typeList;
   private LayoutInflater layoutInflater;
   /**
    * Holds the position of the last bound row that was drawn as selected. It stays 0 until such a
    * row is bound.
    */
   private int curSelPosition;
   private int selPosition;
   private boolean isFromAddDev;

   public TailingBatterySettingAdapter(Context ctx, List<TailingBatteryType> list, boolean isFromAddDev) {
      this.mCtx = ctx;
      this.typeList = list;
      this.isFromAddDev = isFromAddDev;
      layoutInflater = LayoutInflater.from(mCtx);
   }

   @Override
   public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = layoutInflater.inflate(R.layout.item_rv_tailing_battery_setting, null);
      SettingViewHolder viewHolder = new SettingViewHolder(view);
      viewHolder.tvType = view.findViewById(R.id.tv_battery_type);
      viewHolder.ivSel = view.findViewById(R.id.iv_sel_type);
      return viewHolder;
   }

   @Override
   public void onBindViewHolder(SettingViewHolder holder, final int position) {
      final TailingBatteryType type = typeList.get(position);
      String typeName = "" + type.getTypeName();
      holder.tvType.setText(typeName);

      // Both modes set the icon explicitly in each case so a recycled holder never keeps a stale
      // check mark.
      if (!isFromAddDev) {
         if (type.getUseStatus() == 1) { //已经选中
            // curSelPosition is only set when a selected row is bound, so a tap clears every row
            // instead of relying on it.
            curSelPosition = position;
            holder.ivSel.setImageResource(R.drawable.icon_battery_sel);
         } else {
            holder.ivSel.setImageDrawable(null);
         }

         holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Clearing every entry first guarantees that exactly one entry ends with useStatus
               // 1, whatever was selected before.
               for (TailingBatteryType t : typeList) {
                  t.setSel(false);
                  t.setUseStatus(0);
               }

               typeList.get(position).setSel(true);
               typeList.get(position).setUseStatus(1);
               notifyDataSetChanged();
            }
         });
      } else {
         if (type.isSel()) { //已经选中
            curSelPosition = position;
            holder.ivSel.setImageResource(R.drawable.icon_battery_sel);
         } else {
            holder.ivSel.setImageDrawable(null);
         }

         holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Only the entry at curSelPosition is cleared. Example: if row 2 was bound as
               // selected and row 0 is tapped, row 2 loses sel, row 0 gains it, and the refresh
               // redraws both.
               typeList.get(curSelPosition).setSel(false);
               typeList.get(position).setSel(true);
               notifyDataSetChanged();
            }
         });
      }

   }

   @Override
   public int getItemCount() {
      return typeList.size();
   }

   class SettingViewHolder extends RecyclerView.ViewHolder {
      TextView tvType;
      ImageView ivSel;

      public SettingViewHolder(View itemView) {
         super(itemView);
      }
   }
}
