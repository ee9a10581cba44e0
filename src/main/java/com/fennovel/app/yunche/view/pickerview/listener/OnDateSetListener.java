package com.fennovel.app.yunche.view.pickerview.listener;

import com.fennovel.app.yunche.view.pickerview.TimePickerDialog;

/**
 * Hears a date picker: onChangeListner at each change of the shown date (month and day from 1),
 * onDateSet when the date is confirmed in a TimePickerDialog.
 */
public interface OnDateSetListener {

    void onDateSet(TimePickerDialog timePickerView, long millseconds);

    void onChangeListner(int year, int month, int day);
}
