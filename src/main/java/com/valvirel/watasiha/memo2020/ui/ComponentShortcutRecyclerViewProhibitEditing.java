/*
 * Component shortcut row that turns off drag-to-reorder and the long-press delete menu by
 * overriding both hooks with empty bodies. Its shortcuts can still be shown and refreshed, but the
 * user cannot move or delete them from this view.
 */
package com.valvirel.watasiha.memo2020.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valvirel.watasiha.memo2020.ComponentShortcut;

/**
 * 移動禁止
 */
public class ComponentShortcutRecyclerViewProhibitEditing extends ComponentShortcutRecyclerView {
    public ComponentShortcutRecyclerViewProhibitEditing(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void attachItemTouchHelper() {
        // なにもしない
    }

    @Override
    void showShortcutMenu(ComponentShortcut componentShortcut, View view) {
        // なにもしない
    }
}
