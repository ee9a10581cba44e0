package com.fennovel.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.R;

/**
 * Title bar of the screens, placed in their layouts as R.id.nav_bar. Left: the arrow
 * (views_nav_menu_btn), the back text (views_nav_back_btn) and a free text (getLeftView); centre:
 * the title; right: a text button and an image (both hidden until shown), or the views given to
 * addRightBar. Beside the image stands the word for what it does (see RightImage).
 * The arrow and the left text act through the back text, so they run whatever listener that view
 * holds (the one of setOnBackClickListener, or one a screen sets on views_nav_back_btn itself),
 * even while the back text is hidden. A listener set on the arrow itself replaces that.
 */
public class NavigationView extends RelativeLayout {

    private View mLeftBar;
    private ImageButton mMenuBtn;
    private TextView mBackBtn;
    private TextView mLeftView;
    private TextView mTitle;
    private LinearLayout mRightBar;
    private TextView mRightBtn;
    private ImageView mRightIv;
    /**
     * While this is null, clicks on the back text do nothing.
     */
    private OnClickListener mBackListener;

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated straight into this view.
        LayoutInflater.from(context).inflate(R.layout.views_navigation_view, this, true);
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
        // A background set in XML is kept. Black applies only when there is none.
        if (getBackground() == null) {
            setBackgroundResource(R.color.common_main_black);
        }
        mLeftBar = findViewById(R.id.views_nav_left_bar);
        mMenuBtn = (ImageButton) findViewById(R.id.views_nav_menu_btn);
        mBackBtn = (TextView) findViewById(R.id.views_nav_back_btn);
        mLeftView = (TextView) findViewById(R.id.views_nav_left_tv);
        mTitle = (TextView) findViewById(R.id.views_nav_title);
        mRightBar = (LinearLayout) findViewById(R.id.views_nav_right_bar);
        mRightBtn = (TextView) findViewById(R.id.views_nav_right_btn);
        mRightIv = (ImageView) findViewById(R.id.views_nav_right_iv);
        // mBackListener is read at click time, so setOnBackClickListener may be called at any
        // point.
        mBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBackListener != null) {
                    mBackListener.onClick(v);
                }
            }
        });
        OnClickListener toBack = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick runs whatever listener views_nav_back_btn holds at that moment.
                // Visibility is not checked, so this works while the back text is hidden.
                mBackBtn.performClick();
            }
        };
        // setOnMenuClickListener replaces this, after which the arrow no longer goes back.
        mMenuBtn.setOnClickListener(toBack);
        mLeftView.setOnClickListener(toBack);
    }

    public void setNavTitle(String title) {
        mTitle.setText(title);
    }

    public void setNavTitle(int resId) {
        mTitle.setText(resId);
    }

    public TextView getNavTitleView() {
        return mTitle;
    }

    public void setOnBackClickListener(OnClickListener l) {
        mBackListener = l;
    }

    /**
     * This only sees a listener given to setOnBackClickListener. One set directly on
     * views_nav_back_btn leaves it true.
     */
    public boolean checkBackClickListenerIsNull() {
        return mBackListener == null;
    }

    /** Shows or hides the back text; the arrow stays. */
    public void setShowBackButton(boolean show) {
        mBackBtn.setVisibility(show ? VISIBLE : GONE);
    }

    /** Hides the whole left side: arrow, back text and left text. */
    public void setHiddenSysLeftButton() {
        mLeftBar.setVisibility(GONE);
    }

    public ImageButton getMenuBtn() {
        return mMenuBtn;
    }

    public void setOnMenuClickListener(OnClickListener l) {
        mMenuBtn.setOnClickListener(l);
    }

    public TextView getLeftView() {
        return mLeftView;
    }

    public TextView getRightButton() {
        return mRightBtn;
    }

    public void setShowRightButton(boolean show) {
        mRightBtn.setVisibility(show ? VISIBLE : GONE);
    }

    public ImageView getRightIv() {
        return mRightIv;
    }

    public void setShowRightImage(boolean show) {
        mRightIv.setVisibility(show ? VISIBLE : GONE);
    }

    public void clearRightBar() {
        mRightBar.removeAllViews();
    }

    public void addRightBar(View v) {
        mRightBar.addView(v);
    }

    public void setNavBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setNavBackgroundColorRes(int colorRes) {
        setBackgroundColor(getResources().getColor(colorRes));
    }

    public void setNavBackgroundImageRes(int resId) {
        setBackgroundResource(resId);
    }

    /**
     * The right image. Whichever way a screen sets its drawable (image or background), the word
     * that views_nav_right_words gives that drawable in views_nav_right_icons stands beside it,
     * shown and hidden with it.
     */
    public static class RightImage extends ImageView {

        public RightImage(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setImageResource(int resId) {
            super.setImageResource(resId);
            showWord();
        }

        @Override
        public void setImageDrawable(Drawable drawable) {
            super.setImageDrawable(drawable);
            showWord();
        }

        @Override
        public void setBackgroundDrawable(Drawable background) {
            super.setBackgroundDrawable(background);
            showWord();
        }

        @Override
        public void setVisibility(int visibility) {
            super.setVisibility(visibility);
            showWord();
        }

        private void showWord() {
            // The ImageView constructor may set a src drawable before this view has a parent. In
            // that case nothing happens until the next setter call.
            View parent = (View) getParent();
            if (parent == null) {
                return;
            }
            // The word view must be a sibling of this image in the same parent.
            TextView word = (TextView) parent.findViewById(R.id.views_nav_right_word);
            TypedArray icons = getResources().obtainTypedArray(R.array.views_nav_right_icons);
            String[] words = getResources().getStringArray(R.array.views_nav_right_words);
            // The word is cleared first, so a drawable not in the list shows no word. If several
            // entries match, the last one wins.
            word.setText("");
            for (int i = 0; i < words.length; i++) {
                // Drawables loaded from the same resource share a ConstantState, so identity
                // identifies the resource. Every index of words needs a drawable at the same index
                // of icons.
                Drawable.ConstantState icon = icons.getDrawable(i).getConstantState();
                if (isOf(getDrawable(), icon) || isOf(getBackground(), icon)) {
                    word.setText(words[i]);
                }
            }
            // A TypedArray must be recycled after use.
            icons.recycle();
            word.setVisibility(getVisibility());
        }

        private static boolean isOf(Drawable drawable, Drawable.ConstantState icon) {
            // A null drawable never matches.
            return drawable != null && drawable.getConstantState() == icon;
        }
    }
}
