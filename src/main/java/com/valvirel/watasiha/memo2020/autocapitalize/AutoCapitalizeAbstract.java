/*
 * Capitalizes text as it is typed into an EditText, one delimiter-bounded segment at a time, with
 * the delimiter and the capitalization rule supplied by a subclass. onTextChanged stores where the
 * latest edit began and how many characters it inserted, and afterTextChanged then rewrites the
 * segment around that edit. setListener must attach an EditText before any edit arrives, because
 * afterTextChanged uses it.
 */
package com.valvirel.watasiha.memo2020.autocapitalize;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class AutoCapitalizeAbstract implements TextWatcher {
    private EditText et;
    private int start = 0;
    private int count = 0;

    public void setListener(EditText et) {
        if (et == null) {
            return;
        }
        this.et = et;
        et.addTextChangedListener(this);
    }

    public void disable() {
        if (et == null) {
            return;
        }
        et.removeTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.start = start;
        this.count = count;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The scan starts just after the last delimiter before the edit, or at 0 when there is
        // none; with delimiter '.', text "ab.cd" and start 4, it is 3.
        int scanStart = s.toString().substring(0, start).lastIndexOf(getDelimiter(), start) + 1;
        int scanEnd = start + count;
        int index = s.toString().indexOf(getDelimiter(), scanEnd);
        if (index != -1) {
            scanEnd = index;
        }

        if (scanEnd < scanStart) {
            scanEnd = scanStart;
        }
        String before = s.toString().substring(scanStart, scanEnd);
        if (before.equals(" ") || before.isEmpty()) {
            return;
        }

        // Detach while editing so the replacement does not re-trigger this watcher
        et.removeTextChangedListener(this);
        String after = capitalize(before);
        if (!before.equals(after)) {
            s.replace(scanStart, scanEnd, capitalize(before));
        }
        et.addTextChangedListener(this);
    }

    protected abstract Character getDelimiter();

    protected abstract String capitalize(String s);

}
