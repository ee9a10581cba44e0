/*
 * Shows a list of pairing code strings in a RecyclerView, one text row per entry. The adapter
 * keeps the caller's list by reference rather than copying it, so changes to that list appear only
 * after the caller notifies the adapter.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennovel.app.R;

import java.util.List;

public class BlePairingCodeAdapter extends RecyclerView.Adapter<BlePairingCodeAdapter.CodeViewHolder> {

    private Context      mCtx;
    private List<String> codeList;
    /**
     * Created once from the constructor's context and reused for every row.
     */
    private LayoutInflater layoutInflater;

    public BlePairingCodeAdapter(Context mCtx, List<String> codeList) {
        this.mCtx = mCtx;
        this.codeList = codeList;
        layoutInflater = LayoutInflater.from(mCtx);
    }

    @NonNull
    @Override
    public CodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View                   itemView  = layoutInflater.inflate(R.layout.item_rv_ble_pairing_code, parent, false);
        CodeViewHolder itemHolder = new CodeViewHolder(itemView);
        // The text view is looked up once per holder when it is created, so binding only has to
        // set the text.
        itemHolder.tvPairingCode = (TextView) itemView.findViewById(R.id.tv_ble_pairing_code);
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull CodeViewHolder holder, int position) {
        String bleSlave = codeList.get(position);
        holder.tvPairingCode.setText(bleSlave);
    }

    @Override
    public int getItemCount() {
        // The list given to the constructor must not be null, since its size is read directly.
        return codeList.size();
    }

    class CodeViewHolder extends RecyclerView.ViewHolder {
        public TextView tvPairingCode;

        public CodeViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
