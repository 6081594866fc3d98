/*
 * A DatePickerDialog whose selectable range runs from the Unix epoch to 3650 times
 * Time.MILLISECONDS_24HOURS after the moment it is built.
 */
package com.valvirel.watasiha.memo2020.ui.dialog;

import android.app.DatePickerDialog;
import android.content.Context;

import com.valvirel.watasiha.memo2020.Time;

public class myDatePickerDialog extends DatePickerDialog {
    public myDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
        getDatePicker().setMinDate(0);
        // The upper bound is computed once, at construction, and does not move while the dialog
        // stays open.
        getDatePicker().setMaxDate((System.currentTimeMillis() + 3650L * Time.MILLISECONDS_24HOURS));
    }
}
