/*
 * Shows the top level of an offline-map city list in a RecyclerView. Records with child cities
 * become expandable rows whose children are shown by a nested OfflineMapChildCityAdapter. Records
 * without children get a download button and a size label. On each bind the button's text,
 * progress and click handler are rebuilt from the update info that this adapter's MKOfflineMap
 * returns for the city. The adapter listens to that MKOfflineMap: a download-update event rebinds
 * every row, and the raw state type 2 shows a toast.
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
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.views.DownloadProgressButton;

import java.util.ArrayList;

/**
 * 离线地图城市
 */
public class OfflineMapCityAdapter extends RecyclerView.Adapter<OfflineMapCityAdapter.CityHolder> implements MKOfflineMapListener {

    private Context mCtx;

    private ArrayList<MKOLSearchRecord> mOfflineCityList;
    private LayoutInflater layoutInflater;
    private MKOfflineMap mOffline;

    /**
     * Creates and initialises its own MKOfflineMap with this adapter as listener, so
     * download-update events for that instance cause this adapter to rebind.
     */
    public OfflineMapCityAdapter(Context context, ArrayList<MKOLSearchRecord> offlineCityList, MKOfflineMap offline) {
        mCtx = context;
        mOfflineCityList = offlineCityList;
        layoutInflater = LayoutInflater.from(context);
        mOffline = new MKOfflineMap();
        mOffline.init(this);
    }

    @NonNull
    @Override
    public CityHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching. isOpen starts false here and survives
        // rebinds, because getItemViewType gives each position its own holder.
        @SuppressLint("InflateParams")
        View root = layoutInflater.inflate(R.layout.item_rv_offline_map_city, parent, false);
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
        //判断是否有子城市
        if (childCities != null && childCities.size() > 0) {
            // Group rows hide the size label. The leaf branch below makes it visible again, which
            // matters if a holder ever moves from a group record to a leaf.
            holder.tvPackageSize.setVisibility(View.GONE);
            holder.download_btn.setVisibility(View.GONE);
            holder.ibOpenChildCity.setVisibility(View.VISIBLE);
            holder.ibOpenChildCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A child adapter sharing this adapter's MKOfflineMap handle is built only when
                    // the row's child list changed; later expands of the same list reuse it.
                    if (!holder.isOpen) {
                        holder.rvChildCity.setVisibility(View.VISIBLE);
                        // The tag is compared by reference, so a different list object with equal
                        // contents still builds a fresh child adapter. A view's tag is null until
                        // set, so the first expand always builds one.
                        if (holder.rvChildCity.getTag() != childCities) {
                            OfflineMapChildCityAdapter offlineMapCityAdapter = new OfflineMapChildCityAdapter(mCtx, childCities, mOffline);
                            LinearLayoutManager myLinearLayoutManager = new LinearLayoutManager(mCtx, RecyclerView.VERTICAL, false);
                            holder.rvChildCity.setAdapter(offlineMapCityAdapter);
                            holder.rvChildCity.setLayoutManager(myLinearLayoutManager);
                            holder.rvChildCity.setTag(childCities);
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
            //显示下载按钮
            //1.判断本地有没有下载（已下载、正在等待下载、正在下载、暂停下载、下载出错）取第一个判断
            final MKOLUpdateElement updateinfo = mOffline.getUpdateInfo(record.cityID);
            holder.download_btn.setVisibility(View.VISIBLE);
            holder.download_btn.setMaxProgress(100);
            holder.download_btn.setMinProgress(0);
            // The listener is cleared and clickability turned off before the status branches. A
            // holder rebound after a status change therefore keeps no download listener from its
            // earlier binding. Only the two download branches attach one again, and
            // setOnClickListener makes the view clickable again.
            holder.download_btn.setOnClickListener(null);
            holder.download_btn.setClickable(false);
            if (updateinfo != null) {//本地有下载记录
                // FINISHED and the raw status value 10 both count as downloaded, so no click
                // listener is attached.
                if (updateinfo.status == MKOLUpdateElement.FINISHED || updateinfo.status == 10) {
                    holder.download_btn.setState(0);
                    holder.download_btn.setCurrentText("已下载");
                } else if (updateinfo.status == MKOLUpdateElement.WAITING) {
                    holder.download_btn.setState(0);
                    holder.download_btn.setCurrentText("等待中");
                } else if (updateinfo.status == MKOLUpdateElement.DOWNLOADING) {
                    holder.download_btn.setState(1);
                    holder.download_btn.setProgress(updateinfo.ratio);
                    holder.download_btn.setCurrentText(updateinfo.ratio + "%");
                } else {
                    holder.download_btn.setState(0);
                    holder.download_btn.setCurrentText("下载");
                    holder.download_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Starts this record's city and rebinds every row, so the next bind
                            // reads the new status from mOffline.
                            mOffline.start(record.cityID);//开始下载
                            OfflineMapCityAdapter.this.notifyDataSetChanged();
                        }
                    });
                }
            } else {
                holder.download_btn.setState(0);
                holder.download_btn.setCurrentText("下载");
                holder.download_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOffline.start(record.cityID);//开始下载
                        OfflineMapCityAdapter.this.notifyDataSetChanged();
                    }
                });
            }
            // Restored here because the group branch hides the size label.
            holder.tvPackageSize.setVisibility(View.VISIBLE);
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
            // Java rejects duplicate case labels, so the raw value 2 is distinct from the three
            // named types above. It is the only case that talks to the user.
            case 2://网络错误
                ToastUtil.showToast(mCtx, "百度地图网络出错~");
                break;
            default:
                break;
        }
    }

    /**
     * 格式化数据大小
     */
    public String formatDataSize(long data_byte) {
        String formatData;
        // Truncated kilobytes below 1 MiB, e.g. 512000 becomes "500K", and one-decimal megabytes
        // from 1 MiB up, e.g. 3670016 becomes "3.5M". The decimal separator follows the default
        // locale.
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
        // One view type per position, so holders, their isOpen flag and their child-list tag are
        // reused only for the same row.
        return position;
    }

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
