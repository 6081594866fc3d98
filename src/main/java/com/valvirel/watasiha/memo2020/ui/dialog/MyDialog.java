/*
 * Base class for the app's layout-based dialogs. The constructor creates a title-less, full-width,
 * non-cancelable dialog from a layout resource, and show wires the subclass's listeners through
 * setListener before displaying it.
 */
package com.valvirel.watasiha.memo2020.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.valvirel.watasiha.memo2020.util.mView;

public abstract class MyDialog {
    int layout;
    protected Dialog dialog;
    Context context;

    public MyDialog(int _layout, Context _context) {
        this.layout = _layout;
        this.context = _context;

        this.dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);

        mView.setDialogWidth(dialog, 1.0);

        // Back presses and outside touches do not close it; subclasses close it from their buttons
        // or change this setting.
        dialog.setCancelable(false);
    }

    /**
     * Leaves dialog, layout and context unset, for subclasses that build their own.
     */
    MyDialog() {

    }

    public void show() {
        // Runs on every show, so a subclass's listeners are reattached each time the dialog is
        // displayed.
        setListener();
        dialog.show();
    }

    public abstract void setListener();

    protected void setCancelListener(int cancel_id) {
        Button button = dialog.findViewById(cancel_id);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
