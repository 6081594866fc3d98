package com.valvirel.watasiha.memo2020.autocapitalize;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

/**
 * Logs every TextWatcher callback to show the start, before and count values that the Android text
 * framework reports for an edit.
 */
public class AutoCapitalizeForTest implements TextWatcher {
    private EditText et;
    private int start = 0;
    private int before = 0;
    private int count = 0;

    /**
     * et must be non-null; addTextChangedListener is called on it directly.
     */
    public void setListener(EditText et) {
        this.et = et;
        et.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.e("test", "start" + start);
        Log.e("test", "count " + count);
        Log.e("test", "after" + after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.e("test", "otc start      " + start);
        Log.e("test", "otc before     " + before);
        Log.e("test", "otc count      " + count);
        this.start = start;
        this.before = before;
        this.count = count;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // s already holds the new text here, so both lines log spans of the new text, starting at
        // the edit start; the first is cut at the text's end, as a deletion shortens it.
        Log.e("test", "atc before " + s.subSequence(start, Math.min(start + before, s.length())));
        Log.e("test", "atc count  " + s.subSequence(start, start + count));
    }
}
