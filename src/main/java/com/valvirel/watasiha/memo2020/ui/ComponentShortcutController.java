/*
 * Connects the shortcut list view, ComponentShortcutModel and an outside callback. A click is
 * forwarded with a trash flag looked up in the model. A reorder updates the model's list and
 * database before moving the row in the view. Deletes, edits, reloads and visibility go to the
 * model or preferences. Until a callback is set, clicks are ignored.
 */
package com.valvirel.watasiha.memo2020.ui;

import android.content.Context;
import android.view.View;

import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.ComponentShortcut;

public class ComponentShortcutController {

    public interface Callback {
        void onComponentShortcutClick(boolean isTrash, ComponentShortcut componentShortcut);
    }

    private Callback callback;
    private ComponentShortcutModel componentShortcutModel;
    private ComponentShortcutRecyclerView componentShortcutRecyclerView;

    public ComponentShortcutController(ComponentShortcutRecyclerView componentShortcutRecyclerView,
                                       ComponentShortcutModel componentShortcutModel) {
        this.componentShortcutRecyclerView = componentShortcutRecyclerView;
        this.componentShortcutModel = componentShortcutModel;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void onComponentShortcutClick(ComponentShortcut componentShortcut) {
        if (callback != null) {
            // The trash check runs at click time against the database, so a component moved to
            // trash after loading is still reported as trash.
            callback.onComponentShortcutClick(componentShortcutModel.isTrash(componentShortcut.getComponentId()), componentShortcut);
        }
    }

    /**
     * Positions are list indices; the model moves its list first and the view then shows the same
     * move, keeping both in step. Example: (3, 0) moves the fourth shortcut to the front.
     */
    public void updateComponentShortcutPosition(int fromPosition, int targetPosition) {
        // データベースの更新
        componentShortcutModel.updateComponentShortcutPosition(fromPosition, targetPosition);
        // recyclerViewの更新
        componentShortcutRecyclerView.move(fromPosition, targetPosition);
    }

    private void setAddress(ComponentShortcut componentShortcut) {
        componentShortcutRecyclerView.getAddressBar().setCurrentId(componentShortcut.getComponentId());
    }

    public void showShortcutMenu(ComponentShortcut componentShortcut, View view) {
        componentShortcutRecyclerView.showShortcutMenu(componentShortcut, view);
    }

    public void deleteShortCut(ComponentShortcut componentShortcut) {
        // Only the stored shortcut is removed here; the model reports onDelete to its listener
        // when the delete succeeds.
        componentShortcutModel.deleteShortCut(componentShortcut);
    }

    // 編集したコンポーネントがショートカットに登録されていたら、ショートカットを更新する
    void updateShortcutIfExist(Component component) {
        componentShortcutModel.updateShortcutIfExist(component);
    }

    void setComponentShortcut() {
        componentShortcutModel.setComponentShortcut();
    }

    void saveVisibility(Context applicationContext, boolean visible) {
        // Saved through myPreferences, separately from the shortcut rows in the database.
        componentShortcutModel.saveVisibility(applicationContext, visible);
    }

    void loadVisibility(Context context) {
        // Visibility is read from preferences and applied to the shortcut view.
        componentShortcutRecyclerView.setVisibility(componentShortcutModel.loadVisibility(context));
    }

}
