/*
 * Opens a single-line text input for naming a component, capped at the configured name length. The
 * initial text serves both as the coloured message and as the prefilled field, and the callback's
 * boolean result decides whether OK closes the dialog.
 */
package com.valvirel.watasiha.memo2020.ui.dialog;

import android.content.Context;

import com.valvirel.watasiha.memo2020.R;

public class CreateComponentDialog {
    public CreateComponentDialog() {
    }

    public void show(Context context, int hintId, String initial_input, int textColor, int bgColor, InputStringDialog.Callback callback){

        InputStringDialog dialog = new InputStringDialog(
                context,
                /* message */   initial_input,
                /* message text color */ textColor,
                /* message bg color */ bgColor,
                /* initial input */ initial_input,
                /* hint */ hintId,
                callback
        );

        dialog.setMaxLength(
                context.getResources().getInteger(R.integer.component_name_max_length)
        );
        dialog.prohibitLineBreak();

        dialog.show();
    }
}
