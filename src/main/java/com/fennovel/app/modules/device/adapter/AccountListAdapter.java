/*
 * Shows a list of account strings in an adapter-backed list, one row per account with a text label
 * and a delete button. setAccountList replaces the held entries and refreshes the view. getView
 * records each row's position on its delete button, and the shared click handler reads it back to
 * tell the registered listener which entry was tapped. The adapter does not remove the entry
 * itself.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fennovel.app.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 账号列表适配器
 */
public class AccountListAdapter extends BaseAdapter implements View.OnClickListener {
    private final Context                mContext;
    /**
     * Owned by the adapter: setAccountList copies elements into it, so later changes to the
     * caller's collection do not affect the rows.
     */
    private       List<String>           accountList         = new ArrayList<>();
    private       OnAccountDeleteListener mOnAccountDeleteListener;

    public AccountListAdapter(@NonNull Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return accountList.size();
    }

    public void setAccountList(@NonNull Collection<String> accountList) {
        // Clearing first makes the new collection replace the old entries rather than append to
        // them; duplicates are kept as given.
        this.accountList.clear();
        this.accountList.addAll(accountList);
        notifyDataSetChanged();
    }

    @Override
    public String getItem(int position) {
        return accountList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are inflated only when no recycled row is offered; the holder is kept as the tag
        // so lookups happen once per row.
        if (convertView == null) {
            ViewHolder viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.account_list_item, parent, false);
            viewHolder.tvAccount = (TextView) convertView.findViewById(R.id.tv_account);
            viewHolder.accountDelete = (ImageButton) convertView.findViewById(R.id.image_delete);
            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // Reset on every bind, because a recycled row may now sit at another position; a stale tag
        // would report the wrong entry on delete.
        viewHolder.accountDelete.setTag(position);
        viewHolder.tvAccount.setText(accountList.get(position));
        viewHolder.accountDelete.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, delete clicks are ignored.
        if (mOnAccountDeleteListener != null) {
            mOnAccountDeleteListener.onAccountDelete((Integer) v.getTag(), accountList.get((Integer) v.getTag()));
        }
    }

    public void setOnAccountDeleteListener(OnAccountDeleteListener mOnAccountDeleteListener) {
        this.mOnAccountDeleteListener = mOnAccountDeleteListener;
    }


    public interface OnAccountDeleteListener {
        void onAccountDelete(int position, String account);
    }

    static class ViewHolder {
        public TextView    tvAccount;
        public ImageButton accountDelete;
    }

    public String getAccount(int position) {
        return accountList.get(position);
    }
}
