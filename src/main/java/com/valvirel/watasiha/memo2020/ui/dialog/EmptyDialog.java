/*
 * Provides a blank, full-width dialog that the caller fills with views and closes itself. Unlike
 * the other MyDialog subclasses, it can be cancelled with back or an outside touch.
 */
package com.valvirel.watasiha.memo2020.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.valvirel.watasiha.memo2020.R;

public class EmptyDialog extends MyDialog{

    public EmptyDialog(Context context){
        super(R.layout.dialog_empty, context);
        // Overrides the non-cancelable setting made in MyDialog's constructor.
        dialog.setCancelable(true);
    }

    public void add(View v){
        // Views are appended to the layout's root in the order add is called.
        LinearLayout root = dialog.findViewById(R.id.root);
        root.addView(v);
    }

    public void dismiss(){
        dialog.dismiss();
    }

    @Override
    public void setListener() {

    }
}
