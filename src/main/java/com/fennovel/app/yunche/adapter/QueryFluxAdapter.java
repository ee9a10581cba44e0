/*
 * Fills device rows with each Device's name and SIM number through the three hooks of
 * BaseViewHolderAdapter. One hook inflates the row, one looks up its views into a holder, and one
 * binds a Device to that holder.
 */
package com.fennovel.app.yunche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.modules.BaseViewHolderAdapter;

public class QueryFluxAdapter extends BaseViewHolderAdapter<Device, QueryFluxAdapter.ViewHolder> {

   public QueryFluxAdapter(Context ctx, ImageHelper imgHelper) {
      super(ctx, imgHelper);
   }

   @Override
   public View createItemView(LayoutInflater inflater, int position) {
      return inflater.inflate(R.layout.item_query_flux, null);
   }

   @Override
   public ViewHolder createAndBindViewHolder(View v, int position) {
      ViewHolder vh = new ViewHolder();
      vh.tvName = (TextView) v.findViewById(R.id.tvName);
      vh.tvImei = (TextView) v.findViewById(R.id.tvImei);
      vh.ivRight = (ImageView) v.findViewById(R.id.ivRight);
      return vh;
   }

   @Override
   public void bindDataToView(ViewHolder vh, final Device dev, int position) {
      vh.tvName.setText(dev.deviceName);
      // A null or empty SIM leaves tvImei as it was and hides the arrow, so only devices with a
      // SIM show the right-hand icon.
      if (dev.sim != null && !"".equals(dev.sim)) {
         vh.tvImei.setText(dev.sim);
         vh.ivRight.setVisibility(View.VISIBLE);
      } else
         vh.ivRight.setVisibility(View.GONE);
   }

   class ViewHolder {
      TextView tvName;
      TextView tvImei;
      ImageView ivRight;
   }
}
