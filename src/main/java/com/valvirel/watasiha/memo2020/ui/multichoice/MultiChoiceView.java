/*
 * Shows and configures the command bar for multi-selection and forwards its button clicks to the
 * MultiChoiceController it creates in the constructor. Which buttons are visible depends on two
 * things: whether a locked component is selected, as decided by the controller, and the trash flag
 * set by the owning screen. In trash mode restore replaces move, and delete calls
 * deleteSelectedInTheTrash instead of tossSelectedInTheTrash. Buttons missing from a layout are
 * skipped, so layouts with different command sets can use this class. The list of rows comes from
 * the listener passed in.
 */
package com.valvirel.watasiha.memo2020.ui.multichoice;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirel.watasiha.memo2020.MainActivity;
import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.ui.hometrash.ComponentRecyclerView;

/**
 * 複数選択時のコマンド表示を管理する
 */
public class MultiChoiceView {

    private MultiChoiceListener multiChoiceListener;
    /**
     * Stays false until setTrash(true), and is read on each delete click and each time the full
     * command set is shown.
     */
    private boolean isTrash = false;
    private View commandsRootView;
    private MultiChoiceController controller;

    public MultiChoiceView(View commandsRootView, MainActivity mainActivity, MultiChoiceListener multiChoiceListener) {
        this.commandsRootView = commandsRootView;
        this.multiChoiceListener = multiChoiceListener;
        // Created here so every click listener attached next has a controller to call.
        controller = new MultiChoiceController(this, mainActivity);
        setMultiChoiceCommandsListener();
    }

    public void setTrash(boolean isTrash) {
        // Buttons already on screen are not refreshed; the flag takes effect at the next
        // setMultiChoiceCommandsAll call or delete click.
        this.isTrash = isTrash;
    }

    private Context getContext() {
        return commandsRootView.getContext();
    }

    public MultiChoiceController getController() {
        return controller;
    }

    public void unselectAll() {
        // If the listener or its recycler view is absent, nothing is unchecked.
        if (multiChoiceListener != null) {
            ComponentRecyclerView recyclerView = multiChoiceListener.getComponentRecyclerView();
            if (recyclerView != null) {
                recyclerView.uncheckAll();
            }
        }
    }

    public void setSelectedItemCount(int count) {
        ((TextView) commandsRootView.findViewById(R.id.selectedSize)).setText(count + "");
    }

    public void showMultiChoiceCommands() {
        commandsRootView.setVisibility(View.VISIBLE);
    }

    public void hideMultiChoiceCommands() {
        commandsRootView.setVisibility(View.GONE);
    }

    // 選択したコンポーネントの中にLockedの物が含まれた場合
    public void setMultiChoiceCommandsOnlyUnlock() {
        LinearLayout commands = commandsRootView.findViewById(R.id.commands);
        // Every child is hidden first and only unlock is shown again, so a selection that holds a
        // locked item can only be unlocked.
        for (int i = 0, childCount = commands.getChildCount(); i < childCount; i++) {
            commands.getChildAt(i).setVisibility(View.GONE);
        }
        commands.findViewById(R.id.unlock).setVisibility(View.VISIBLE);
    }

    // 選択したコンポーネントの中にlockedの物が含まれていない場合
    public void setMultiChoiceCommandsAll() {
        LinearLayout commands = commandsRootView.findViewById(R.id.commands);
        // All children are shown first and then the trash flag corrects restore and move; in the
        // trash, restore stays visible and move is hidden.
        for (int i = 0, childCount = commands.getChildCount(); i < childCount; i++) {
            commands.getChildAt(i).setVisibility(View.VISIBLE);
        }
        setRestoreButtonVisibility();
        setMoveButtonVisibility();
    }

    private void setRestoreButtonVisibility() {
        View restore = commandsRootView.findViewById(R.id.restore);
        // A layout may lack this button, and then nothing changes.
        if (restore != null) {
            if (isTrash) {
                restore.setVisibility(View.VISIBLE);
            } else {
                restore.setVisibility(View.GONE);
            }
        }
    }

    private void setMoveButtonVisibility() {
        View move = commandsRootView.findViewById(R.id.move);
        if (move != null) {
            if (isTrash) {
                move.setVisibility(View.GONE);
            } else {
                move.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setMultiChoiceCommandsListener() {
        View.OnClickListener hideCommands = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.cancel();
            }
        };
        // Cancel is looked up without a null check, so every command layout has to contain it.
        commandsRootView.findViewById(R.id.cancel).setOnClickListener(hideCommands);

        setListenerIfPresent(R.id.update_color, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.updateSelectedComponentsColor();
            }
        });
        setListenerIfPresent(R.id.move, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.moveSelected();
            }
        });
        setListenerIfPresent(R.id.copy, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.copySelected();
            }
        });
        setListenerIfPresent(R.id.delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trash flag is read when the button is pressed, not when the listener is
                // attached.
                if (isTrash) {
                    controller.deleteSelectedInTheTrash();
                } else {
                    controller.tossSelectedInTheTrash();
                }
            }
        });
        setListenerIfPresent(R.id.tag, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.appendTags();
            }
        });
        setListenerIfPresent(R.id.restore, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.restoreSelected();
            }
        });
        setListenerIfPresent(R.id.lock, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.lockSelected();
            }
        });
        setListenerIfPresent(R.id.unlock, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.unlockSelected();
            }
        });
    }

    protected void setListenerIfPresent(int resId, View.OnClickListener onClickListener) {
        // An id missing from the layout is skipped without any error.
        View view = commandsRootView.findViewById(resId);
        if (view != null) {
            view.setOnClickListener(onClickListener);
        }
    }

    public ComponentRecyclerView getComponentRecyclerView()
    {
        // Needs a non-null listener, and the recycler view it returns may itself be null.
        return multiChoiceListener.getComponentRecyclerView();
    }

    public View getCommandsRootView() {
        return commandsRootView;
    }

    public interface MultiChoiceListener {
        ComponentRecyclerView getComponentRecyclerView();
    }
}
