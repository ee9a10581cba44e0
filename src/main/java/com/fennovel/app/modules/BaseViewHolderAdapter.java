package com.fennovel.app.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: holds the rows in mDatas and recycles row views through a view
 * holder kept as the row's tag. Subclasses inflate a row (createItemView), find its views
 * (createAndBindViewHolder) and fill them (bindDataToView).
 */
public abstract class BaseViewHolderAdapter<T, VH> extends BaseAdapter {

    protected Context mCtx;
    protected LanguageUtil mLanguageUtil = LanguageUtil.getInstance();
    protected List<T> mDatas = new ArrayList<>();

    /**
     * imageHelper is not kept: the subclasses that load images hold their own.
     */
    public BaseViewHolderAdapter(Context ctx, ImageHelper imageHelper) {
        mCtx = ctx;
    }

    public abstract View createItemView(LayoutInflater inflater, int position);

    public abstract VH createAndBindViewHolder(View itemView, int position);

    public abstract void bindDataToView(VH holder, T data, int position);

    /**
     * Replaces the rows with a copy of the list (null clears them).
     */
    public void setData(List<T> list) {
        // A new list, so later changes to the caller's list do not change the rows.
        mDatas = new ArrayList<>();
        if (list != null) {
            mDatas.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends, as for a next page. Null leaves the rows as they are but still refreshes.
     */
    public void addData(List<T> list) {
        if (list != null) {
            mDatas.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * The live list, not a copy; changes to it show after notifyDataSetChanged.
     */
    public List<T> getList() {
        return mDatas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids move when rows are added or removed.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        if (convertView == null) {
            convertView = createItemView(LayoutInflater.from(mCtx), position);
            holder = createAndBindViewHolder(convertView, position);
            // The holder is kept as the view's tag, so a recycled view skips
            // createAndBindViewHolder.
            convertView.setTag(holder);
        } else {
            // The cast holds because every view this adapter hands out got its holder tag above.
            holder = (VH) convertView.getTag();
        }
        // Runs for new and recycled views alike. bindDataToView must set every view, or values
        // from an earlier row remain.
        bindDataToView(holder, getItem(position), position);
        return convertView;
    }
}
