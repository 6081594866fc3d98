/*
 * Records each change to an EditText as an UndoRedoCommand for the registered observer, and writes
 * commands back into the text on undo and redo. For one edit the TextWatcher callbacks run in
 * order: beforeTextChanged saves the replaced text, onTextChanged saves the position and the
 * inserted length, and afterTextChanged combines them into a command.
 */
package com.valvirel.watasiha.memo2020.ui.UndoRedo;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class UndoRedoSubject implements TextWatcher {

    private int index = 0;
    private String beforeReplacement = "";
    private int count = 0;

    private UndoRedoObserver observer;
    private EditText editText;
    public UndoRedoSubject(EditText editText) {
        this.editText = editText;
        editText.addTextChangedListener(this);
    }

    void registerObserver(UndoRedoObserver observer) {
        this.observer = observer;
    }

    private void removeListener() {
        editText.removeTextChangedListener(this);
    }

    void undo(UndoRedoCommand c) {
        // The watcher is detached while the command is applied; otherwise setText would be
        // recorded as a new edit and clear the redo history.
        removeListener();
        replace(c.index, c.afterReplacement, c.beforeReplacement);
        editText.addTextChangedListener(this);
    }

    void redo(UndoRedoCommand c) {
        removeListener();
        replace(c.index, c.beforeReplacement, c.afterReplacement);
        editText.addTextChangedListener(this);
    }

    /**
     * Cuts before.length() characters at from, inserts after and leaves the cursor behind the
     * insert. For example, text "hello world" with from 6, before "world" and after "there" gives
     * "hello there" with the cursor at 11.
     */
    private void replace(int from, String before, String after) {
        String text = editText.getText().toString();
        String startString = text.substring(0, from);
        String endString = text.substring(from + before.length());
        editText.setText(startString + after + endString);
        editText.requestFocus();
        editText.setSelection(startString.length() + after.length());

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        beforeReplacement = s.toString().substring(start, start + count);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.index = start;
        this.count = count;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String afterReplacement = s.toString().substring(index, index + count);
        // Skips edits that change nothing, such as a span replaced by identical text.
        if (afterReplacement.equals(beforeReplacement)) return;
        UndoRedoCommand c = UndoRedoCommand.getInstance(index, beforeReplacement, afterReplacement);
        // observer is used without a check, so an UndoRedoObserver must be built on this subject
        // before the user types.
        observer.push(c);
    }
    protected EditText getEditText(){
        return editText;
    }
}
