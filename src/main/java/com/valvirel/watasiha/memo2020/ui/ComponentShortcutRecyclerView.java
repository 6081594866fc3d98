/*
 * Shows the saved component shortcuts as a horizontal row and keeps that row in step with a
 * ComponentShortcutModel through a ComponentShortcutController. init wires the model (with this
 * view as its Listener), the controller, drag support and the adapter, then asks the controller to
 * load the list. The model reports back through onSet, update and onDelete, which refresh the
 * adapter, the visibility and the size listener. A drag turns each step into a position update on
 * the controller. Choosing delete from a shortcut's popup menu opens a confirmation dialog, and
 * only its yes answer reaches the controller. Whether the row is visible is stored and restored
 * through the controller.
 */
package com.valvirel.watasiha.memo2020.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.ComponentShortcut;
import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.database.myDatabase;
import com.valvirel.watasiha.memo2020.ui.dialog.ConfirmationDialog;

import java.util.List;

public class ComponentShortcutRecyclerView extends RecyclerView implements ComponentShortcutModel.Listener {
    private ComponentShortcutAdapter adapter;
    private ComponentShortcutController componentShortcutController;
    private AddressBar addressBar;
    /**
     * Optional; stays null until setOnSizeChangeListener is called, and onSet checks for that.
     */
    private OnSizeChangeListener onSizeChangeListener;

    public ComponentShortcutRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called before any other method, because the controller and the adapter are only
     * created here. The adapter is made before setComponentShortcut loads the list, so it starts
     * with none.
     */
    public void init(myDatabase myDatabase, AddressBar addressBar) {
        // The model gets this view as its Listener, so its results arrive in onSet, update and
        // onDelete below.
        ComponentShortcutModel model = new ComponentShortcutModel(this, myDatabase);
        componentShortcutController = new ComponentShortcutController(this, model);

        this.addressBar = addressBar;

        // Overridable hook; the editing-prohibited subclass replaces it with nothing, so its rows
        // cannot be dragged.
        attachItemTouchHelper();

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(manager);
        adapter = new ComponentShortcutAdapter(componentShortcutController, model.getShortcutList());
        setAdapter(adapter);

        setComponentShortcut();
        componentShortcutController.loadVisibility(getContext());
    }

    /**
     * Valid only after init, since the controller field is null until then and this call would
     * throw.
     */
    public void setComponentShortcutControllerCallback(ComponentShortcutController.Callback callback) {
        componentShortcutController.setCallback(callback);
    }

    protected void attachItemTouchHelper() {
        // Drag works left and right. Swipe (up) is switched off in getSwipeDirs, so onSwiped is
        // never reached.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                , ItemTouchHelper.UP) {
            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // clearView runs once the dragged item is released, after all the onMove steps of
                // that gesture, so the whole list is rebound a single time at the end.
                ComponentShortcutRecyclerView.this.notifyDataSetChanged();
                adapter.setComponentsPosition();
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder, @NonNull ViewHolder target) {
                // A drag reports one step per neighbour passed: dragging the first item right past
                // the second gives from 0 to 1. Returning true tells ItemTouchHelper the step was
                // accepted.
                int fromPosition = viewHolder.getAbsoluteAdapterPosition();
                int toPosition = target.getAbsoluteAdapterPosition();
                componentShortcutController.updateComponentShortcutPosition(fromPosition, toPosition);
                return true;
            }

            @Override
            public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder) {
                return 0;
            }

            @Override
            public void onSwiped(@NonNull ViewHolder viewHolder, int direction) {
            }
        });
        touchHelper.attachToRecyclerView(this);
    }

    /**
     * Private helper that lets the anonymous drag callback reach the adapter.
     */
    private void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    void notifyItemChanged(final int position) {
        adapter.notifyItemChanged(position);
    }

    /**
     * Only tells the adapter about the move, so the list must already be reordered. Any open popup
     * is closed because it is anchored to a row that has just moved.
     */
    void move(int fromPosition, int toPosition) {
        adapter.notifyItemMoved(fromPosition, toPosition);
        hideMenu();
    }

    AddressBar getAddressBar() {
        return addressBar;
    }

    /**
     * Holds the menu that is open now, or null; each showShortcutMenu call replaces it.
     */
    private PopupMenu popupMenu;

    private void hideMenu() {
        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }
    }

    void showShortcutMenu(ComponentShortcut componentShortcut, View view) {
        popupMenu = new PopupMenu(getContext(), view);
        popupMenu.getMenuInflater().inflate(R.menu.shortcut_item_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem menuItem) {
                // Only the delete item is handled; any other id is ignored.
                if (menuItem.getItemId() == R.id.delete) {
                    ComponentShortcutRecyclerView.this.showDeletingShortCutDialog(componentShortcut);
                }
                return false;
            }
        });
        popupMenu.show();
    }

    private void showDeletingShortCutDialog(final ComponentShortcut componentShortcut) {
        String title = getContext().getString(R.string.delete);
        // For a shortcut named Notes the message reads the delete word, a space, Notes, a blank
        // line and then the explanation text. The dialog takes the shortcut's own text and
        // background colours.
        String msg = title + " " + componentShortcut.getComponentName() + "\n\n" + getContext().getString(R.string.explain_delete_shortcut);
        ConfirmationDialog dialog = new ConfirmationDialog(getContext(), msg, componentShortcut.getTextColor(),
                componentShortcut.getBgColor(), title, 2, new ConfirmationDialog.Callback() {
            @Override
            public void yes() {
                // Deletion happens only on yes; no leaves everything as it was.
                componentShortcutController.deleteShortCut(componentShortcut);
            }

            @Override
            public void no() {
            }
        });
        dialog.show();
    }

    private void setComponentShortcutList(List<ComponentShortcut> list) {
        adapter.setDataList(list);
    }

    public void setComponentShortcut() {
        componentShortcutController.setComponentShortcut();
    }

    public void onComponentUpdate(Component component) {
        componentShortcutController.updateShortcutIfExist(component);
    }

    /**
     * A deletion reloads the whole list instead of removing a single row.
     */
    public void onComponentDelete() {
        setComponentShortcut();
    }

    /**
     * Overload taking a boolean; false maps to GONE, so the hidden row takes no layout space.
     */
    void setVisibility(boolean visible) {
        if (visible) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    public void saveVisibility() {
        // Stored as a boolean, so INVISIBLE is saved the same way as GONE.
        componentShortcutController.saveVisibility(getContext(), getVisibility() == VISIBLE);
    }

    /**
     * ショートカットの表示件数が変化した
     */
    public interface OnSizeChangeListener {
        void onSizeChange(int newSize);
    }

    public void setOnSizeChangeListener(OnSizeChangeListener listener) {
        this.onSizeChangeListener = listener;
    }

    @Override
    public void onDelete() {
        setComponentShortcut();
    }

    @Override
    public void update(int position) {
        // Redraws only the row at this position.
        notifyItemChanged(position);
    }

    @Override
    public void onSet(List<ComponentShortcut> list) {
        // When the list is empty the view is hidden and the adapter keeps its old list, which the
        // model has emptied. The size listener is still told the new size, including 0.
        if (list.size() == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            setComponentShortcutList(list);
        }

        if (onSizeChangeListener != null) {
            onSizeChangeListener.onSizeChange(list.size());
        }
    }
}
