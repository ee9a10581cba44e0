/*
 * Lists local offline-map download records (MKOLUpdateElement) in a RecyclerView, each with a size
 * label and a status button. The owner passes in the MKOfflineMap handle, and on every bind the
 * adapter asks it for the city's current status, so the screen changes only when the owner
 * rebinds. A bind can also start an update for that city when the record has an update, the
 * "atuoUpdateMap" setting is on and the device is on Wi-Fi. Tapping a row hands its position to
 * the CallBack, and the caller decides what deleting means.
 */
package com.fennovel.app.modules.device.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.fennovel.app.R;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.utils.NetUtils;
import com.fennovel.app.views.DownloadProgressButton;

import java.util.ArrayList;

/**
 * 离线地图下载管理
 */
public class OfflineMapDownloadManagerAdapter extends RecyclerView.Adapter<OfflineMapDownloadManagerAdapter.CityHolder> {

    private Context mCtx;

    private ArrayList<MKOLUpdateElement> mOfflineCityList;
    private LayoutInflater layoutInflater;
    private MKOfflineMap mOffline;
    private CallBack callBack;

    public OfflineMapDownloadManagerAdapter(Context context, ArrayList<MKOLUpdateElement> offlineCityList, MKOfflineMap offline) {
        mCtx = context;
        mOfflineCityList = offlineCityList;
        layoutInflater = LayoutInflater.from(context);
        // The given handle is stored as-is, and this adapter registers no listener of its own, so
        // the owner must call notify methods for changes in status to show.
        mOffline = offline;
    }

    @NonNull
    @Override
    public CityHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @SuppressLint("InflateParams")
        View root = layoutInflater.inflate(R.layout.item_rv_offline_map_download_manage, parent, false);
        CityHolder holder = new CityHolder(root);
        holder.tvCityName = root.findViewById(R.id.tvCityName);
        holder.tvPackageSize = root.findViewById(R.id.tvPackageSize);
        holder.download_btn = root.findViewById(R.id.download_btn);
        holder.ibOpenChildCity = root.findViewById(R.id.ibOpenChildCity);
        holder.tvFinish = root.findViewById(R.id.tvFinish);
        return holder;
    }

    /**
     * Can be set at any time: row clicks read the field when they happen, and while it is null
     * those clicks do nothing.
     */
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onBindViewHolder(@NonNull CityHolder holder, final int position) {
        MKOLUpdateElement record = mOfflineCityList.get(position);
        String cityName = record.cityName;
        // The size label uses the record's serversize; formatDataSize widens it to long.
        int dataSize = record.serversize;
        holder.tvCityName.setText(cityName);
        //显示下载按钮
        //1.判断本地有没有下载（已下载、正在等待下载、正在下载、暂停下载、下载出错）取第一个判断
        final int cityID = record.cityID;
        // Status is re-read from mOffline rather than taken from the list element.
        MKOLUpdateElement updateinfo = mOffline.getUpdateInfo(cityID);
        holder.download_btn.setVisibility(View.VISIBLE);
        holder.tvFinish.setVisibility(View.GONE);
        holder.download_btn.setMaxProgress(100);
        holder.download_btn.setMinProgress(0);
        // Resetting the listener and clickability first means only the download branches end up
        // with a click action.
        holder.download_btn.setOnClickListener(null);
        holder.download_btn.setClickable(false);
        if (updateinfo != null) {//本地有下载记录
            // FINISHED or the raw status 10 swaps the button for the finished label, which the
            // code above hid by default.
            if (updateinfo.status == MKOLUpdateElement.FINISHED || updateinfo.status == 10) {
                holder.download_btn.setVisibility(View.GONE);
                holder.tvFinish.setVisibility(View.VISIBLE);
            } else if (updateinfo.status == MKOLUpdateElement.WAITING) {
                // Waiting, downloading and not-started rows all use state 1 here; waiting and
                // not-started pin the progress at 0.
                holder.download_btn.setState(1);
                holder.download_btn.setProgress(0);
                holder.download_btn.setCurrentText("等待中");
            } else if (updateinfo.status == MKOLUpdateElement.DOWNLOADING) {
                holder.download_btn.setVisibility(View.VISIBLE);
                holder.download_btn.setState(1);
                holder.download_btn.setProgress(updateinfo.ratio);
                holder.download_btn.setCurrentText(updateinfo.ratio + "%");
            } else {
                holder.download_btn.setState(1);
                holder.download_btn.setProgress(0);
                holder.download_btn.setCurrentText("下载");
                holder.download_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the city adapters this does not rebind; the row changes only when
                        // the owner refreshes the list.
                        mOffline.start(cityID);//开始下载
                    }
                });
            }
            //判断是否更新
            if (updateinfo.update && SharedPre.getInstance(mCtx).getBoolean("atuoUpdateMap", false) && NetUtils.isWifi(mCtx)) {
                mOffline.update(cityID);
            }
        } else {
            holder.download_btn.setState(1);
            holder.download_btn.setProgress(0);
            holder.download_btn.setCurrentText("下载");
            holder.download_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOffline.start(cityID);//开始下载
                }
            });
        }
        holder.tvPackageSize.setText(formatDataSize(dataSize));
        holder.ibOpenChildCity.setVisibility(View.GONE);
        // The position is captured at bind time and passed to delete unchanged.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null)
                    callBack.delete(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mOfflineCityList.size();
    }

    /**
     * 格式化数据大小
     */
    public String formatDataSize(long data_byte) {
        String formatData;
        // Truncated kilobytes below 1 MiB, e.g. 512000 becomes "500K"; otherwise megabytes to one
        // decimal, e.g. 3670016 becomes "3.5M".
        if (data_byte < 1024 * 1024) {
            formatData = String.format("%dK", (int) (data_byte / 1024));
        } else {
            double m = (double) data_byte / (1024 * 1024);
            formatData = String.format("%.1fM", m);
        }
        return formatData;
    }

    class CityHolder extends RecyclerView.ViewHolder {
        TextView tvCityName, tvPackageSize, tvFinish;
        DownloadProgressButton download_btn;
        ImageButton ibOpenChildCity;
        boolean isOpen = false;

        public CityHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Implemented by the owner to act on a tapped row; pos is the adapter position at the time
     * that row was bound.
     */
    public interface CallBack {
        void delete(int pos);
    }
}
