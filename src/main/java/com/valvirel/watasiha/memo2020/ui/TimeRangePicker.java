/*
 * Compound view that lets the user pick an inclusive date range, from the first millisecond of one
 * day to the last millisecond of another, and reports changes through a Callback. The two date
 * buttons open date dialogs. The day/week/month/year radio group snaps the range to the calendar
 * unit around the start, and the decrement and increment buttons step that unit back or forward. A
 * checkbox switches filtering on or off; while it is off the getters report an unbounded range and
 * the date buttons are greyed.
 */
package com.valvirel.watasiha.memo2020.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.Time;
import com.valvirel.watasiha.memo2020.ui.dialog.myDatePickerDialog;

public class TimeRangePicker extends LinearLayout {

    /**
     * While false the range is kept but not applied: calculatedFrom and calculatedTo return open
     * bounds, and dates picked in the dialogs do not fire the callback.
     */
    private boolean applyTimeRange = false;
    /**
     * Date-time fields of from and to as filled by Time.toArray. Index 1 holds a 1-based month:
     * setFromButton stores month + 1, and the dialogs get index 1 minus 1. Indices 3 to 5 hold
     * hour, minute and second.
     */
    private int[] fromArray, toArray;
    /**
     * Range bounds in epoch milliseconds, both inclusive: from starts a day at 00:00:00.000 and to
     * ends one at 23:59:59.999.
     */
    private long from, to;
    private Callback callback;
    private final int notAppliedColor = Color.GRAY, appliedColor = Color.WHITE;
    /**
     * Last id chosen in the unit radio group; it stays 0 until a unit is picked, so decrement and
     * increment match no branch and do nothing before that.
     */
    private int checkedTimeUnitId;

    public TimeRangePicker(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        inflate(context, R.layout.time_range, this);
        from = Time.getTheBeginningOfCurrentMonth();
        // One millisecond before the next day starts, i.e. the last millisecond of today, so
        // something stamped at 23:59:59.999 still falls inside.
        to = Time.getTheBeginningOfDay(System.currentTimeMillis()) + Time.MILLISECONDS_24HOURS - 1;
        final Button fromButton = findViewById(R.id.from);
        final Button toButton = findViewById(R.id.to);
        fromButton.setText(Time.getFormatDate(getContext(), from));
        toButton.setText(Time.getFormatDate(getContext(), to));

        // Kept in step with from by setFromButton, so each dialog opens on the date currently
        // shown.
        fromArray = Time.toArray(from);
        fromButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new myDatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        setFromButton(year, month, day);
                        // callback is dereferenced without a null check here and in the other
                        // listeners, so setCallback must run before the user can interact with the
                        // view.
                        if (applyTimeRange) {
                            callback.onTimeChange();
                        }
                    }
                }, fromArray[0], fromArray[1] - 1, fromArray[2]).show();
            }
        });

        toArray = Time.toArray(to);
        toButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new myDatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        setToButton(year, month, day);
                        if (applyTimeRange) {
                            callback.onTimeChange();
                        }
                    }
                }, toArray[0], toArray[1] - 1, toArray[2]).show();
            }
        });

        CheckBox applyTimeRangeCheckBox = findViewById(R.id.applyTimeRange);
        applyTimeRangeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                TimeRangePicker.this.applyTimeRange = b;
                setButtonColor(fromButton, toButton);
                // Fires on both checking and unchecking, so the listener re-reads calculatedFrom
                // and calculatedTo, which switch between the stored range and open bounds.
                callback.onTimeChange();
                // The step buttons only act on an applied range, so their row is shown only while
                // the box is checked.
                if (TimeRangePicker.this.applyTimeRange) findViewById(R.id.decrement_increment_layout).setVisibility(VISIBLE);
                else findViewById(R.id.decrement_increment_layout).setVisibility(GONE);
            }
        });

        findViewById(R.id.today).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int[] currentYMD = Time.getCurrentYMD();
                // Passing the same array for both ends gives a one-day range, 00:00:00.000 to
                // 23:59:59.999 of today.
                setRange(currentYMD, currentYMD);
            }
        });

        setButtonColor(fromButton, toButton);
        setSpecifiedRangeButtonsListener();

        // If the box is already unchecked this calls no listener, because CompoundButton reports
        // only real state changes; that is why the row is hidden explicitly below.
        applyTimeRangeCheckBox.setChecked(false);
        findViewById(R.id.decrement_increment_layout).setVisibility(GONE);
    }
    public void setCallback(Callback callback){
        this.callback = callback;
    }

    private void setButtonColor(Button fromButton, Button toButton) {
        if (applyTimeRange) {
            fromButton.setTextColor(appliedColor);
            toButton.setTextColor(appliedColor);
        } else {
            fromButton.setTextColor(notAppliedColor);
            toButton.setTextColor(notAppliedColor);
        }
    }

    /**
     * Stores a date coming from a dialog with a 0-based month as 00:00:00 of that day and
     * refreshes the label. It does not fire the callback; its callers decide that.
     */
    private void setFromButton(int year, int month, int day) {
        fromArray[0] = year;
        fromArray[1] = month + 1;
        fromArray[2] = day;
        fromArray[5] = fromArray[4] = fromArray[3] = 0;
        from = Time.toLong(fromArray);
        Button fromButton = findViewById(R.id.from);
        fromButton.setText(Time.getFormatDate(getContext(), from));
    }

    private void setToButton(int year, int month, int day) {
        toArray[0] = year;
        toArray[1] = month + 1;
        toArray[2] = day;
        toArray[3] = 23;
        toArray[4] = 59;
        toArray[5] = 59;
        to = Time.toLong(toArray);
        // toLong gives 23:59:59.000, so 999 ms more makes to the last millisecond of the day,
        // matching the initial value set in the constructor.
        to += 999;
        Button toButton = findViewById(R.id.to);
        toButton.setText(Time.getFormatDate(getContext(), to));
    }

    private void setSpecifiedRangeButtonsListener() {
        RadioGroup timeUnit = findViewById(R.id.timeUnit);

        timeUnit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Remembered for the step buttons, which move by this unit.
                checkedTimeUnitId = id;
                if (id == R.id.day) {
                    // Every unit is anchored on from, so choosing a unit snaps the range to the
                    // day, week, month or year that contains the current start.
                    int[] ymd = Time.getDate(from);
                    setRange(ymd, ymd);
                } else if (id == R.id.week) {
                    setRange(Time.getFirstDateOfWeek(from), Time.getLastDateOfWeek(from));
                } else if (id == R.id.month) {
                    setRange(Time.getFirstDateOfMonth(from), Time.getLastDateOfMonth(from));
                } else if (id == R.id.year) {
                    setRange(Time.getFirstDateOfYear(from), Time.getLastDateOfYear(from));
                }
            }
        });

        View decrement = findViewById(R.id.decrement);
        decrement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkedTimeUnitId == R.id.day){
                    // to is the end of the shown day, so going back 24 hours lands inside the
                    // previous day.
                    int[] ymd = Time.getDate(to - Time.MILLISECONDS_24HOURS);
                    setRange(ymd, ymd);
                }else if (checkedTimeUnitId == R.id.week){
                    // With a week range, to lies on the week's last day, so seven days back from
                    // it is in the previous week.
                    long time = to - (Time.MILLISECONDS_24HOURS * 7);
                    setRange(Time.getFirstDateOfWeek(time), Time.getLastDateOfWeek(time));
                }else if (checkedTimeUnitId == R.id.month){
                    // 31 days back from the end of a month always lands in the previous month,
                    // since no month is longer; e.g. from 31 March it lands on 28 (or 29) February.
                    long time = to - (Time.MILLISECONDS_24HOURS * 31);
                    setRange(Time.getFirstDateOfMonth(time), Time.getLastDateOfMonth(time));
                }else if(checkedTimeUnitId == R.id.year){
                    // From the last millisecond of 31 December, 366 days back lands on 31 December
                    // of the year before if the shown year is a leap year, otherwise on 30
                    // December, so the previous year is reached either way.
                    long time = to - (Time.MILLISECONDS_24HOURS * 366);
                    setRange(Time.getFirstDateOfYear(time), Time.getLastDateOfYear(time));
                }
            }
        });
        View increment = findViewById(R.id.increment);
        increment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkedTimeUnitId == R.id.day){
                    // Stepping forward starts from from, the first millisecond of the range,
                    // mirroring decrement, which starts from to.
                    int[] ymd = Time.getDate(from + Time.MILLISECONDS_24HOURS);
                    setRange(ymd, ymd);
                }else if (checkedTimeUnitId == R.id.week){
                    long time = from + (Time.MILLISECONDS_24HOURS * 7);
                    setRange(Time.getFirstDateOfWeek(time), Time.getLastDateOfWeek(time));
                }else if (checkedTimeUnitId == R.id.month){
                    // From the 1st of a month, 31 days ahead lands in the next month and never
                    // beyond it. For example, 1 February plus 31 days is 4 March, or 3 March in a
                    // leap year.
                    long time = from + (Time.MILLISECONDS_24HOURS * 31);
                    setRange(Time.getFirstDateOfMonth(time), Time.getLastDateOfMonth(time));
                }else if(checkedTimeUnitId == R.id.year){
                    // From 1 January, 366 days ahead is 2 January of the next year, or 1 January
                    // if the current year is a leap year.
                    long time = from + (Time.MILLISECONDS_24HOURS * 366);
                    setRange(Time.getFirstDateOfYear(time), Time.getLastDateOfYear(time));
                }
            }
        });
    }

    /**
     * Takes month arrays 0-based, as the Time helpers give them and setFromButton and setToButton
     * expect. Checking the box triggers its listener, which itself calls the callback, so the
     * callback fires exactly once either way.
     */
    private void setRange(int[] from, int[] to) {
        setFromButton(from[0], from[1], from[2]);
        setToButton(to[0], to[1], to[2]);
        CheckBox checkBox = findViewById(R.id.applyTimeRange);
        if (checkBox.isChecked()) callback.onTimeChange();
        else checkBox.setChecked(true);
    }

    /**
     * Lower bound for callers filtering by time: 0 while the range is off, so every non-negative
     * timestamp passes.
     */
    public long calculatedFrom() {
        if(applyTimeRange) return from;
        else return 0;
    }

    /**
     * Upper bound counterpart: Long.MAX_VALUE while the range is off, so no timestamp is excluded.
     */
    public long calculatedTo() {
        if(applyTimeRange) return to;
        else return Long.MAX_VALUE;
    }
    /**
     * Unchecking goes through the checkbox listener, so if the state changes it also greys the
     * buttons, hides the step row and fires the callback.
     */
    public void cancel(){
        ((CheckBox)findViewById(R.id.applyTimeRange)).setChecked(false);
    }

    /**
     * Notified whenever the effective range may have changed; implementations read calculatedFrom
     * and calculatedTo.
     */
    public interface Callback {
        void onTimeChange();
    }
}
