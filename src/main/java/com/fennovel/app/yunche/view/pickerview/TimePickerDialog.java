/*
 * Bottom-sheet date dialog configured through its Builder. The Builder writes straight into the
 * fields of one dialog instance. onCreateView reads those fields once to set up the TimePickerView
 * and wire the two buttons. onStart then docks the dialog's window at the bottom at full width.
 * Settings changed after the view is created do not reach the picker.
 */
package com.fennovel.app.yunche.view.pickerview;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fennovel.app.R;
import com.fennovel.app.yunche.view.pickerview.listener.OnDateSetListener;

/**
 * Date picker dialog at the bottom of the screen, made with its Builder and shown with
 * show(FragmentManager, tag). Turning the wheels reports each date to the callback's
 * onChangeListner; the sure button gives the date (midnight, in milliseconds) to onDateSet and
 * closes the dialog; cancel just closes it.
 */
public class TimePickerDialog extends DialogFragment {

    private OnDateSetListener mCallBack;
    private String mYearText, mMonthText, mDayText;
    private boolean mCyclic;
    private long mMin, mMax, mCurrent;

    /**
     * Holds a single dialog from the start; each setter writes to it and build returns that same
     * instance, so calling build twice gives the same object.
     */
    public static class Builder {
        private final TimePickerDialog mDialog = new TimePickerDialog();

        public Builder setCallBack(OnDateSetListener callBack) {
            mDialog.mCallBack = callBack;
            return this;
        }

        public Builder setYearText(String text) {
            mDialog.mYearText = text;
            return this;
        }

        public Builder setMonthText(String text) {
            mDialog.mMonthText = text;
            return this;
        }

        public Builder setDayText(String text) {
            mDialog.mDayText = text;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            mDialog.mCyclic = cyclic;
            return this;
        }

        public Builder setMinMillseconds(long millis) {
            mDialog.mMin = millis;
            return this;
        }

        public Builder setMaxMillseconds(long millis) {
            mDialog.mMax = millis;
            return this;
        }

        public Builder setCurrentMillseconds(long millis) {
            mDialog.mCurrent = millis;
            return this;
        }

        public TimePickerDialog build() {
            return mDialog;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the dialog's title area; theme 0 keeps the default theme for that style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.views_time_picker_dialog, container, false);
        final TimePickerView picker = (TimePickerView) view.findViewById(R.id.views_time_picker);
        // The labels are replaced only when all three are set; otherwise the picker keeps its own
        // string-resource labels.
        if (mYearText != null && mMonthText != null && mDayText != null) {
            picker.setLabels(mYearText, mMonthText, mDayText);
        }
        // The range is applied only when max is greater than min. With neither set, both are 0, so
        // the picker keeps its 1900-01-01 to 2100-12-31 default.
        if (mMax > mMin) {
            picker.setRange(mMin, mMax);
        }
        picker.setCyclic(mCyclic);
        // A current value of 0 means unset and gives today; the picker clamps the value into its
        // range.
        picker.setCurrentMillseconds(mCurrent != 0 ? mCurrent : System.currentTimeMillis());
        // Set after positioning the wheels, so the start date is not reported to onChangeListner.
        picker.setCallBack(mCallBack);
        view.findViewById(R.id.views_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.views_picker_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback, the sure button only closes the dialog.
                if (mCallBack != null) {
                    mCallBack.onDateSet(TimePickerDialog.this, picker.selectedMillis());
                }
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is used without a dialog, and the window exists only
        // once the dialog is created, so the layout is applied here rather than in onCreate.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
