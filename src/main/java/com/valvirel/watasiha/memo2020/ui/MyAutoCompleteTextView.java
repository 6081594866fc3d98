/*
 * Autocomplete field that opens its suggestion list on any touch. Threshold 0 is set in all three
 * constructors, so the list shows even when the field is empty.
 */
package com.valvirel.watasiha.memo2020.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class MyAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    public MyAutoCompleteTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setThreshold(0);
    }

    public MyAutoCompleteTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setThreshold(0);
    }

    public MyAutoCompleteTextView(@NonNull Context context) {
        super(context);
        setThreshold(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Called for every touch event, including move and up, before the normal handling, so
        // cursor placement and focus still work.
        showDropDown();
        return super.onTouchEvent(event);
    }
}
