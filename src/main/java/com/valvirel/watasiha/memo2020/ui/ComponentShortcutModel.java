/*
 * Keeps the in-memory shortcut list in step with myDatabase and reports changes to a Listener:
 * onSet after a reload, onDelete after a successful delete, and update with a position after a
 * shortcut's display fields change. setComponentShortcut must run before any call that reads
 * shortcutList, which is null until then. Shortcut-bar visibility is stored in preferences.
 */
package com.valvirel.watasiha.memo2020.ui;

import android.content.Context;

import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.ComponentShortcut;
import com.valvirel.watasiha.memo2020.database.myDatabase;
import com.valvirel.watasiha.memo2020.database.myPreferences;

import java.util.List;

public class ComponentShortcutModel {

    interface Listener {
        void onSet(List<ComponentShortcut> shortcutList);
        void onDelete();
        void update(int position);
    }

    private Listener listener;
    private myDatabase myDatabase;

    private List<ComponentShortcut> shortcutList;

    public ComponentShortcutModel(Listener listener, myDatabase myDatabase) {
        this.listener = listener;
        this.myDatabase = myDatabase;
    }

    void updateComponentShortcutPosition(int fromPosition, int targetPosition) {
        // リストの並び替え
        ComponentShortcut movedShortcut = shortcutList.remove(fromPosition);
        shortcutList.add(targetPosition, movedShortcut);
        // データベースの更新
        myDatabase.updateShortcutPosition(movedShortcut, fromPosition, targetPosition);
    }

    void deleteShortCut(ComponentShortcut componentShortcut) {
        boolean result = myDatabase.deleteShortcut(componentShortcut);
        // If the delete fails, nothing is reported and the in-memory list is unchanged.
        if (result){
            listener.onDelete();
        }
    }

    // 編集したコンポーネントがショートカットに登録されていたら、ショートカットを更新する
    void updateShortcutIfExist(Component component) {
        ComponentShortcut componentShortcut = getShortcut(component);
        if (componentShortcut == null) {
            return;
        }
        // Only the name and colors are copied; the shortcut's position and component id stay the
        // same.
        componentShortcut.setComponentName(component.getName());
        componentShortcut.setTextColor(component.getTextColor());
        componentShortcut.setBgColor(component.getBgColor());
        // The stored position is sent, so it must match the list index for the right row to
        // redraw.
        listener.update(componentShortcut.getPosition());
    }

    List<ComponentShortcut> getShortcutList() {
        return this.shortcutList;
    }

    // ShortCutを設定する
    void setComponentShortcut() {
        if (shortcutList != null) {
            // The previous list is emptied before it is replaced, so anything still holding that
            // reference sees an empty list.
            shortcutList.clear();
        }
        shortcutList = myDatabase.selectAllComponentShortcuts();
        listener.onSet(shortcutList);
    }

    private ComponentShortcut getShortcut(Component component) {
        // Searches the list by component id and returns the first match, or null when the
        // component has no shortcut.
        for (ComponentShortcut shortcut : shortcutList) {
            if (component.getId() == shortcut.getComponentId()) {
                return shortcut;
            }
        }
        return null;
    }

    boolean isTrash(int componentId) {
        return myDatabase.isTrash(componentId);
    }

    void saveVisibility(Context applicationContext, boolean visible) {
        myPreferences.getInstance().writeShortcutVisibility(applicationContext, visible);
    }

    boolean loadVisibility(Context applicationContext) {
        return myPreferences.getInstance().readShortcutVisible(applicationContext);
    }

}
