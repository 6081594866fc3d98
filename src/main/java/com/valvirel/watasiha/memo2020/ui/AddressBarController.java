/*
 * A thin controller between AddressBar and AddressBarModel. Id changes and moves to the parent go
 * straight to the model, which then notifies the bar. It also builds the child-folder picker,
 * which refuses locked folders with a toast and passes other folders to the callback's
 * onNodeClick.
 */
package com.valvirel.watasiha.memo2020.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.util.mView;

import java.util.List;

public class AddressBarController {

    private AddressBarModel model;
    private AddressBar addressBar;

    public AddressBarController(AddressBarModel model, AddressBar addressBar) {
        this.model = model;
        this.addressBar = addressBar;
    }

    void setCurrentId(int componentId) {
        model.setCurrentId(componentId);
    }

    public void moveToParent() {
        model.moveToParent();
    }

    void showChildrenSelector(final AddressBar.Callback callback, int id) {
        // Child folders of the node whose separator was tapped, queried when the picker opens.
        final List<Component> children = model.selectFolders(id);
        addressBar.showListDialog(children, new mView.ListViewDialog() {
            @Override
            public void onItemClick(Context context, AdapterView<?> parent, View view, int position, long id) {
                // The position maps into the same captured children list that the dialog displays.
                final Component clicked = children.get(position);
                if (clicked.isLocked()){
                    Toast.makeText(context, clicked.getName() + " is locked!", Toast.LENGTH_SHORT).show();
                } else {
                    // The picked folder is not set on the model here; navigation depends on what
                    // the callback's onNodeClick does.
                    callback.onNodeClick(clicked.getId());
                }
            }
        });
    }

}
