/*
 * Row view with an optional left icon, a left label and an optional right text, configured from
 * XML attributes. Only the two-argument constructor inflates the layout and reads the attributes.
 * After that, setRightText and setRightTextColor update the right text.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.views.widget.NoPaddingTextView;

/**
 * 左右对齐textview
 */
public class ItemGroupView extends RelativeLayout {


    private ImageView mIvLeft;

    private NoPaddingTextView mTvLeft;

    private TextView mTvRight;

    private Drawable mLeftImageView;
    private String mLeftText = "";
    private String mRightText;
    private boolean mIsRightTextVisiable;
    private int mRightHintTextColor;
    private boolean mIsLeftImageViewVisiable;

    public ItemGroupView(Context context) {
        // This constructor neither inflates the layout nor finds the child views, so the view
        // fields stay null.
        super(context);
    }

    public ItemGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            TypedArray a = this.getResources().obtainAttributes(attrs,
                    R.styleable.ItemGroupView);
            // Attributes are read by index within the ItemGroupView styleable: 2 icon, 3 left
            // text, 5 right text, 1 right-text visibility, 4 right-text color. These indices must
            // match the generated R.styleable.ItemGroupView entries.
            mLeftImageView = a.getDrawable(2);
            mLeftText = a.getString(3);
            mRightText = a.getString(5);
            mIsRightTextVisiable = a.getBoolean(1, false);
            mRightHintTextColor = a.getColor(4, context.getResources().getColor(R.color.common_tailing_item_txt));
            a.recycle();
            View view = (View) LayoutInflater.from(context).inflate(R.layout.itemgroupview, this, true);
            mIvLeft = (ImageView) view.findViewById(R.id.iv_left);
            mTvLeft = (NoPaddingTextView) view.findViewById(R.id.tv_left_des);
            mTvRight = (TextView) view.findViewById(R.id.tv_right_des);
            // The right text and its color are applied only when visibility is enabled; otherwise
            // the view keeps the layout's defaults.
            if (mIsRightTextVisiable) {
                mTvRight.setVisibility(View.VISIBLE);
                if (mRightText != null) {
                    mTvRight.setText(mRightText);
                }
                mTvRight.setTextColor(mRightHintTextColor);
            }

            if (mLeftImageView != null) {
                mIvLeft.setVisibility(View.VISIBLE);
                mIvLeft.setImageDrawable(mLeftImageView);
            }

            if (mLeftText != null) {
                mTvLeft.getTextView().setText(mLeftText);
            }

        }
    }

    public void setRightText(String rightText) {
        // Null or empty input is ignored, so this cannot clear text that is already shown.
        if (TextUtils.isEmpty(rightText)) {
            return;
        }
        mTvRight.setText(rightText);
    }

    public void setRightTextColor(Integer color) {
        if (color == null) {
            return;
        }
        mTvRight.setTextColor(color);
    }

}
