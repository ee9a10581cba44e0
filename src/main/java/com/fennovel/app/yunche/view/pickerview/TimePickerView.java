/*
 * Three wheels whose item indices map to a date. The year index is the year minus mMinYear, the
 * month index is Calendar's 0-based month, and the day index is the day minus one. One shared
 * listener snaps every user change back to a valid, in-range date, and mUpdating keeps the wheel
 * moves made by code from re-entering that listener. setRange builds the year and month wheels and
 * clears the day wheel. setCurrentMillseconds rebuilds the day wheel for the month shown, so it
 * must follow every setRange.
 */
package com.fennovel.app.yunche.view.pickerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fennovel.app.R;
import com.fennovel.app.views.wheelview.adapters.AbstractWheelTextAdapter;
import com.fennovel.app.views.wheelview.views.OnWheelChangedListener;
import com.fennovel.app.views.wheelview.views.WheelView;
import com.fennovel.app.yunche.view.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

/**
 * Date picker of three wheels: year, month, day. It starts on today, within 1900 to 2100 unless a
 * TimePickerDialog sets its range. Each change of the date goes to the callback's
 * onChangeListner, with the month and day counted from 1; a date out of the range is brought back
 * to its nearest end first.
 */
public class TimePickerView extends LinearLayout {

    private final WheelView mYear, mMonth, mDay;
    /**
     * mMin and mMax clamp dates in milliseconds; mMinYear is the year shown at year-wheel index 0.
     */
    private long mMin, mMax;
    private int mMinYear;
    private String mYearText, mMonthText, mDayText;
    private OnDateSetListener mCallBack;
    /**
     * True while code moves the wheels or swaps adapters, so the shared listener ignores those
     * changes.
     */
    private boolean mUpdating;

    public TimePickerView(Context context) {
        this(context, null);
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mYearText = context.getString(R.string.views_picker_year);
        mMonthText = context.getString(R.string.views_picker_month);
        mDayText = context.getString(R.string.views_picker_day);
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (mUpdating) {
                    return;
                }
                // Snaps the wheels to a valid date. For example, 2023-01-31 with the month turned
                // to February gives day min(31, 28) = 28, and the day wheel is rebuilt with 28
                // items on the 28th.
                setCurrentMillseconds(selectedMillis());
                if (mCallBack != null) {
                    Calendar c = Calendar.getInstance();
                    // Read again after the snap, so the reported date is the corrected one rather
                    // than the raw wheel position.
                    c.setTimeInMillis(selectedMillis());
                    mCallBack.onChangeListner(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
                }
            }
        };
        mYear = addWheel(context, listener);
        mMonth = addWheel(context, listener);
        mDay = addWheel(context, listener);
        Calendar min = Calendar.getInstance();
        // clear zeroes the time fields, so the bounds fall at local midnight.
        min.clear();
        min.set(1900, Calendar.JANUARY, 1);
        Calendar max = Calendar.getInstance();
        max.clear();
        max.set(2100, Calendar.DECEMBER, 31);
        // setRange must come first, because it clears the day wheel that setCurrentMillseconds
        // then rebuilds.
        setRange(min.getTimeInMillis(), max.getTimeInMillis());
        setCurrentMillseconds(System.currentTimeMillis());
    }

    private WheelView addWheel(Context context, OnWheelChangedListener listener) {
        WheelView wheel = new WheelView(context);
        wheel.addChangingListener(listener);
        // Width 0 with weight 1 gives the three wheels equal thirds of the row.
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    public void setCallBack(OnDateSetListener callBack) {
        mCallBack = callBack;
    }

    /** The labels show from the next setRange on. */
    void setLabels(String year, String month, String day) {
        mYearText = year;
        mMonthText = month;
        mDayText = day;
    }

    void setCyclic(boolean cyclic) {
        // The year wheel is never cyclic; only the month and day wheels wrap.
        mMonth.setCyclic(cyclic);
        mDay.setCyclic(cyclic);
    }

    void setRange(long min, long max) {
        mMin = min;
        mMax = max;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(max);
        int maxYear = c.get(Calendar.YEAR);
        c.setTimeInMillis(min);
        mMinYear = c.get(Calendar.YEAR);
        mUpdating = true;
        // The year wheel runs from mMinYear to maxYear inclusive; the default 1900 to 2100 gives
        // 201 items.
        mYear.setViewAdapter(new NumberAdapter(getContext(), mMinYear, maxYear, mYearText));
        mMonth.setViewAdapter(new NumberAdapter(getContext(), 1, 12, mMonthText));
        // Nulled so the next setCurrentMillseconds rebuilds the day wheel with the current label
        // and month length.
        mDay.setViewAdapter(null);
        mUpdating = false;
    }

    /** The date on the wheels, at midnight. */
    long selectedMillis() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // The month index is passed straight in as Calendar's 0-based month. The day is first set
        // to 1 so that getActualMaximum gives that month's length.
        c.set(mMinYear + mYear.getCurrentItem(), mMonth.getCurrentItem(), 1);
        // Caps the day at the month's length; for example, day item 30 (the 31st) in April 2024
        // becomes the 30th.
        c.set(Calendar.DAY_OF_MONTH, Math.min(mDay.getCurrentItem() + 1, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return c.getTimeInMillis();
    }

    /** Turns the wheels to the date, kept within the range, with the days of its month. */
    void setCurrentMillseconds(long millis) {
        mUpdating = true;
        Calendar c = Calendar.getInstance();
        // Clamps into [mMin, mMax], so a time before mMin shows the minimum date.
        c.setTimeInMillis(Math.max(mMin, Math.min(mMax, millis)));
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Rebuilds only when the month length changes, for example from 31 days in March to 30 in
        // April, or when setRange has cleared the adapter.
        if (mDay.getViewAdapter() == null || mDay.getViewAdapter().getItemsCount() != days) {
            mDay.setViewAdapter(new NumberAdapter(getContext(), 1, days, mDayText));
        }
        select(mYear, c.get(Calendar.YEAR) - mMinYear);
        select(mMonth, c.get(Calendar.MONTH));
        select(mDay, c.get(Calendar.DAY_OF_MONTH) - 1);
        mUpdating = false;
    }

    private static void select(WheelView wheel, int item) {
        if (wheel.getCurrentItem() != item) {
            wheel.setCurrentItem(item);
        }
    }

    /** Numbers from min to max, each followed by the label. */
    private static class NumberAdapter extends AbstractWheelTextAdapter {
        private final int mMinValue, mMaxValue;
        private final String mLabel;

        NumberAdapter(Context context, int min, int max, String label) {
            super(context);
            mMinValue = min;
            mMaxValue = max;
            mLabel = label;
        }

        @Override
        public int getItemsCount() {
            // Inclusive count: 1 to 12 gives 12 items.
            return mMaxValue - mMinValue + 1;
        }

        @Override
        public CharSequence getItemText(int index) {
            // With a null label, only the number is shown.
            return (mMinValue + index) + (mLabel == null ? "" : mLabel);
        }
    }
}
