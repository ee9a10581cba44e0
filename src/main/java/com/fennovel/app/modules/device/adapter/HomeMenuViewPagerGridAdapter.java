/*
 * Shows one page of a paged menu in a GridView, where each entry is a map holding a label under
 * NAME and a drawable resource id under ICON. Each instance covers up to pageSize entries starting
 * at curIndex * pageSize of the shared list, and the last page holds the remainder. All four
 * adapter methods apply that offset. Cells take the grid's current height less a small margin.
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
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LanguageUtil;

import java.util.HashMap;
import java.util.List;

public class HomeMenuViewPagerGridAdapter extends BaseAdapter {

    /**
     * Keys for reading each entry map; the label must be a String and the icon an Integer, or the
     * casts in getView fail.
     */
    public static final String ICON = "icon";
    public static final String NAME = "text";
    private List<HashMap<String, Object>> mDatas;
    Context mContext;

    private LayoutInflater mInflater;
    private int pageSize;
    private int curIndex;
    private GridView mGridView;

    public HomeMenuViewPagerGridAdapter(List<HashMap<String, Object>> datas, Context context , GridView gridView ,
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
        // The margin is Functions.px2dip applied to 5, and it is subtracted from the grid height
        // for every cell, new or recycled.
        int top = Functions.px2dip(mContext, 5);

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.main_home_foot_grid_item,
                    null);
            holder.mMenuIcon = (ImageView) convertView
                    .findViewById(R.id.main_home_foot_item_img);
            holder.mMenuName = (TextView) convertView
                    .findViewById(R.id.main_home_foot_item_text);
            // The label set here is overwritten further down in the same call by the entry's NAME
            // value.
            holder.mMenuName.setText(LanguageUtil.getInstance().getString("home_foot_alarm"));
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    mGridView.getHeight() - top);

            convertView.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    mGridView.getHeight() - top);

            convertView.setLayoutParams(params);
        }
        // The page-local position becomes a list index; e.g. pageSize 4, curIndex 1, position 2
        // reads entry 6.
        position = position + curIndex * pageSize;
        holder.mMenuName.setText((String) mDatas.get(position).get(NAME));
        holder.mMenuIcon.setImageResource((Integer) mDatas.get(position).get(ICON));

        return convertView;
    }

    @Override
    public int getCount() {
        // E.g. 10 entries with pageSize 4 give counts 4, 4 and 2 for pages 0, 1 and 2.
        return mDatas.size() > (curIndex + 1) * pageSize ? pageSize : (mDatas
                .size() - curIndex * pageSize);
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
        ImageView mMenuIcon;
        TextView mMenuName;
    }

    /**
     * Clears the list given to the constructor in place.
     */
    public void clear(){
        mDatas.clear();
    }
}
