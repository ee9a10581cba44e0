package com.fennovel.app.modules.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.entitys.AlarmTypeEntity;
import com.fennovel.app.modules.BaseViewHolderAdapter;

/**
 * Rows of the alarm-type filter: the type's name and a box checked when alarmConfig is "1". The
 * box is not clickable; FiltrateActivity toggles the row on a tap.
 */
public class FillAdapter extends BaseViewHolderAdapter<AlarmTypeEntity, FillAdapter.ViewHolder> {

    public FillAdapter(Context ctx) {
        // No ImageHelper: filter rows carry no images.
        super(ctx, null);
    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        return inflater.inflate(R.layout.item_filtrate_check, null);
    }

    @Override
    public ViewHolder createAndBindViewHolder(View itemView, int position) {
        ViewHolder holder = new ViewHolder();
        holder.tvName = (TextView) itemView.findViewById(R.id.tv_filtrate_name);
        holder.cbCheck = (CheckBox) itemView.findViewById(R.id.cb_filtrate_check);
        return holder;
    }

    @Override
    public void bindDataToView(ViewHolder holder, AlarmTypeEntity data, int position) {
        // mLanguageUtil comes from BaseViewHolderAdapter.
        holder.tvName.setText(alarmTypeName(mLanguageUtil, data.getAlarmType()));
        // Any other alarmConfig, null included, shows unchecked.
        holder.cbCheck.setChecked("1".equals(data.getAlarmConfig()));
    }

    /**
     * The list carries only the type code (for example "0x10"): its name is the language pack's
     * text for that code, or the code itself when the pack has none.
     */
    public static String alarmTypeName(LanguageUtil languageUtil, String alarmType) {
        // A null code gives an empty name instead of a lookup with a null key.
        if (alarmType == null) {
            return "";
        }
        String name = languageUtil.getString(alarmType);
        return name == null || LanguageUtil.DEFAULTMESSAGE2.equals(name) ? alarmType : name;
    }

    class ViewHolder {
        TextView tvName;
        CheckBox cbCheck;
    }
}
