/*
 * Shows one page of a paged command menu in a GridView. Each instance covers the slice of the
 * CmdBean list that starts at curIndex * pageSize and holds at most pageSize entries. getView,
 * getCount, getItem and getItemId all apply that offset. Each cell is sized from the grid's
 * current height and shows the command's name, icon and selected state.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.CmdBean;

import java.util.List;

public class HomeMenuViewPagerForYunCheGridAdapter extends BaseAdapter {

    public static final String ICON = "icon";
    public static final String NAME = "text";
    private List<CmdBean> mDatas;
    Context mContext;

    private LayoutInflater mInflater;
    private int pageSize;
    private int curIndex;
    private GridView mGridView;

    public HomeMenuViewPagerForYunCheGridAdapter(List<CmdBean> datas, Context context , GridView gridView ,
                                          int curIndex, int pageSize) {
        super();
        mDatas = datas;
        mContext = context;
        mGridView = gridView;
        this.curIndex = curIndex;
        this.pageSize = pageSize;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.home_frag_foot_grid_item, null);
            holder.mMenuLl = (LinearLayout) convertView.findViewById(R.id.llRoot);
            holder.mMenuIcon = (ImageView) convertView.findViewById(R.id.main_home_foot_item_img);
            holder.mMenuName = (TextView) convertView.findViewById(R.id.main_home_foot_item_text);
            // Cell height is the grid's height less 5, recomputed on each bind so a single row
            // fills the page; dividing by 1 leaves the value as it is.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    mGridView.getHeight() / 1 - 5);
            convertView.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    mGridView.getHeight() / 1 - 5);

            convertView.setLayoutParams(params);
        }
        // Turns the page-local position into an index in the whole list; e.g. pageSize 8, curIndex
        // 2, position 3 gives 19.
        position = position + curIndex * pageSize;
        holder.mMenuName.setText(mDatas.get(position).name);
        holder.mMenuIcon.setImageResource(mDatas.get(position).icon);
        // Setting the selected state in both branches keeps a recycled cell from carrying over the
        // previous command's state.
        if (mDatas.get(position).isSelect) {
            holder.mMenuIcon.setSelected(true);
        } else {
            holder.mMenuIcon.setSelected(false);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // Full pages report pageSize and the last one the remainder; e.g. 19 items with pageSize 8
        // give 8, 8 and 3 for pages 0, 1 and 2.
        return mDatas.size() > (curIndex + 1) * pageSize ? pageSize : (mDatas.size() - curIndex * pageSize);
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position + curIndex * pageSize);
    }

    @Override
    public long getItemId(int position) {
        return (position + curIndex * pageSize);
    }

    class ViewHolder {
        LinearLayout mMenuLl;
        ImageView mMenuIcon;
        TextView mMenuName;
    }

    /**
     * Empties the list passed to the constructor in place.
     */
    public void clear(){
        mDatas.clear();
    }
}
