/*
 * Shows a device's voice records in a list, each row with its time and, in select mode, a check
 * box. Rows of stype 1 show only their note; other rows show a duration button with a playing
 * animation and an optional share icon. Row state is read from each MessageEntity (checked,
 * playing, share icon, status), and every action goes to the host activity. Check and resend taps
 * reach DeviceRecordActivity with the row position; play and share taps also pass the row's holder
 * and the whole list.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.MessageEntity;
import com.fennovel.app.modules.device.DeviceRecordActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Voice records of a device (stype 0) and the record commands sent from this phone (stype 1).
 * Taps are handed to the DeviceRecordActivity that hosts the list.
 */
public class DeviceRecordAdapter extends BaseAdapter {
    private final DeviceRecordActivity mActivity;
    private List<MessageEntity> mList;
    private boolean mSelectStatus;
    private final SimpleDateFormat mFormat = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault());

    public DeviceRecordAdapter(Context context, List<MessageEntity> list) {
        // The context must be a DeviceRecordActivity; any other context fails this cast.
        mActivity = (DeviceRecordActivity) context;
        mList = list == null ? new ArrayList<MessageEntity>() : list;
    }

    /**
     * true shows a check box on every record so several can be deleted.
     */
    public void setSelectStatus(boolean selectStatus) {
        // Only stored here; rows change the next time getView runs, e.g. after
        // notifyDataSetChanged.
        mSelectStatus = selectStatus;
    }

    public void setData(List<MessageEntity> list) {
        mList = list == null ? new ArrayList<MessageEntity>() : list;
        notifyDataSetChanged();
    }

    /**
     * Returns the held list itself, so changes made by the caller show after the next refresh.
     */
    public List<MessageEntity> getList() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHoder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.device_record_item, parent, false);
            holder = new ViewHoder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHoder) convertView.getTag();
        }
        final MessageEntity entity = mList.get(position);
        // The entity keeps the holder of the row now showing it, so code working from the entity
        // can reach that row's views.
        entity.setHolder(holder);
        // The time stamp is read as milliseconds and shown as month-day and 24-hour time, without
        // the year.
        holder.time.setText(mFormat.format(new Date(entity.getTimestamps())));
        holder.check.setVisibility(mSelectStatus ? View.VISIBLE : View.GONE);
        // The check state comes from the entity, not the view, so a recycled row shows its own
        // record's state.
        holder.check.setChecked(entity.isChecked());
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onCheckboxClick((CheckBox) v, position);
            }
        });
        if (entity.getStype() == 1) {
            // A record command sent from this phone: only its note is shown; a failed one is sent
            // again when tapped.
            holder.voiceLayout.setVisibility(View.GONE);
            holder.notes.setVisibility(View.VISIBLE);
            holder.notes.setText(entity.getNotes());
            // Only status 1 gets a listener; any other status sets null, so a recycled row drops
            // an earlier listener.
            holder.notes.setOnClickListener(entity.getStatus() == 1 ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.onFailClick(position);
                }
            } : null);
        } else {
            holder.notes.setVisibility(View.GONE);
            holder.voiceLayout.setVisibility(View.VISIBLE);
            // The duration is shown with a ″ mark, e.g. 5 becomes 5″.
            holder.voice.setText(entity.getDuration() + "″");
            Drawable drawable = null;
            // Only a playing record gets the animated drawable, started here; a null drawable
            // clears the icon of a recycled row.
            if (entity.isPlaying()) {
                drawable = mActivity.getResources().getDrawable(R.drawable.device_record_voice_anim);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                if (drawable instanceof AnimationDrawable) ((AnimationDrawable) drawable).start();
            }
            holder.voice.setCompoundDrawables(drawable, null, null, null);
            holder.share.setVisibility(entity.isShowShareIcon ? View.VISIBLE : View.GONE);
            holder.voice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback taps are ignored while the check boxes are shown; share taps are
                    // not gated this way.
                    if (!mSelectStatus) mActivity.onVoiceClick(holder, mList, position);
                }
            });
            holder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.onShareIconClick(holder, mList, position);
                }
            });
        }
        return convertView;
    }

    /**
     * Holds one row's views; getVoice and getLoadSound expose the duration text and the loading
     * view to code outside this adapter.
     */
    public class ViewHoder {
        final CheckBox check;
        final TextView time, voice, notes;
        final View voiceLayout, loadSound;
        final ImageView share;

        ViewHoder(View view) {
            check = (CheckBox) view.findViewById(R.id.record_item_check);
            time = (TextView) view.findViewById(R.id.record_item_time);
            voice = (TextView) view.findViewById(R.id.record_item_voice);
            notes = (TextView) view.findViewById(R.id.record_item_notes);
            voiceLayout = view.findViewById(R.id.record_item_voice_layout);
            loadSound = view.findViewById(R.id.record_item_loading);
            share = (ImageView) view.findViewById(R.id.record_item_share);
        }

        public TextView getVoice() {
            return voice;
        }

        public View getLoadSound() {
            return loadSound;
        }
    }
}
