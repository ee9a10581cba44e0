/*
 * A four-tab bar of CheckBoxes that acts like a radio group. A tap checks one box, unchecks the
 * other three, underlines the checked one and moves the attached ViewPager to the matching page.
 * Tabs map to pages by a fixed index: all 0, online 1, offline 2, activation 3. The layout is
 * inflated into this LinearLayout, xUtils fills the box fields, and then the labels are loaded
 * from LanguageUtil. setViewPager must be called before any tap or toFirstTab, since both use the
 * pager with no null check; selectTab changes only the look and leaves the pager alone.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class CustomTabLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Filled by ViewUtils.inject in initViews and null until then.
     */
    @ViewInject(R.id.cb_tb_all)
    private CheckBox mAll;
    @ViewInject(R.id.cb_tb_online)
    private CheckBox mOnline;
    @ViewInject(R.id.cb_tb_offline)
    private CheckBox mOffline;
    @ViewInject(R.id.cb_tb_activation)
    private CheckBox mActivation;

    /**
     * Set only through setViewPager and never checked for null before use.
     */
    private ViewPager mViewPager;


    private Context mContext;

    public CustomTabLayout(Context context) {
        super(context);
        this.mContext = context;
        initViews(context);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initViews(context);
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated views directly to this layout.
        mInflater.inflate(R.layout.common_custom_tablayout, this);
        // Injection must come before the setText calls below, which dereference the injected
        // fields.
        ViewUtils.inject(CustomTabLayout.this);

        mAll.setText(LanguageUtil.getInstance().getString("main_list_title_all"));
        mOnline.setText(LanguageUtil.getInstance().getString("main_list_title_on"));
        mOffline.setText(LanguageUtil.getInstance().getString("main_list_title_off"));
        mActivation.setText(LanguageUtil.getInstance().getString("main_list_title_active"));
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    /**
     * Indexes follow the same tab order as onClick; any value outside 0–3 is ignored.
     */
    public void setTabText(int index, String text) {
        switch (index) {
            case 0:
                mAll.setText(text);
                break;
            case 1:
                mOnline.setText(text);
                break;
            case 2:
                mOffline.setText(text);
                break;
            case 3:
                mActivation.setText(text);
                break;
        }
    }


    /************************************ 按钮绑定 ************************************/
    @Override
    @OnClick({R.id.cb_tb_all, R.id.cb_tb_online, R.id.cb_tb_offline, R.id.cb_tb_activation})
    public void onClick(View v) {
        // A CheckBox toggles itself before its click listener runs, so the tapped box is set
        // checked explicitly. Otherwise a second tap on the selected tab would leave no tab
        // checked.
        switch (v.getId()) {
            case R.id.cb_tb_all:
                mAll.setChecked(true);
                mOnline.setChecked(false);
                mOffline.setChecked(false);
                mActivation.setChecked(false);
                if (mViewPager.getCurrentItem() != 0) {
                    mViewPager.setCurrentItem(0);
                }
                // The underline moves together with the check state, so only the checked box shows
                // it.
                setdrawableBottom(mAll, true);
                setdrawableBottom(mOnline, false);
                setdrawableBottom(mOffline, false);
                setdrawableBottom(mActivation, false);
                break;
            case R.id.cb_tb_online:
                mOnline.setChecked(true);
                mAll.setChecked(false);
                mOffline.setChecked(false);
                mActivation.setChecked(false);
                if (mViewPager.getCurrentItem() != 1) {
                    mViewPager.setCurrentItem(1);
                }
                setdrawableBottom(mAll, false);
                setdrawableBottom(mOnline, true);
                setdrawableBottom(mOffline, false);
                setdrawableBottom(mActivation, false);
                break;
            case R.id.cb_tb_offline:
                mOffline.setChecked(true);
                mAll.setChecked(false);
                mOnline.setChecked(false);
                mActivation.setChecked(false);
                if (mViewPager.getCurrentItem() != 2) {
                    mViewPager.setCurrentItem(2);
                }
                setdrawableBottom(mAll, false);
                setdrawableBottom(mOnline, false);
                setdrawableBottom(mOffline, true);
                setdrawableBottom(mActivation, false);
                break;
            case R.id.cb_tb_activation:
                mActivation.setChecked(true);
                mAll.setChecked(false);
                mOnline.setChecked(false);
                mOffline.setChecked(false);
                if (mViewPager.getCurrentItem() != 3) {
                    mViewPager.setCurrentItem(3);
                }
                setdrawableBottom(mAll, false);
                setdrawableBottom(mOnline, false);
                setdrawableBottom(mOffline, false);
                setdrawableBottom(mActivation, true);
                break;
        }
    }

    /**
     * Gives the same visual update as onClick but never calls setCurrentItem, so calling it in
     * response to a page change does not set the page again; an index outside 0–3 changes nothing.
     */
    public void selectTab(int index) {
        switch (index) {
            case 0:
                mAll.setChecked(true);
                mOnline.setChecked(false);
                mOffline.setChecked(false);
                mActivation.setChecked(false);
                setdrawableBottom(mAll, true);
                setdrawableBottom(mOnline, false);
                setdrawableBottom(mOffline, false);
                setdrawableBottom(mActivation, false);
                break;
            case 1:
                mOnline.setChecked(true);
                mAll.setChecked(false);
                mOffline.setChecked(false);
                mActivation.setChecked(false);
                setdrawableBottom(mAll, false);
                setdrawableBottom(mOnline, true);
                setdrawableBottom(mOffline, false);
                setdrawableBottom(mActivation, false);
                break;
            case 2:
                mOffline.setChecked(true);
                mAll.setChecked(false);
                mOnline.setChecked(false);
                mActivation.setChecked(false);
                setdrawableBottom(mAll, false);
                setdrawableBottom(mOnline, false);
                setdrawableBottom(mOffline, true);
                setdrawableBottom(mActivation, false);
                break;
            case 3:
                mActivation.setChecked(true);
                mAll.setChecked(false);
                mOnline.setChecked(false);
                mOffline.setChecked(false);
                setdrawableBottom(mAll, false);
                setdrawableBottom(mOnline, false);
                setdrawableBottom(mOffline, false);
                setdrawableBottom(mActivation, true);
                break;
        }
    }

    /**
     * Moves only the pager; check marks and the underline stay as they are until selectTab or a
     * tap updates them.
     */
    public void toFirstTab() {
        if (mViewPager.getCurrentItem() != 0) {
            mViewPager.setCurrentItem(0);
        }
    }


    /**
     * checkbox添加下划线
     *
     * @param checkBox 控件
     * @param isAdd    是否添加 true添加 false取消
     */
    private void setdrawableBottom(CheckBox checkBox, boolean isAdd) {
        // 添加图片
        Drawable drawable = getResources().getDrawable(R.drawable.common_seekbar_bg_blue2);
        // 设置图片大小
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        // setCompoundDrawables draws a drawable only if its bounds are already set, which is why
        // setBounds above uses the drawable's minimum size; a fresh drawable is loaded on every
        // call.
        if (isAdd) {
            checkBox.setCompoundDrawables(null, null, null, drawable);
        } else {

            // Passing null for all four sides clears the underline and also any left, top or right
            // drawable.
            checkBox.setCompoundDrawables(null, null, null, null);

        }
    }
}
