/*
 * Shows photo and video files grouped by day: each row has a date, a whole-day check box and a
 * PhotographView grid backed by a per-day MediaPhotographItemAdapter cached by date. A long press
 * on any file turns on selection mode for all rows. Tapping a day's check box toggles it and
 * passes the row holder to OnAllDayPickedListener. The adapter registers with EventBus when built
 * and unregisters only in dimss(true). Entity events remove a file by key and drop days left
 * empty.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PhotoVieoData;
import com.fennovel.app.entitys.UserFileEntity;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.device.MediaPhotographActivity;
import com.fennovel.app.views.PhotographView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MediaPhotographAdapter extends BaseViewHolderAdapter<PhotoVieoData, MediaPhotographAdapter.PhotographHolder>
        implements View.OnClickListener, AdapterView.OnItemLongClickListener {

    private final MediaPhotographActivity mActivity;
    private OnAllDayPickedListener mOnAllDayPickedListener;
    public static boolean mNetDownloadEnabled = false;
    /**
     * Selection mode: set by onItemLongClick, read on each bind and copied into every day's item
     * adapter.
     */
    public boolean isShowChildItemMark =false;
    /**
     * One item adapter per date, keyed by getFileDate, so a day keeps its adapter across rebinds;
     * dimss(true) clears the map and sets it to null.
     */
    public Map<String, MediaPhotographItemAdapter> mAdapters;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public MediaPhotographAdapter(Context context) {
        super(context, null);
        EventBus.getDefault().register(this);
        // The context must be a MediaPhotographActivity; the cast throws otherwise.
        mActivity = (MediaPhotographActivity) context;
        mAdapters=new HashMap<>();
    }


    public void setOnItemOperationListener(AdapterView.OnItemClickListener onItemClickListener, OnAllDayPickedListener onAllDayPickedListener) {
        this.mOnItemClickListener = onItemClickListener;
        this.mOnAllDayPickedListener = onAllDayPickedListener;
    }

    @Override
    public void addData(List<PhotoVieoData> list) {
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }

        // Merges a day split across pages into one row: if the loaded list ends with day D holding
        // 3 files and the new page starts with D holding 2, D ends with 5 files and the rest of
        // the page is appended. The caller's list loses its first entry in that case.
        if (mDatas.size() > 0 && list.size() > 0) {
            // An empty page has nothing to merge, so get(0) is read only when it holds data.
            if (mDatas.get(mDatas.size() - 1).getFileDate().equals(list.get(0).getFileDate())) {
                mDatas.get(mDatas.size() - 1).getDeviceFile().addAll(list.get(0).getDeviceFile());
                list.remove(0);
            }
        }

        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public View createItemView(LayoutInflater layoutInflater, int i) {
        View itemView = layoutInflater.inflate(R.layout.frame_photograph_item, null);
        return itemView;
    }

    @Override
    public PhotographHolder createAndBindViewHolder(View view, int i) {
        PhotographHolder holder = new PhotographHolder();
        holder.time = (TextView) view.findViewById(R.id.frame_tv_time);
        holder.photographView = (PhotographView) view.findViewById(R.id.frame_phv);
        holder.mCheckedTextView = (AppCompatCheckedTextView) view.findViewById(R.id.ck_day_pick);

        holder.photographView.setOnItemLongClickListener(this);//添加长按事件
        holder.mCheckedTextView.setOnClickListener(this);
        // The item click listener is read when the holder is created, so
        // setOnItemOperationListener has to run before rows are built or they keep the earlier
        // value.
        holder.photographView.setOnItemClickListener(mOnItemClickListener);
        return holder;
    }

    @Override
    public void bindDataToView(PhotographHolder holder, PhotoVieoData mPhotoVieoData, int i) {
        holder.time.setText(mPhotoVieoData.getFileDate());
        // In selection mode a fully picked day adds its files to the activity's marks on every
        // bind; outside it the day's flag is reset.
        if (isShowChildItemMark) {//显示下拉框
            holder.mCheckedTextView.setVisibility(View.VISIBLE);
            if (mPhotoVieoData.isAllSelected) {//下拉框被选中
                holder.mCheckedTextView.setChecked(true);
                mActivity.getItemMarks().addAll(mPhotoVieoData.getDeviceFile());//添加选中数据到泛型活动，用于全选或者删除使用
            } else {
                holder.mCheckedTextView.setChecked(false);
            }
        } else {
            holder.mCheckedTextView.setVisibility(View.GONE);
            if (mPhotoVieoData.isAllSelected) {//下拉框被选中
                mPhotoVieoData.isAllSelected=false;
            }
        }
        // 当天存在未完成任务的视频时，子适配器需要注册事件
        boolean mNetDownloadEnabled = false;
        // Any video whose task exists and has a status other than 2 enables registration; the
        // first one found ends the scan.
        for (UserFileEntity mUserFileEntity : mPhotoVieoData.getDeviceFile()) {
            if (mUserFileEntity.getFileType().equals("VIDEO")) {
                if (mUserFileEntity.getTask() != null && mUserFileEntity.getTask().getStatus() != 2) {
                    mNetDownloadEnabled = true;
                    break;
                }
            }
        }
        MediaPhotographItemAdapter mItemAdapter = null;
        // A cached adapter gets the freshly computed register flag, so it follows changes in the
        // day's tasks.
        if (mAdapters.get(mPhotoVieoData.getFileDate()) == null) {
            mItemAdapter = new MediaPhotographItemAdapter(mCtx,mPhotoVieoData.getFileDate(), mNetDownloadEnabled);
            mAdapters.put(mPhotoVieoData.getFileDate(), mItemAdapter);
        } else {
            mItemAdapter = mAdapters.get(mPhotoVieoData.getFileDate());
            mItemAdapter.setRegister(mNetDownloadEnabled);
        }
        // The mode flag is copied before setData, so the child already has it when given the new
        // files.
        mItemAdapter.isShowItemMark =isShowChildItemMark;
        mItemAdapter.setData(mPhotoVieoData.getDeviceFile());// 设置新数据

        holder.mAdapter = mItemAdapter;
        holder.position = i;
        holder.mPhotographAdapter = this;
        holder.mPhotoVieoData=mPhotoVieoData;
        holder.mCheckedTextView.setTag(holder);// 点击时从tag中获取holder
        holder.photographView.setTag(holder);
        holder.photographView.setAdapter(mItemAdapter);
    }

    /**
     * 移除指定key的文件，并删除已无文件的日期分组
     */
    public void onEventMainThread(EventBusModel model) {
        // Only events tagged entity act, and their payload must be the String key. Iterators allow
        // removal during the walk, and every file with the key is removed from every day.
        if ("entity".equals(model.tag)) {
            String filekey = (String) model.event;
            List<PhotoVieoData> dest = getList();
            Iterator<PhotoVieoData> iterator;
            PhotoVieoData tempdata;
            for (iterator = dest.iterator(); iterator.hasNext(); ) {
                tempdata = iterator.next();
                for (Iterator<UserFileEntity> it = tempdata.getDeviceFile().iterator(); it.hasNext(); ) {
                    UserFileEntity entity = it.next();
                    if (entity.getKey().equals(filekey)) {
                        it.remove();
                    }
                }
                // A day left with no files is dropped so no empty date row remains.
                if (tempdata.getDeviceFile() == null || tempdata.getDeviceFile().size() <= 0) {
                    iterator.remove();
                }
            }
            notifyDataSetChanged();
        }
    }

    public void dimss(boolean force) {
        // dimss(false) only forwards to each item adapter; dimss(true) also empties and discards
        // the cache and unregisters from EventBus.
        if (mAdapters != null && mAdapters.size() >= 0) {
            for (Map.Entry<String, MediaPhotographItemAdapter> entry : mAdapters.entrySet()) {
                entry.getValue().dimss(force);
            }
        }
        if (force) {
            if (mAdapters != null) {
                mAdapters.clear();
                mAdapters = null;
            }
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the day check boxes get this listener, so the cast holds; the toggle happens here
        // before the new state goes to the listener.
        AppCompatCheckedTextView mCkbCheckedTextView = (AppCompatCheckedTextView) v;//获取下拉按钮的状态
        mCkbCheckedTextView.toggle();//下拉框取反选，实现全选按钮效果
        PhotographHolder holder = (PhotographHolder) mCkbCheckedTextView.getTag();//获取holder
        if (mOnAllDayPickedListener!=null)
            mOnAllDayPickedListener.onAllDayPicked(mCkbCheckedTextView.isChecked(), holder, this);//选择所有数据
    }

    /**
     * 获取所有的数据
     */
    public List<PhotoVieoData> getDate() {
        return mDatas;
    }

    /**
     * 顶层adaper,条目被长按后的事件，
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press on any day's grid switches every row into selection mode; returning true
        // consumes the press so no click follows.
        isShowChildItemMark =true;
        if (mOnAllDayPickedListener!=null)
        mOnAllDayPickedListener.onDeviceFileDeleteRequired();
        notifyDataSetChanged();
        return true;
    }


    /**
     * onAllDayPicked receives the check box's new state with the row holder and this adapter;
     * onDeviceFileDeleteRequired fires when a long press starts selection mode.
     */
    public interface OnAllDayPickedListener {
        void onAllDayPicked(boolean picked, PhotographHolder holder, MediaPhotographAdapter adapter);
        void onDeviceFileDeleteRequired();
    }

    /**
     * 清除所有全选标记
     */
    public void clearAllSelectFlag() {
        // Resets only the per-day flags; it neither refreshes the list nor touches the activity's
        // item marks.
        for (int i=0;i<mDatas.size();i++){
            mDatas.get(i).isAllSelected=false;
        }
    }

    /**
     * Filled in bindDataToView and stored as the tag of the row's check box and grid, so click
     * handlers can reach the day's data and item adapter.
     */
    public class PhotographHolder {
        public TextView time;
        public PhotographView photographView;
        public AppCompatCheckedTextView mCheckedTextView;
        public MediaPhotographItemAdapter mAdapter;
        public MediaPhotographAdapter mPhotographAdapter;
        public PhotoVieoData mPhotoVieoData;
        public int position;
    }
}
