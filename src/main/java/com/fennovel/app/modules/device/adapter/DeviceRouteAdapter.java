/*
 * Fills each trip-segment row with start and end times, start and end addresses, distance and
 * score. A stored address is shown directly; an empty one is cleared and then looked up
 * asynchronously from the segment's converted coordinates. Each address TextView is tagged with
 * its segment so that a lookup finishing after the row is reused is dropped. The isOBD flag set at
 * construction decides whether the score view is made visible and whether the distance line shows
 * mileage or the metre distance in km.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.entitys.Segment;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.map.Map;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.listener.OnGetAddressCallback;

public class DeviceRouteAdapter extends BaseViewHolderAdapter<Segment,DeviceRouteAdapter.ViewHoder> {

    /**
     * Fixed for the adapter's lifetime; it is read both when holders are created and on every
     * bind.
     */
    private boolean isOBD;

    public DeviceRouteAdapter(Context context, boolean isOBD,ImageHelper mImageHelper) {
        super(context, mImageHelper);
        this.isOBD=isOBD;
    }

    @Override
    public View createItemView(LayoutInflater mInflater, int position) {
        return mInflater.inflate(R.layout.device_route_item_new, null);
    }

    @Override
    public ViewHoder createAndBindViewHolder(View view, int beginPosition) {
        ViewHoder hoder=new ViewHoder();
        hoder.start_text_time= (TextView) view.findViewById(R.id.start_text_time);
        hoder.start_address= (TextView) view.findViewById(R.id.start_address);
        hoder.end_text_time= (TextView) view.findViewById(R.id.end_text_time);
        hoder.end_address= (TextView) view.findViewById(R.id.end_address);
        hoder.distance_text= (TextView) view.findViewById(R.id.distance_text);
        hoder.pingfen_text= (TextView) view.findViewById(R.id.route_pingfen);
        // The score view is only ever made visible here, never hidden, so in non-OBD mode it keeps
        // whatever visibility the layout gives it; its text is still set on every bind.
        if(isOBD){ //OBD 情况下 显示评分
            hoder.pingfen_text.setVisibility(View.VISIBLE);
        }
        return hoder;
    }

    @Override
    public void bindDataToView(final ViewHoder holder, Segment segment, int position) {
        //开始时间
        holder.start_text_time.setText(String.format(LanguageUtil.getInstance().getString("item_start_time_text"),segment.startTime));
        //结束时间
        holder.end_text_time.setText(String.format(LanguageUtil.getInstance().getString("item_end_time_text"),segment.endTime));
        //起点地址
        holder.start_address.setTag(segment);
        // Only an exactly empty string triggers the lookup; a null startAddr takes this branch and
        // is passed straight to setText.
        if(!"".equals(segment.startAddr)){
            holder.start_address.setText(segment.startAddr);
        }else{
            // Cleared first so a reused row doesn't keep showing the previous segment's address
            // while the lookup is pending or when no lookup is made.
            holder.start_address.setText("");
            // parseDouble throws if startLat or startLng is null or not a number, which stops the
            // whole bind for this row.
            final MyLatLng latLng = new MyLatLng(Double.parseDouble(segment.startLat), Double.parseDouble(segment.startLng));
            // The converted point, not the raw one, is what gets sent to the address lookup.
            MyLatLng newLatLng = latLng.gpsConversion(latLng);
            //获取网络状态 是否可用
            if(Functions.getNetworkState(mCtx)!=0)
                Map.getAddress(mCtx,newLatLng, new OnGetAddressCallback() {
                    @Override
                    public void onGetAddress(String address) {
                        // This callback can arrive after the row has been reused for another
                        // segment, so it only writes if the row still shows this segment.
                        if(holder.start_address.getTag()==segment)
                            holder.start_address.setText(address);
                    }
                });
        }
        //终点地址
        holder.end_address.setTag(segment);
        if(!"".equals(segment.endAddr)){
            holder.end_address.setText(segment.endAddr);
        }else{
            holder.end_address.setText("");
            // Same path as the start address: clear, parse the end coordinates, convert, then look
            // up only when the network state is non-zero.
            final MyLatLng latLng2 = new MyLatLng(Double.parseDouble(segment.endLat), Double.parseDouble(segment.endLng));
            MyLatLng newLatLng = latLng2.gpsConversion(latLng2);
            // With network state 0 no lookup is made and the end address stays blank for this
            // bind.
            if(Functions.getNetworkState(mCtx)!=0)
            Map.getAddress(mCtx,newLatLng, new OnGetAddressCallback() {
                @Override
                public void onGetAddress(String address) {
                    if(holder.end_address.getTag()==segment)
                        holder.end_address.setText(address);
                }
            });
        }
        //距离公里
        Float kmDistance= (float) (segment.distance/1000.0);
        // distance is in metres, so 12345 becomes 12.345f before the localized pattern formats it;
        // this is computed even in OBD mode, where it goes unused.
        String distanceText = String.format(LanguageUtil.getInstance().getString("item_distance_all"),kmDistance);
        // OBD rows show the segment's mileage field as-is with a "km" suffix instead of the
        // converted distance.
        if(isOBD){
            //如果是OBD 显示里程 单位km
            holder.distance_text.setText(segment.mileage+"km");
        }else{
            holder.distance_text.setText(distanceText);
        }
        //评分描述
        String pingfenText = segment.score+LanguageUtil.getInstance().getString("device_route_score");
        // Score plus its localized label is always written, even when the view stays hidden.
        holder.pingfen_text.setText(pingfenText);
    }




    /**
     * Caches the six TextViews found once per inflated row so binding doesn't repeat findViewById.
     */
    class ViewHoder{
        TextView start_text_time;
        TextView start_address;
        TextView end_text_time;
        TextView end_address;
        TextView distance_text;
        TextView pingfen_text;

    }

}
