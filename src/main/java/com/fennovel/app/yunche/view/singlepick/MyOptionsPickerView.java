/*
 * Single-wheel picker shown in a dialog built once in the constructor. One anonymous adapter reads
 * mItems on each call, so setPicker only refills the list and sets that adapter on the wheel
 * again. show positions the window after showing it, and the submit button reads the wheel's
 * current index at the time of the tap.
 */
package com.fennovel.app.yunche.view.singlepick;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.views.wheelview.adapters.AbstractWheelTextAdapter;
import com.fennovel.app.views.wheelview.views.WheelView;

import java.util.ArrayList;

/**
 * One-wheel picker at the bottom of the screen over a list of items (shown by toString). The
 * submit button gives the index of the item on the wheel to the listener (as options1; options2
 * and options3 are 0) and closes the picker; cancel just closes it.
 */
public class MyOptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Dialog mDialog;
    private final WheelView mWheel;
    private final Button mBtnSubmit, mBtnCancel;
    private final TextView mTitle;
    /**
     * Filled by copying from the caller's list, so later changes to that list do not reach the
     * wheel until setPicker is called again.
     */
    private final ArrayList<T> mItems = new ArrayList<>();
    private OnOptionsSelectListener mListener;

    public MyOptionsPickerView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.views_options_picker, null);
        mWheel = (WheelView) view.findViewById(R.id.views_picker_wheel);
        mBtnSubmit = (Button) view.findViewById(R.id.views_picker_submit);
        mBtnCancel = (Button) view.findViewById(R.id.views_picker_cancel);
        mTitle = (TextView) view.findViewById(R.id.views_picker_title);
        mDialog = new Dialog(context, R.style.views_alert_dialog);
        mDialog.setContentView(view);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs; an empty list closes it without
                // calling the listener.
                dismiss();
                if (mListener != null && !mItems.isEmpty()) {
                    mListener.onOptionsSelect(mWheel.getCurrentItem(), 0, 0);
                }
            }
        });
        mWheel.setViewAdapter(new AbstractWheelTextAdapter(context) {
            @Override
            public int getItemsCount() {
                return mItems.size();
            }

            @Override
            public CharSequence getItemText(int index) {
                // String.valueOf shows a null item as the text "null" instead of throwing.
                return String.valueOf(mItems.get(index));
            }
        });
    }

    public void setPicker(ArrayList<T> items) {
        mItems.clear();
        // A null list is treated as empty.
        if (items != null) {
            mItems.addAll(items);
        }
        // Sets the wheel's own adapter again after the list changes, then returns the wheel to the
        // first item.
        mWheel.setViewAdapter(mWheel.getViewAdapter());
        mWheel.setCurrentItem(0);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setSubmitButtonText(String text) {
        mBtnSubmit.setText(text);
    }

    public void setCancelButtonText(String text) {
        mBtnCancel.setText(text);
    }

    public View getBtnSubmit() {
        return mBtnSubmit;
    }

    public View getBtnCancel() {
        return mBtnCancel;
    }

    public void setCyclic(boolean cyclic) {
        mWheel.setCyclic(cyclic);
    }

    public void setSelectOptions(int option1) {
        // No bounds check is done here; the index is handed to the wheel as given.
        mWheel.setCurrentItem(option1);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        mListener = listener;
    }

    public void show() {
        mDialog.show();
        // Gravity and full width are applied after show, so the dialog appears at the bottom of
        // the screen.
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
