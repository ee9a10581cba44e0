/*
 * Turns Version entries into list rows. Each row is inflated from item_lv_version, and its
 * TextView is kept in a ViewHolder. bindDataToView then writes the entry's title into that
 * TextView.
 */
package com.fennovel.app.modules.setting.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.Version;
import com.fennovel.app.modules.BaseViewHolderAdapter;

public class VersionIntrAdapter extends BaseViewHolderAdapter<Version, VersionIntrAdapter.ViewHolder> {

    public VersionIntrAdapter(Context context, ImageHelper imageHelper) {
        super(context, imageHelper);
    }

    @Override
    public View createItemView(LayoutInflater inflater, int i) {
        return inflater.inflate(R.layout.item_lv_version, null);
    }

    @Override
    public ViewHolder createAndBindViewHolder(View itemView, int i) {
        ViewHolder holder = new ViewHolder();
        holder.tvVersion = (TextView) itemView.findViewById(R.id.tv_version);
        return holder;
    }

    @Override
    public void bindDataToView(ViewHolder holder, Version bindData, int i) {
        String version = bindData.getTitle();
        // A null or empty title still sets the text, to an empty string, so the row never keeps
        // text from an earlier bind.
        if (!TextUtils.isEmpty(version)) {
            holder.tvVersion.setText(version);
        } else {
            holder.tvVersion.setText("");
        }
    }

    class ViewHolder {
        TextView tvVersion;
    }

}
