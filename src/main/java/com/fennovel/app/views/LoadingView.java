/*
 * Shows one of three states over a content background: an animated loading indicator, a
 * network-error message that retries when tapped, and a no-result message. Outside the layout
 * editor, each constructor inflates the layout into this view and has xUtils bind the @ViewInject
 * fields and the @OnClick handler. The show methods only switch the visibility of the three
 * children, and nothing in this class stops the animation once it has started.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class LoadingView extends RelativeLayout {

    @ViewInject(R.id.rl_content)
    RelativeLayout mRlContent;
    @ViewInject(R.id.views_loading_view_layout)
    private LinearLayout mLoadingLayout;
    @ViewInject(R.id.views_loading_network_error)
    private TextView mNetworkError;
    @ViewInject(R.id.views_loading_no_result)
    private TextView mNoResult;
    @ViewInject(R.id.iv_loading)
    ImageView ivLoading;

    private onNetworkRetryListener mNetworkRetryListener;

    private AnimationDrawable mAnimationDrawable;

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor nothing is inflated, so all the injected fields stay null there.
        if (!isInEditMode()) {
            initViews(context);
        }
    }


    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initViews(context);
        }
    }

    public LoadingView(Context context) {
        super(context);
        if (!isInEditMode()) {
            initViews(context);
        }
    }

    private void initViews(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation must come before inject, because inject looks up the ids among these inflated
        // children.
        mInflater.inflate(R.layout.views_loading_view, this);

        ViewUtils.inject(this);
        initWidgets();
        // The drawable of iv_loading must be an AnimationDrawable, or this cast throws; the
        // animation is started once, here.
        mAnimationDrawable = (AnimationDrawable) ivLoading.getDrawable();
        mAnimationDrawable.start();
    }

    /**
     * 初始化控件
     */
    private void initWidgets() {
        // These strings replace the layout text. The String and resource-id overloads of
        // showNetworkError, and showNoResultData(String), overwrite them later.
        mNetworkError.setText(LanguageUtil.getInstance().getString("common_network_error1"));

        mNoResult.setText(LanguageUtil.getInstance().getString("common_not_result"));
    }

    /**
     * 网络错误显示控件
     */
    public void showNetworkError() {
        // Keeps whatever error text is currently set.
        mNetworkError.setVisibility(VISIBLE);
        mLoadingLayout.setVisibility(GONE);
        mNoResult.setVisibility(GONE);
    }

    /**
     * 设置Layout的背景
     *
     * @param drawable
     */
    public void setBackGroundDrawable(Drawable drawable) {
        // Applies to the inner rl_content, not to this view itself.
        mRlContent.setBackgroundDrawable(drawable);
    }

    /**
     * 设置Layout的颜色
     *
     * @param bgColor
     */
    public void setBackGroundColor(int bgColor) {
        mRlContent.setBackgroundColor(bgColor);
    }

    /**
     * 网络错误显示控件
     *
     * @param errorString
     */
    public void showNetworkError(int errorString) {
        // errorString is a string resource id that is looked up through this view's resources.
        mNetworkError.setText(getResources().getString(errorString));
        showNetworkError();
    }

    /**
     * 网络错误显示控件
     *
     * @param errorString
     */
    public void showNetworkError(String errorString) {
        mNetworkError.setText(errorString);
        showNetworkError();
    }

    /**
     * 显示加载中控件
     */
    public void showLoadingView() {
        mNetworkError.setVisibility(GONE);
        mLoadingLayout.setVisibility(VISIBLE);
        mNoResult.setVisibility(GONE);
    }

    /**
     * 显示无数据控件
     */
    public void showNoResultData() {
        mNetworkError.setVisibility(GONE);
        mLoadingLayout.setVisibility(GONE);
        mNoResult.setVisibility(VISIBLE);
    }

    /**
     * 显示无数据控件
     */
    public void showNoResultData(String noResultString) {
        mNoResult.setText(noResultString);
        mNetworkError.setVisibility(GONE);
        mLoadingLayout.setVisibility(GONE);
        mNoResult.setVisibility(VISIBLE);
    }

    /**
     * 设置无数据文字的颜色
     */
    public void setNoResultDataColor(int color) {
        mNoResult.setTextColor(color);
    }

    @OnClick(R.id.views_loading_network_error)
    public void onNetworkRetry(View v) {
        // Switches to loading before the callback, so the listener's own reload can then move the
        // view to another state, such as showNoResultData or showNetworkError.
        showLoadingView();
        if (null != mNetworkRetryListener) {
            mNetworkRetryListener.onNetworkRetryEvent();
        }
    }

    /**
     * 用于实现网络重试回调的接口
     *
     * @param networkRetryListener
     */
    public void setNetworkRetryListener(onNetworkRetryListener networkRetryListener) {
        // May be null; a tap then only switches the view to loading.
        mNetworkRetryListener = networkRetryListener;
    }

    /**
     * 用于实现网络重试功能的回调
     */
    public interface onNetworkRetryListener {
        void onNetworkRetryEvent();
    }
}
