/*
 * Custom layout that switches between three mutually exclusive states: a loading animation, a
 * network error message and an empty-result message. Construction inflates the layout, binds the
 * fields through xUtils injection, sets localized texts and starts the animation. Each show method
 * makes one of the three views visible and hides the other two. Tapping the error text returns to
 * loading and then notifies the retry listener, which is expected to restart its request and later
 * call one of the show methods again.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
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

/**
 * @title 首页Loading布局
 */
public class HomeLoadingView extends RelativeLayout
{

    @ViewInject(R.id.views_loading_view_layout)
    private LinearLayout mLoadingLayout;

    @ViewInject(R.id.views_loading_network_error)
    private TextView mNetworkError;

    @ViewInject(R.id.views_loading_no_result)
    private TextView mNoResult;

    @ViewInject(R.id.iv_loading)
    ImageView ivLoading;
    private AnimationDrawable mAnimationDrawable;

    public HomeLoadingView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Inflation is skipped in the layout editor preview, so the injected fields stay null
        // there.
        if (!isInEditMode())
            initViews(context);
    }

    public HomeLoadingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        if (!isInEditMode())
            initViews(context);
    }

    public HomeLoadingView(Context context)
    {
        super(context);
        if (!isInEditMode())
            initViews(context);
    }

    private void initViews(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with this as root attaches the views as children, which must happen before
        // injection so the annotated ids can be found.
        inflater.inflate(R.layout.views_home_loading_view, this);

        ViewUtils.inject(this);

        initWidgets();
        // The cast requires the drawable of iv_loading to be an AnimationDrawable; it is started
        // once here and this class never stops it.
        mAnimationDrawable = (AnimationDrawable) ivLoading.getDrawable();
        mAnimationDrawable.start();
    }

    private void initWidgets()
    {

        mNetworkError.setText(LanguageUtil.getInstance().getString("common_network_error1"));
        mNoResult.setText(LanguageUtil.getInstance().getString("common_not_result"));

    }

    public void showNetworkError()
    {
        mNetworkError.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.GONE);
        mNoResult.setVisibility(View.GONE);
    }

    /**
     * Takes a string resource id rather than raw text.
     */
    public void showNetworkError(int id)
    {
        mNetworkError.setText(getResources().getString(id));
        showNetworkError();
    }

    public void showNetworkError(String text)
    {
        mNetworkError.setText(text);
        showNetworkError();
    }


    public void showLoadingView()
    {
        mNetworkError.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mNoResult.setVisibility(View.GONE);
    }

    public void showNoResultData()
    {
        mNetworkError.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.GONE);
        mNoResult.setVisibility(View.VISIBLE);
    }

    public void showNoResultData(String msg)
    {
        mNoResult.setText(msg);
        mNetworkError.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.GONE);
        mNoResult.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.views_loading_network_error)
    public void onNetworkRetry(View v)
    {
        // Switching to loading before the callback means a listener that fails right away can
        // immediately show the error state again.
        showLoadingView();
        if (mNetworkRetryListener != null)
            mNetworkRetryListener.onNetworkRetryEvent();
    }

    private onNetworkRetryListener mNetworkRetryListener;

    public void setNetworkRetryListener(onNetworkRetryListener listener)
    {
        this.mNetworkRetryListener = listener;
    }

    public interface onNetworkRetryListener
    {
        public void onNetworkRetryEvent();
    }
}
