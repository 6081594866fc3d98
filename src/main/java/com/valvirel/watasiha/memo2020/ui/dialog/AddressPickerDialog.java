/*
 * Shows a dialog in which the user browses to a folder address and confirms it, optionally above a
 * label styled like the component being moved. The address bar and its model hold the current
 * location. Node clicks in the bar and clicks on non-trashed folder shortcuts both set the model's
 * current id, and the shortcut list is tied to the same bar. MyDialog.show wires the buttons
 * through setListener, and OK hands the bar's current id to the caller's callback together with
 * the dialog.
 */
package com.valvirel.watasiha.memo2020.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.ComponentShortcut;
import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.database.myDatabase;
import com.valvirel.watasiha.memo2020.ui.AddressBar;
import com.valvirel.watasiha.memo2020.ui.AddressBarModel;
import com.valvirel.watasiha.memo2020.ui.ComponentShortcutController;
import com.valvirel.watasiha.memo2020.ui.ComponentShortcutRecyclerView;

public class AddressPickerDialog extends MyDialog{
    private Callback callback;
    private AddressBar addressBar;

    public AddressPickerDialog(Context context, myDatabase db, final AddressBarModel addressBarModel,
                               int initialAddressId, Component to_be_moved , Callback callback){
        super(R.layout.dialog_address_picker, context);
        this.callback = callback;

        // With no component given, the message view keeps whatever text and colours the layout
        // defines.
        if(to_be_moved != null){
            TextView textview = dialog.findViewById(R.id.message);
            textview.setText(to_be_moved.getName());
            textview.setTextColor(to_be_moved.getTextColor());
            textview.setBackgroundColor(to_be_moved.getBgColor());
        }

        addressBar = dialog.findViewById(R.id.tag_address);
        addressBar.init(addressBarModel);

        addressBar.setCallback(new AddressBar.Callback() {
            @Override
            public void onNodeClick(int id) {
                // Navigation is written to the shared model, the same place the folder-shortcut
                // clicks below write to.
                addressBarModel.setCurrentId(id);
            }

            @Override
            public int getInitialAddressId() {
                // Starting location the bar asks for, taken from the constructor argument as it
                // was passed.
                return initialAddressId;
            }

            // These two handlers are empty, so this dialog records nothing about the chosen
            // address before OK is pressed.
            @Override
            public void onAddressChange(int id) {

            }

            @Override
            public void saveCurrentAddressId() {

            }
        });

        ComponentShortcutRecyclerView shortcutView = dialog.findViewById(R.id.shortcut);
        // Initialising with the same address bar ties the shortcut list to the location shown in
        // the bar.
        shortcutView.init(db, addressBar);
        shortcutView.setVisibility(View.VISIBLE);

        shortcutView.setComponentShortcutControllerCallback( new ComponentShortcutController.Callback() {
            @Override
            public void onComponentShortcutClick(boolean isTrash, ComponentShortcut shortcut) {
                // a click on a folder outside the trash navigates into it
                if ( !isTrash && shortcut.getType() == Component.Type.FOLDER) {
                    addressBarModel.setCurrentId( shortcut.getComponentId() );
                }
            }
        });
    }

    @Override
    public void show(){
        super.show();
    }

    @Override
    public void setListener(){
        setCancelListener(R.id.cancel);

        Button ok = dialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here; the callback receives it and decides when to
                // close it.
                callback.onOkClick(dialog, addressBar.getCurrentId());
            }
        });
    }

    protected void setCancelListener(int cancel_id){
        Button button = dialog.findViewById(cancel_id);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public interface Callback{
        void onOkClick(Dialog dialog, int address);
    }
}
