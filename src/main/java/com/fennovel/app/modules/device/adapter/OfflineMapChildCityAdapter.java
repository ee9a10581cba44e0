/*
 * Shows offline-map city search records in a RecyclerView, one row per record. A row with child
 * cities becomes an expand toggle that nests another instance of this adapter over those children.
 * A row without children shows a download button whose look depends on the local download state.
 * That state is looked up from the adapter's MKOfflineMap on every bind, so rebinding is how
 * status and progress reach the screen. The adapter listens to that MKOfflineMap and rebinds every
 * row on a download-update event, and tapping download starts the city and rebinds as well.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.fennovel.app.R;
import com.fennovel.app.views.DownloadProgressButton;

import java.util.ArrayList;

/**
 * 离线地图子城市
 */
public class OfflineMapChildCityAdapter extends RecyclerView.Adapter<OfflineMapChildCityAdapter.CityHolder> implements MKOfflineMapListener {

    private Context mCtx;

    private ArrayList<MKOLSearchRecord> mOfflineCityList;
    private LayoutInflater layoutInflater;
    private MKOfflineMap mOffline;

    /**
     * Creates and initialises its own MKOfflineMap with this adapter as the listener, so the state
     * callbacks for that instance arrive in this adapter's onGetOfflineMapState. Nested adapters
     * built on expand do the same for themselves.
     */
    public OfflineMapChildCityAdapter(Context context, ArrayList<MKOLSearchRecord> offlineCityList, MKOfflineMap offline) {
        mCtx = context;
        mOfflineCityList = offlineCityList;
        layoutInflater = LayoutInflater.from(context);
        mOffline = new MKOfflineMap();
        mOffline.init(this);
    }

    @NonNull
    @Override
    public CityHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @SuppressLint("InflateParams")
        View root = layoutInflater.inflate(R.layout.item_rv_offline_map_child_city, parent, false);
        CityHolder holder = new CityHolder(root);
        holder.tvCityName = root.findViewById(R.id.tvCityName);
        holder.tvPackageSize = root.findViewById(R.id.tvPackageSize);
        holder.download_btn = root.findViewById(R.id.download_btn);
        holder.ibOpenChildCity = root.findViewById(R.id.ibOpenChildCity);
        holder.rvChildCity = root.findViewById(R.id.rvChildCity);
        holder.isOpen = false;
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CityHolder holder, int position) {
        MKOLSearchRecord record = mOfflineCityList.get(position);
        ArrayList<MKOLSearchRecord> childCities = record.childCities;
        String cityName = record.cityName;
        long dataSize = record.dataSize;
        holder.tvCityName.setText(cityName);
        holder.tvPackageSize.setText(formatDataSize(dataSize));
        //判断是否有子城市
        if (childCities != null && childCities.size() > 0) {
            // A non-null, non-empty child list makes this a group row: the download button is
            // hidden and the expand toggle shown, while the package size still shows the record's
            // own dataSize.
            holder.download_btn.setVisibility(View.GONE);
            holder.ibOpenChildCity.setVisibility(View.VISIBLE);
            // The listener captures this holder and this record's child list. This branch never
            // changes rvChildCity's visibility on bind, so an expanded row stays expanded across
            // notifyDataSetChanged.
            holder.ibOpenChildCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first expand builds a nested adapter over the child list; later expands
                    // reuse it. Collapsing only hides the list and keeps the adapter attached.
                    if (!holder.isOpen) {
                        holder.rvChildCity.setVisibility(View.VISIBLE);
                        if (holder.rvChildCity.getAdapter() == null) {
                            OfflineMapChildCityAdapter offlineMapCityAdapter = new OfflineMapChildCityAdapter(mCtx, childCities, mOffline);
                            LinearLayoutManager myLinearLayoutManager = new LinearLayoutManager(mCtx, RecyclerView.VERTICAL, false);
                            holder.rvChildCity.setAdapter(offlineMapCityAdapter);
                            holder.rvChildCity.setLayoutManager(myLinearLayoutManager);
                        }
                        holder.isOpen = true;
                        holder.ibOpenChildCity.setImageResource(R.drawable.ic_home_up);
                    } else {
                        holder.rvChildCity.setVisibility(View.GONE);
                        holder.isOpen = false;
                        holder.ibOpenChildCity.setImageResource(R.drawable.icon_home_down);
                    }
                }
            });

        } else {
            holder.rvChildCity.setVisibility(View.GONE);
            holder.ibOpenChildCity.setVisibility(View.GONE);
            //显示下载按钮
            //1.判断本地有没有下载（已下载、正在等待下载、正在下载、暂停下载、下载出错）取第一个判断
            final int cityID = record.cityID;
            // The lookup runs on every bind, so the button always shows what mOffline reports now;
            // a null result goes to the plain download branch further down.
            MKOLUpdateElement updateinfo = mOffline.getUpdateInfo(cityID);
            holder.download_btn.setVisibility(View.VISIBLE);
            // The range 0 to 100 matches ratio, which is shown as a percentage; for example ratio
            // 37 puts the bar at 37 and the text at "37%".
            holder.download_btn.setMaxProgress(100);
            holder.download_btn.setMinProgress(0);
            if (updateinfo != null) {//本地有下载记录
                // Both FINISHED and the raw status value 10 are shown as already downloaded.
                if (updateinfo.status == MKOLUpdateElement.FINISHED || updateinfo.status == 10) {
                    holder.download_btn.setState(0);
                    holder.download_btn.setCurrentText("已下载");
                } else if (updateinfo.status == MKOLUpdateElement.DOWNLOADING) {
                    holder.download_btn.setState(1);
                    holder.download_btn.setProgress(updateinfo.ratio);
                    holder.download_btn.setCurrentText(updateinfo.ratio + "%");
                } else if (updateinfo.status == MKOLUpdateElement.WAITING) {
                    holder.download_btn.setState(0);
                    holder.download_btn.setCurrentText("等待中");
                } else {
                    // Every status not matched above lands here and offers to start the download.
                    holder.download_btn.setState(0);
                    holder.download_btn.setCurrentText("下载");
                    holder.download_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // After start, notifyDataSetChanged rebinds every row, which calls
                            // getUpdateInfo again so the button can move on from "下载" once
                            // mOffline reports the new status.
                            mOffline.start(cityID);//开始下载
                            OfflineMapChildCityAdapter.this.notifyDataSetChanged();
                        }
                    });
                }
            } else {
                // No local record at all, so the row offers a first download with the same
                // start-and-rebind behaviour.
                holder.download_btn.setState(0);
                holder.download_btn.setCurrentText("下载");
                holder.download_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOffline.start(cityID);//开始下载
                        OfflineMapChildCityAdapter.this.notifyDataSetChanged();
                    }
                });
            }
            holder.tvPackageSize.setText(formatDataSize(dataSize));
            holder.ibOpenChildCity.setVisibility(View.GONE);
            holder.rvChildCity.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mOfflineCityList.size();
    }

    @Override
    public void onGetOfflineMapState(int type, int state) {
        switch (type) {
            case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: //更新下载（检查一下是否拥有离线地图更新）
                notifyDataSetChanged();
                break;
            case MKOfflineMap.TYPE_NEW_OFFLINE://新安装一个新的离线地图（说明本地可能有两个同样的地图）
                break;
            case MKOfflineMap.TYPE_VER_UPDATE://版本更新
                break;
            default:
                break;
        }
    }

    /**
     * 格式化数据大小
     */
    public String formatDataSize(long data_byte) {
        // Below 1 MiB the size is shown in whole kilobytes, truncated: 512000 / 1024 = 500 gives
        // "500K", and anything under 1024 bytes gives "0K". From 1 MiB up it is megabytes with one
        // decimal: 3670016 / 1048576 = 3.5 gives "3.5M". String.format uses the default locale, so
        // the decimal separator may be a comma.
        String formatData;
        if (data_byte < 1024 * 1024) {
            formatData = String.format("%dK", (int) (data_byte / 1024));
        } else {
            double m = (double) data_byte / (1024 * 1024);
            formatData = String.format("%.1fM", m);
        }
        return formatData;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type. RecyclerView pools holders by type, so a holder is
        // created for one position and only rebound to that position, which keeps isOpen and any
        // nested list tied to one row.
        return position;
    }

    /**
     * Holds the view references that onCreateViewHolder looks up. isOpen records whether
     * rvChildCity is currently expanded.
     */
    class CityHolder extends RecyclerView.ViewHolder {
        TextView tvCityName, tvPackageSize;
        DownloadProgressButton download_btn;
        ImageButton ibOpenChildCity;
        RecyclerView rvChildCity;
        boolean isOpen;

        public CityHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
