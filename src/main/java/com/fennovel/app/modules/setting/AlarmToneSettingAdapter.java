/*
 * Binds AlarmToneEntity items to rows through BaseViewHolderAdapter's three hooks. createItemView
 * inflates a row, createAndBindViewHolder looks up its two views once, and bindDataToView fills
 * them for each position.
 */
package com.fennovel.app.modules.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.AlarmToneEntity;
import com.fennovel.app.modules.BaseViewHolderAdapter;

/**
 * Rows of the prompt-tone dialog of MessageSettingActivity: the tone's display name, with a mark
 * on the checked tone.
 */
public class AlarmToneSettingAdapter extends BaseViewHolderAdapter<AlarmToneEntity, AlarmToneSettingAdapter.ViewHolder> {

    public AlarmToneSettingAdapter(Context ctx) {
        super(ctx, null);
    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        return inflater.inflate(R.layout.item_alarm_tone_setting, null);
    }

    @Override
    public ViewHolder createAndBindViewHolder(View itemView, int position) {
        ViewHolder holder = new ViewHolder();
        holder.tvName = (TextView) itemView.findViewById(R.id.tv_tone_name);
        holder.ivChecked = (ImageView) itemView.findViewById(R.id.iv_tone_checked);
        return holder;
    }

    @Override
    public void bindDataToView(ViewHolder holder, AlarmToneEntity data, int position) {
        holder.tvName.setText(data.getPromptToneShowName());
        // INVISIBLE, rather than GONE, keeps the mark's space, so tone names stay aligned whether
        // or not the row is checked.
        holder.ivChecked.setVisibility(data.isChecked() ? View.VISIBLE : View.INVISIBLE);
    }

    class ViewHolder {
        TextView tvName;
        ImageView ivChecked;
    }
}
