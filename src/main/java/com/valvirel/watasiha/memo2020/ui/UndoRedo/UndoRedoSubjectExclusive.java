/*
 * Undo-redo subject that also detaches a set of extra TextWatchers while a command is applied, so
 * those watchers react only to user edits and not to undo or redo. The watchers are re-added after
 * each step.
 */
package com.valvirel.watasiha.memo2020.ui.UndoRedo;

import android.text.TextWatcher;
import android.widget.EditText;

import java.util.LinkedList;
import java.util.List;

public class UndoRedoSubjectExclusive extends UndoRedoSubject {

    private List<TextWatcher> exclusives;

    public UndoRedoSubjectExclusive(EditText editText) {
        super(editText);
    }

    /**
     * Only forgets the watchers; any already attached to the EditText stay attached.
     */
    public void clearExclusiveWatchers() {
        getExclusives().clear();
    }

    @Override
    void undo(UndoRedoCommand c) {
        removeWatchers();
        super.undo(c);
        addWatchers();
    }

    @Override
    void redo(UndoRedoCommand c) {
        removeWatchers();
        super.redo(c);
        addWatchers();
    }

    private void addWatchers() {
        for (TextWatcher tw : getExclusives())
            getEditText().addTextChangedListener(tw);
    }

    private void removeWatchers() {
        for (TextWatcher tw : getExclusives())
            getEditText().removeTextChangedListener(tw);
    }

    /**
     * Only records the watcher; the next undo or redo attaches it to the EditText through
     * addWatchers, not this call.
     */
    public void addExclusiveWatcher(TextWatcher tw) {
        getExclusives().add(tw);
    }

    /**
     * The list is created on first use, so every path works before any watcher has been added.
     */
    private List<TextWatcher> getExclusives() {
        if (exclusives == null)
            exclusives = new LinkedList<>();
        return exclusives;
    }
}
