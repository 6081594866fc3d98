/*
 * Wraps an EditText in a layout that adds a live character counter in the form "length/max" and
 * undo and redo buttons. The limit is read from resources and can be changed later with
 * setMaxLength. setText loads text and starts a new undo session. confirmClose dismisses a dialog
 * directly if nothing changed, and otherwise asks before discarding the edits.
 */
package com.valvirel.watasiha.memo2020.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.ui.UndoRedo.UndoRedoObserver;
import com.valvirel.watasiha.memo2020.ui.UndoRedo.UndoRedoSubject;
import com.valvirel.watasiha.memo2020.ui.dialog.ConfirmationDialog;
import com.valvirel.watasiha.memo2020.util.mView;

public class EditTextMaxLength extends LinearLayout {

    private EditText editText;
    private int maxLength;
    private UndoRedoObserver undoRedoObserver;

    public EditTextMaxLength(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.edittext_with_maxlength, this);

        editText = findViewById(R.id.input);
        TextView room = findViewById(R.id.room);

        Resources resources = context.getResources();

        // Default limit from resources; setMaxLength can replace it later.
        maxLength = resources.getInteger(R.integer.input_max_length);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit: 12 characters with a limit of 500 shows "12/500".
                room.setText(s.length() + "/" + maxLength);
            }
        });

        LinearLayout undoRedo = findViewById(R.id.undoRedo);

        // Undo and redo follow this EditText, and their buttons are appended to the undoRedo
        // container in that order.
        undoRedoObserver = new UndoRedoObserver(new UndoRedoSubject(editText));
        undoRedo.addView(undoRedoObserver.getUndoButton(getContext()));
        undoRedo.addView(undoRedoObserver.getRedoButton(getContext()));

    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        // Replaces the whole filter array. Text already longer than the new limit is not cut,
        // because LengthFilter only checks new input.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        TextView room = findViewById(R.id.room);
        // Set directly here because changing the filter does not fire afterTextChanged.
        room.setText(editText.length() + "/" + maxLength);
    }

    public void prohibitLineBreak() {
        // Plain TYPE_CLASS_TEXT without the multi-line flag, so Enter cannot insert a line break.
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    public void setHint(int resId) {
        editText.setHint(resId);
    }

    public void setText(String body) {
        editText.setText(body);
        // Runs after the text is set, so the new session starts from the loaded text.
        undoRedoObserver.startSession();
    }


    public String getInput() {
        return editText.getText().toString();
    }

    public void showSoftKeyboard() {
        mView.showSoftKeyBoard(editText);
    }

    public void hideSoftKeyboard() {
        mView.hideSoftKeyBoard(editText);
    }

    public void setInputTypePassword() {
        // Numeric keypad with masked digits.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    public void confirmClose(final Dialog dialog, String existBody) {
        // null counts as empty, so an empty field with no existing body closes without asking.
        if (existBody == null) {
            existBody = "";
        }
        if (!getInput().equals(existBody)) {
            ConfirmationDialog confirmationDialog = new ConfirmationDialog(dialog.getContext(), dialog.getContext().getString(R.string.confirm_close_dialog_if_memo_changed), Color.BLACK, Color.WHITE,
                    dialog.getContext().getString(R.string.discard_changes), 1, new ConfirmationDialog.Callback() {
                @Override
                public void yes() {
                    hideSoftKeyboard();
                    dialog.dismiss();
                }

                @Override
                public void no() {

                }
            });
            confirmationDialog.show();
            // Returns here so the dialog stays open until the user answers yes.
            return;
        }
        hideSoftKeyboard();
        dialog.dismiss();
    }
}
