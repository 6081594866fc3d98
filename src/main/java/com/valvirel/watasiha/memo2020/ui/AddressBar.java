/*
 * A horizontally scrolling breadcrumb bar for the component hierarchy. AddressBarModel holds the
 * current id and calls onCurrentIdChange, which rebuilds one node per ancestor;
 * AddressBarController routes id changes and opens the child-folder picker. Calls must come in
 * order: a constructor, then init to attach the model and controller, then setCallback, because
 * setCurrentId needs the controller and every rebuild calls the callback.
 */
package com.valvirel.watasiha.memo2020.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.util.mView;

import java.util.List;

public class AddressBar extends HorizontalScrollView implements AddressBarModel.AddressListener  {

    public interface Callback {
        int getInitialAddressId();
        void saveCurrentAddressId();
        void onAddressChange(int id);
        void onNodeClick(int componentId);
    }

    private AddressBarModel model;
    private AddressBarController controller;
    private Callback callback;
    private LinearLayout nodes;

    public AddressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.address_bar, this);

        nodes = findViewById(R.id.nodes);
    }

    public AddressBar(Context context) {
        super(context);
        inflate(context, R.layout.address_bar, this);

        nodes = findViewById(R.id.nodes);
    }

    /**
     * Registers this view as the model's listener, so every id change redraws the nodes.
     */
    public void init(AddressBarModel model) {
        this.model = model;
        this.model.setListener(this);
        this.controller = new AddressBarController(model, this);
    }

    /**
     * The outgoing callback, if any, saves the current id before the incoming one supplies the id
     * to show. The new callback must not be null.
     */
    public void setCallback(Callback callback) {
        saveCurrentId();
        this.callback = callback;
        setCurrentId(this.callback.getInitialAddressId());
    }

    public void saveCurrentId() {
        if (callback != null) {
            callback.saveCurrentAddressId();
        }
    }

    public void setCurrentId(int componentId) {
        controller.setCurrentId(componentId);
    }

    /**
     * Setting the same id again re-queries the ancestry and child-folder count, redrawing nodes
     * after a rename or folder change.
     */
    public void reload() {
        setCurrentId(getCurrentId());
    }

    public void moveToParent() {
        controller.moveToParent();
    }

    public boolean isRootOrTrash() {
        return model.isRootOrTrash();
    }

    /**
     * Each node has a text button that reports its component id to the callback and a separator
     * that opens a picker of that component's child folders.
     */
    private View getNodeButton(Component component) {

        LinearLayout nodeView = (LinearLayout)LayoutInflater.from(nodes.getContext())
                .inflate(R.layout.address_node, null, false);
        TextView nodeText = nodeView.findViewById(R.id.node);
        nodeText.setText(component.getName());
        nodeText.setTextColor(component.getTextColor());
        nodeText.setBackgroundColor(component.getBgColor());

        nodeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onNodeClick(component.getId());
            }
        });

        TextView separator = nodeView.findViewById(R.id.separator);
        separator.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.showChildrenSelector(callback, component.getId());
            }
        });

        return nodeView;
    }

    /**
     * Called by the controller; the picker dialog uses this bar's context.
     */
    void showListDialog(final List<Component> children, final mView.ListViewDialog listener) {
        mView.makeListViewDialog(nodes.getContext(), children, listener).show();
    }

    public int getCurrentId() {
        return model.getCurrentId();
    }

    public String getFullName() {
        return model.getFullName();
    }

    public AddressBarModel getModel() {
        return model;
    }

    public AddressBarController getController() {
        return controller;
    }

    @Override
    public void onCurrentIdChange(int id, List<Component> addressInfo, boolean isLastAddressEmpty) {
        nodes.removeAllViews();
        for (Component component : addressInfo) {
            // Inserting at index 0 reverses addressInfo, so the model's deepest-first list appears
            // left to right: [current, parent, root] shows root, parent, current, with the current
            // node at index size - 1.
            nodes.addView(getNodeButton(component), 0);
        }
        if (isLastAddressEmpty) {
            // When the current component has no child folders, its rightmost node loses its
            // separator, because there is nothing to pick.
            LinearLayout last = (LinearLayout) nodes.getChildAt(addressInfo.size() - 1);
            last.removeViewAt(1);// separatorを削除
        }
        // Posted so the scroll happens after layout, when the new width is known. Scrolling by the
        // whole width stops at the end, keeping the current node in view.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(nodes.getWidth(), 0);
            }
        });
        // Reported after the nodes are rebuilt, while the scroll is still pending.
        callback.onAddressChange(id);
    }

}
