/*
 * Wraps a RecyclerView with a ComponentAdapter and a grid layout, taking the column count from
 * saved preferences. Drag-to-reorder can be switched on or off through an ItemTouchHelper. As a
 * Tags.Observer, it applies successful tag deletions and renames to the loaded components and
 * rebinds the rows, so the list shows tag changes without reloading. The remaining methods pass
 * straight through to the adapter.
 */
package com.valvirel.watasiha.memo2020.ui.hometrash;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.Tags;
import com.valvirel.watasiha.memo2020.database.myPreferences;

import java.util.List;

public class ComponentRecyclerView implements Tags.Observer{
    private RecyclerView recyclerView;
    private ComponentAdapter adapter;
    private ItemTouchHelper itemTouchHelper;

    public ComponentRecyclerView(ComponentAdapter.ComponentListener  componentListener, boolean draggable, RecyclerView recyclerView, List<Component> componentList) {
        this.recyclerView = recyclerView;
        if(draggable) addItemTouchHelper();
        // The column count is read from saved preferences each time a wrapper is built.
        setColNum(myPreferences.getInstance().readComponentColumnNumber(recyclerView.getContext()));
        adapter = new ComponentAdapter(recyclerView, componentListener, componentList);
        recyclerView.setAdapter(adapter);
    }


    public void setComponentList( List<Component> componentList) {
        adapter.setDataList(componentList);
    }


    public void add( List<Component> componentList) {
        adapter.addData(componentList);
    }

    public void notifyItemChanged(Component component) {
        adapter.notifyItemChanged(component);
    }

    public void notifyItemRangeInserted(int positionStart, int size) {
        adapter.notifyItemRangeInserted(positionStart, size);
    }

    public void addItemTouchHelper() {
       if(itemTouchHelper == null) {
            // Drag is allowed in all four directions; LEFT is given as a swipe direction, but
            // getSwipeDirs below returns 0, so no row can be swiped.
            itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, ItemTouchHelper.LEFT) {

                @Override
                public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

                }

                @Override
                public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                    super.clearView(recyclerView, viewHolder);
                    // Runs once a drag ends, renumbering every component from its final place in
                    // the list.
                    adapter.setComponentsPosition();
                }

                @Override
                public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder fromViewHolder, int fromPos, @NonNull RecyclerView.ViewHolder toViewHolder, int toPos, int x, int y) {
                    super.onMoved(recyclerView, fromViewHolder, fromPos, toViewHolder, toPos, x, y);
                    // Each step of a drag moves the item one hop in the adapter's list and tells
                    // the listener; because onMove returns true, every target row is accepted.
                    adapter.moveData(fromPos, toPos);
                }

                @Override
                public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                    return true;
                }

                @Override
                public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                    return 0;
                }
            });
       }
        // The helper is created once and reused, so turning drag back on after
        // removeItemTouchHelper attaches the same instance again.
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    public void removeItemTouchHelper() {
        if(itemTouchHelper != null) {
            // Attaching to null detaches the helper and keeps it for a later addItemTouchHelper.
            itemTouchHelper.attachToRecyclerView(null);
        }
    }


    public void setColNum(int colNum) {
            // A new GridLayoutManager replaces the current one, so the column count can change at
            // run time.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(recyclerView.getContext(), colNum);
            recyclerView.setLayoutManager(gridLayoutManager);
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    public void uncheckAll() {
        // Rebinding every row rereads isSelected for each checkbox, so the checkboxes follow
        // whatever the selection state now holds.
        adapter.notifyDataSetChanged();
    }

    public void setFontSize(int sp) {
        adapter.setFontSize(sp);
    }


    @Override
    public void onCreateTag(String tagName, boolean isSuccess) {

    }

    @Override
    public void onDeleteTag(String tagName, boolean isSuccess) {
        if(isSuccess) {
            adapter.removeTag(tagName);
            // Any row may have lost the tag, so all rows are rebound; a failed operation changes
            // nothing.
            adapter.notifyItemRangeChanged(0,adapter.getItemCount());
        }
    }

    @Override
    public void onRenameTag(String oldName, String newName, boolean isSuccess) {
        if(isSuccess) {
            adapter.renameTag(oldName, newName);
            adapter.notifyItemRangeChanged(0,adapter.getItemCount());
        }
    }

    @Override
    public void onUpdateTag(Component component, boolean isSuccess) {
        if(isSuccess) {
            // Only the one component whose tags changed is rebound.
            adapter.notifyItemChanged(component);
        }
    }

}
