/*
 * Loads the groups once from the controller into GroupAdapter, whose list the rows show. A
 * successful create, rename or delete reloads the whole list from the store. A drag asks the
 * controller to move the stored positions first and reorders the local list only if that succeeds.
 * The current group id is read from the controller at each bind and at each delete, never cached
 * here.
 */
package com.valvirel.watasiha.memo2020.tab.groupselector;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.tab.TabGroup;
import com.valvirel.watasiha.memo2020.tab.TabGroupController;
import com.valvirel.watasiha.memo2020.ui.dialog.ConfirmationDialog;
import com.valvirel.watasiha.memo2020.ui.dialog.InputStringDialog;
import com.valvirel.watasiha.memo2020.util.mView;

import java.util.List;

/**
 * Dialog listing the tab groups, the current one in bold. Tapping a group reports it and closes
 * the dialog; each row can be renamed or deleted, dragged to reorder, and the create button adds
 * a group.
 */
public class DialogTabGroupList {

    /**
     * Receives the tapped group; the dialog itself doesn't change the current group and closes
     * right after the call.
     */
    public interface Callback {
        void onSelect(TabGroup tabGroup);
    }

    private final Dialog dialog;
    private final TabGroupController tabGroupController;
    private final Callback callback;
    /**
     * Owns the list the rows show: reload replaces it, and drags reorder it in place.
     */
    private final GroupAdapter adapter;

    public DialogTabGroupList(Context context, TabGroupController tabGroupController, Callback callback) {
        this.tabGroupController = tabGroupController;
        this.callback = callback;
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_tab_group_list);
        mView.setDialogWidth(dialog, 1.0);

        RecyclerView items = dialog.findViewById(R.id.items);
        items.setLayoutManager(new LinearLayoutManager(context));
        // The groups are read once here; later changes reach the rows only through reload or a
        // drag.
        adapter = new GroupAdapter(tabGroupController.selectTabGroups());
        items.setAdapter(adapter);
        attachItemTouchHelper(items);

        dialog.findViewById(R.id.close).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.create).setOnClickListener(v -> create());
    }

    public void show() {
        dialog.show();
    }

    /**
     * Reads the whole list again instead of patching it, so names and order come back as stored;
     * notifyDataSetChanged rebinds every row, which also refreshes the bold mark.
     */
    private void reload() {
        adapter.groups = tabGroupController.selectTabGroups();
        adapter.notifyDataSetChanged();
    }

    private void select(TabGroup tabGroup) {
        callback.onSelect(tabGroup);
        dialog.dismiss();
    }

    private void create() {
        // Starts from an empty name. The controller's result goes back to the input dialog, and
        // the list reloads only on success, so a failed create leaves the rows unchanged.
        askName("", input -> {
            boolean ok = tabGroupController.create(input);
            if (ok) reload();
            return ok;
        });
    }

    private void rename(TabGroup tabGroup) {
        // Prefills the current name and follows the same success rule as create.
        askName(tabGroup.getName(), input -> {
            boolean ok = tabGroupController.rename(tabGroup.getId(), input);
            if (ok) reload();
            return ok;
        });
    }

    /**
     * Shared by create and rename: a one-line input titled with the tab group string, built on
     * this dialog's context.
     */
    private void askName(String initial, InputStringDialog.Callback onOk) {
        InputStringDialog inputDialog = new InputStringDialog(dialog.getContext(),
                dialog.getContext().getString(R.string.tab_group), Color.LTGRAY, Color.BLACK,
                initial, R.string.hint_tab_group_name, onOk);
        inputDialog.prohibitLineBreak();
        inputDialog.show();
    }

    private void delete(TabGroup tabGroup) {
        Context context = dialog.getContext();
        // The current group stays, so a group is always selected.
        if (tabGroup.getId() == tabGroupController.getCurrentId()) {
            Toast.makeText(context, R.string.cannot_delete_current_tab_group, Toast.LENGTH_SHORT).show();
            return;
        }
        // Its tabs go with the group, so the delete needs a confirmation.
        new ConfirmationDialog(context,
                context.getString(R.string.confirmation_delete_tab_group, tabGroup.getName()),
                Color.LTGRAY, Color.BLACK, context.getString(R.string.delete), 1,
                new ConfirmationDialog.Callback() {
                    @Override
                    public void yes() {
                        // A failed delete shows a toast and leaves the list as it was.
                        if (tabGroupController.delete(tabGroup.getId())) {
                            reload();
                        } else {
                            Toast.makeText(context, R.string.fail, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void no() {
                    }
                }).show();
    }

    private void attachItemTouchHelper(RecyclerView items) {
        // Drag directions are up and down only; the swipe directions are 0.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // Example: dragging the row at 2 onto the row at 0 calls move(id, 2, 0). On
                // success the group moves from index 2 to 0, the rows between shift down by one,
                // and notifyItemMoved animates just that move. If the store refuses, returning
                // false keeps the row in place.
                int from = source.getAbsoluteAdapterPosition();
                int to = target.getAbsoluteAdapterPosition();
                // The list follows only when the stored positions have moved.
                if (!tabGroupController.move(adapter.groups.get(from).getId(), from, to)) return false;
                // The removal runs first, so inserting at to leaves the group exactly at index to
                // in the new list, whether it moved up or down.
                adapter.groups.add(to, adapter.groups.remove(from));
                adapter.notifyItemMoved(from, to);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // drag only, no swipe.
            }
        }).attachToRecyclerView(items);
    }

    private class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {

        class GroupViewHolder extends RecyclerView.ViewHolder {
            private final TextView textView;
            private final View rename;
            private final View delete;

            /**
             * The shared list row; its edit button renames, and the progress view is not used.
             */
            GroupViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.textView);
                rename = itemView.findViewById(R.id.edit);
                delete = itemView.findViewById(R.id.delete);
                itemView.findViewById(R.id.progress).setVisibility(View.GONE);
            }
        }

        private List<TabGroup> groups;

        GroupAdapter(List<TabGroup> groups) {
            this.groups = groups;
        }

        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated without a parent, so its layout params are set by hand to fill
            // the list's width.
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.list, null);
            row.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            return new GroupViewHolder(row);
        }

        @Override
        public void onBindViewHolder(GroupViewHolder holder, int position) {
            final TabGroup tabGroup = groups.get(position);
            holder.textView.setText(tabGroup.getName());
            // The current id is asked for at each bind, so a reload shows the bold mark wherever
            // the model has it at that moment.
            boolean isCurrent = tabGroup.getId() == tabGroupController.getCurrentId();
            holder.textView.setTypeface(null, isCurrent ? Typeface.BOLD : Typeface.NORMAL);
            // The listeners capture the bound group, not the position, so they act on the group
            // the row shows.
            holder.textView.setOnClickListener(v -> select(tabGroup));
            holder.rename.setOnClickListener(v -> rename(tabGroup));
            holder.delete.setOnClickListener(v -> delete(tabGroup));
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }
    }
}
