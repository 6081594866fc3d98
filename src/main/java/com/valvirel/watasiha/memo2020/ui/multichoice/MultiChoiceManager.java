/*
 * Holds the ordered list of selected components and turns changes to it into count, start and end
 * notifications for one optional callback. The list is created on first access through
 * getSelectedComponents. A null callback makes every method change the list silently.
 */
package com.valvirel.watasiha.memo2020.ui.multichoice;

import com.valvirel.watasiha.memo2020.Component;

import java.util.LinkedList;
import java.util.List;

/**
 * 複数選択の状態を管理する
 */
public class MultiChoiceManager {

    private List<Component> selectedComponents;
    private Callback callback;

    public MultiChoiceManager(Callback callback) {
        this.callback = callback;
    }

    /**
     * A component already in the list is stored again and counted twice, and start fires only when
     * the size becomes exactly one.
     */
    public void add(Component component) {
        getSelectedComponents().add(component);
        if (callback != null) {
            callback.onChangeCount(getSelectedComponents().size());
            // 複数選択のスタートなら
            if (getSelectedComponents().size() == 1) {
                callback.start();
            }
        }
    }

    public void remove(Component component) {
        // Removes one occurrence by equals. The count is reported even when nothing was removed,
        // and end fires whenever the size is zero afterwards, including removal from an empty
        // list.
        getSelectedComponents().remove(component);
        if (callback != null) {
            callback.onChangeCount(getSelectedComponents().size());
            // 0になった == multiChoiceが終了
            if (getSelectedComponents().size() == 0) {
                callback.end();
            }
        }
    }

    public void clear() {
        // end fires even when the list was already empty, and no count is sent.
        getSelectedComponents().clear();
        if (callback != null) {
            callback.end();
        }
    }

    public boolean isSelected(Component component) {
        return getSelectedComponents().contains(component);
    }

    public boolean isContainLocked() {
        for (Component component : selectedComponents) {
            if (component.isLocked()) {
                return true;
            }
        }
        return false;
    }

    public List<Component> getSelectedComponents() {
        // A LinkedList keeps the components in the order they were selected.
        if (selectedComponents == null) {
            selectedComponents = new LinkedList<>();
        }
        return selectedComponents;
    }

    public interface Callback {
        void onChangeCount(int count);
        void start();
        void end();
    }

}
