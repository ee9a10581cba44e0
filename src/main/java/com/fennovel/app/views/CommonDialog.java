/*
 * Builds an AlertDialog from the frame_common_dialog_layout view, which has a title and two text
 * buttons, then reports the tapped button to any registered listeners and dismisses itself.
 * createDialog fills the dialog and view fields, so it must run before showDialog, closeDialog or
 * any text or color setter, since each of them dereferences those fields. Most setters return this
 * so calls chain, e.g. createDialog().setTextTitle(...).showDialog(). The stored tag is handed
 * back to OnDialogButtonClickListener2 callbacks, so one such listener can tell dialogs apart.
 */
package com.fennovel.app.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;

public class CommonDialog implements View.OnClickListener {
    private final Context context;
    private AlertDialog mAlertDialog;
    private TextView mTvTitle;
    private TextView mTvCancel;
    private TextView mTvOk;
    private OnDialogButtonClickListener mOnDialogButtonClickListener;
    /**
     * Set through the setOnDialogButtonClickListener overload taking OnDialogButtonClickListener2,
     * and can be set alongside the no-argument listener.
     */
    private OnDialogButtonClickListener2 listener;
    /**
     * Passed to OnDialogButtonClickListener2 callbacks; null unless given to the constructor or to
     * setTag.
     */
    private Object tag;

    public CommonDialog(Context context) {
        this.context = context;
    }


    public CommonDialog(Context context, Object tag) {
        this.context = context;
        this.tag = tag;
    }

    public CommonDialog setOnDialogButtonClickListener(OnDialogButtonClickListener mOnDialogButtonClickListener) {
        this.mOnDialogButtonClickListener = mOnDialogButtonClickListener;
        return this;
    }

    /**
     * Each call inflates a fresh layout and replaces the dialog and view references, so texts and
     * colors set before a second call are lost.
     */
    public CommonDialog createDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        View inflate = LayoutInflater.from(context).inflate(R.layout.frame_common_dialog_layout, null);
        mTvCancel = inflate.findViewById(R.id.tv_cancel);
        mTvOk = inflate.findViewById(R.id.tv_ok);
        mTvOk.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mTvTitle = inflate.findViewById(R.id.tv_title);
        mBuilder.setView(inflate);
        mAlertDialog = mBuilder.create();
        // Only outside taps are blocked; other cancels such as the back key can still close the
        // dialog, and no listener hears of them.
        mAlertDialog.setCanceledOnTouchOutside(false);
        return this;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The plain listener runs before the tag listener; if both are set, both fire for the same
        // tap and dismiss is called once for each. Taps on any view other than the two buttons do
        // nothing.
        if (mOnDialogButtonClickListener != null) {
            if (viewId == R.id.tv_ok) {
                mOnDialogButtonClickListener.onPositiveButtonClick();
                mAlertDialog.dismiss();
            } else if (viewId == R.id.tv_cancel) {
                mOnDialogButtonClickListener.onNegativeButtonClick();
                mAlertDialog.dismiss();
            }
        }
        if (listener != null) {
            if (viewId == R.id.tv_ok) {
                listener.onPositiveButtonClick(tag);
                mAlertDialog.dismiss();
            } else if (viewId == R.id.tv_cancel) {
                listener.onNegativeButtonClick(tag);
                mAlertDialog.dismiss();
            }
        }

    }


    /**
     * Throws NullPointerException if createDialog has not run yet, because mAlertDialog is still
     * null.
     */
    public CommonDialog showDialog() {
        mAlertDialog.show();
        return this;
    }

    public void closeDialog() {
        mAlertDialog.dismiss();
    }

    /**
     * 设置确认文字内容
     */
    public CommonDialog setTextOk(String okwords) {
        mTvOk.setText(okwords);
        return this;
    }

    /**
     * 设置取消文字内容
     */
    public CommonDialog setTextCancel(String cancelwords) {
        mTvCancel.setText(cancelwords);
        return this;
    }


    /**
     * 设置标题文字颜色
     */
    public void setTextTitleColor(int color) {
        mTvTitle.setTextColor(color);
    }

    /**
     * 设置确认文字颜色
     */
    public void setTextOkColor(int color) {
        mTvOk.setTextColor(color);
    }

    /**
     * 设置取消文字颜色
     */
    public void setTextCancelColor(int color) {
        mTvCancel.setTextColor(color);
    }

    /**
     * 设置标题内容
     */
    public CommonDialog setTextTitle(String title) {
        mTvTitle.setText(title);
        return this;
    }


    /**
     * 统一设置两个按钮的监听
     */
    public CommonDialog setOnDialogButtonClickListener(OnDialogButtonClickListener2 listener) {
        this.listener = listener;
        return this;
    }


    /**
     * 设置tag
     */
    public CommonDialog setTag(Object object) {
        // The value held at tap time is the one the listener receives, so this may be changed
        // while the dialog is showing.
        tag = object;
        return this;
    }

    /**
     * 获取tag
     */
    public Object getTag() {
        return tag;
    }


    public interface OnDialogButtonClickListener {
        void onPositiveButtonClick();

        void onNegativeButtonClick();
    }

    public interface OnDialogButtonClickListener2 {
        void onPositiveButtonClick(Object tag);

        void onNegativeButtonClick(Object tag);

    }


}
