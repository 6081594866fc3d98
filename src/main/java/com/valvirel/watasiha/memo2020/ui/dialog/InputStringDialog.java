/*
 * Shows a message and a length-limited text field and passes the entered text to a callback on OK.
 * Options such as maximum length, no line breaks, password input, full-screen size and removal of
 * cancel are set between construction and show. The callback's boolean result controls closing,
 * and the initial text is kept so cancel can compare it with the current input.
 */
package com.valvirel.watasiha.memo2020.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.ui.EditTextMaxLength;
import com.valvirel.watasiha.memo2020.util.mView;

public class InputStringDialog extends MyDialog {
    private Callback callback;
    private EditTextMaxLength editTextMaxLength;
    /**
     * Original text, used on cancel to decide whether the input has changed.
     */
    private String initialInput;

    public interface Callback {
        /**
         * Return true to close the dialog, or false to keep it open with the input as entered.
         */
        boolean onOkClick(String input);
    }

    public InputStringDialog(Context context,
                             String message,
                             int messageTextColor,
                             int messageBgColor,
                             String initial_input,
                             int hintId,
                             Callback callback) {
        super(R.layout.dialog_input_string, context);
        this.callback = callback;

        TextView textview = dialog.findViewById(R.id.message);
        textview.setText(message);
        textview.setTextColor(messageTextColor);
        textview.setBackgroundColor(messageBgColor);

        editTextMaxLength = dialog.findViewById(R.id.editText);
        editTextMaxLength.setHint(hintId);
        editTextMaxLength.setText(initial_input);
        initialInput = initial_input;
    }

    public void setMaxLength(int max) {
        editTextMaxLength.setMaxLength(max);
    }

    public void prohibitLineBreak() {
        editTextMaxLength.prohibitLineBreak();
    }

    public void setInputTypePassword() {
        editTextMaxLength.setInputTypePassword();
    }

    public void setDialogFull() {
        mView.setDialogSize(dialog, 1.0, 1.0);
    }

    @Override
    public void show() {
        super.show();
        // Requested only after the dialog is shown, so the field it targets is on screen.
        editTextMaxLength.showSoftKeyboard();
    }

    @Override
    public void setListener() {
        setCancelListener(R.id.cancel);

        Button ok = dialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = editTextMaxLength.getInput();

                // A false result leaves the dialog and the keyboard up so the input can be
                // corrected.
                if (callback.onOkClick(input)) {
                    editTextMaxLength.hideSoftKeyboard();
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Leaves OK as the only way out: the cancel button is hidden, and back presses and outside
     * touches are ignored.
     */
    public void setUnCancelable() {
        dialog.findViewById(R.id.cancel).setOnClickListener(null);
        dialog.findViewById(R.id.cancel).setVisibility(View.GONE);
        dialog.setCancelable(false);
    }

    protected void setCancelListener(int cancel_id) {
        Button button = dialog.findViewById(cancel_id);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before dismissing so it does not stay up over the screen
                // beneath; a changed input asks first whether to discard it.
                editTextMaxLength.confirmClose(dialog, initialInput);
            }
        });
    }
}
