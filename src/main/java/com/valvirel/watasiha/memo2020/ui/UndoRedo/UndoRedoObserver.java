/*
 * Keeps the undo and redo history for one UndoRedoSubject and drives the two buttons that trigger
 * it. The subject reports each edit through push, which discards the redo history and caps the
 * undo stack by dropping the oldest entry. undo and redo move a command between the two stacks
 * after asking the subject to apply it in reverse or forward. A button is hidden and grey while
 * its stack is empty and visible and white otherwise. Discarded commands go back to the shared
 * command pool.
 */
package com.valvirel.watasiha.memo2020.ui.UndoRedo;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.util.mUtil;

import java.util.Stack;

public class UndoRedoObserver {

    private UndoRedoSubject subject;
    private ImageButton undo_button, redo_button;
    /**
     * Maximum undo depth; a push that makes 31 entries drops the oldest one.
     */
    private final int limit = 30;
    /**
     * Commands that were undone and wait to be reapplied; any new edit empties this stack.
     */
    private Stack<UndoRedoCommand> toBeRedo = new Stack<>();
    private Stack<UndoRedoCommand> toBeUndo = new Stack<>();

    public UndoRedoObserver(UndoRedoSubject subject) {
        setSubject(subject);
    }

    private void setSubject(UndoRedoSubject subject) {
        this.subject = subject;
        // The subject calls push on whatever observer it holds, so this registration must happen
        // before the EditText is edited.
        subject.registerObserver(this);
    }

    /**
     * Creates the button once and returns the same instance on later calls, whatever context is
     * passed then; it starts hidden and grey until something is pushed.
     */
    public ImageView getUndoButton(Context context) {
        if (undo_button == null) {
            undo_button = new ImageButton(context);
            undo_button.setImageResource(R.drawable.ic_undo);
            setEmptyColor(undo_button);
            undo_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    undo();
                }
            });
        }
        return undo_button;
    }


    public ImageView getRedoButton(Context context) {
        if (redo_button == null) {
            redo_button = new ImageButton(context);
            redo_button.setImageResource(R.drawable.ic_redo);
            setEmptyColor(redo_button);
            redo_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    redo();
                }
            });
        }
        return redo_button;
    }

    /**
     * The adopted button gets the empty look regardless of the current stack, and push only
     * restyles on the change from 0 to 1 entries. Call this before history is recorded, or the
     * button stays hidden while entries exist.
     */
    public void setUndoButton(ImageButton button) {
        undo_button = button;
        setEmptyColor(undo_button);
        undo_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                undo();
            }
        });
    }

    public void setRedoButton(ImageButton button) {
        redo_button = button;
        setEmptyColor(redo_button);
        redo_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redo();
            }
        });
    }

    /**
     * Takes the newest edit, has the subject reverse it and keeps it for redo; does nothing on an
     * empty stack.
     */
    private void undo() {
        if (toBeUndo.size() > 0) {
            UndoRedoCommand c = pop(toBeUndo);
            subject.undo(c);
            push(toBeRedo, c);
        }
    }

    private void redo() {
        if (toBeRedo.size() > 0) {
            UndoRedoCommand c = pop(toBeRedo);
            subject.redo(c);
            push(toBeUndo, c);
        }
    }

    /**
     * Entry point for a new edit from the subject. A fresh edit leaves the redo history with
     * nothing to reapply onto, so that history is recycled first.
     */
    void push(UndoRedoCommand c) {
        pushAllToPool(toBeRedo);
        push(toBeUndo, c);
        // remove(0) takes the bottom of the Stack, which is the oldest edit. For example, with 30
        // entries stored, the next push drops the first one.
        while(toBeUndo.size() > limit){
            UndoRedoCommand.pushToPool(toBeUndo.remove(0));
        }
    }

    private void pushAllToPool(Stack<UndoRedoCommand> stack){
        while(!stack.isEmpty()){
            UndoRedoCommand.pushToPool(pop(stack));
        }
    }

    /**
     * Empties both histories and returns their commands to the pool; pop greys and hides each
     * button as its stack runs empty.
     */
    public void startSession() {
        pushAllToPool();
    }

    private void pushAllToPool() {
        pushAllToPool(toBeRedo);
        pushAllToPool(toBeUndo);
    }

    /**
     * Parses a serialized history: text between the first and second "=" is ";"-separated entries of comma
     * fields, the second being the index and third and fourth the encoded before and after
     * strings. Entries are pushed in reverse so the first listed ends on top. A missing text field
     * becomes an empty string.
     */
    private void push(Stack<UndoRedoCommand> stack, String command) {
        if(command.split("=").length>1){
            String commands = command.split("=")[1];
            String[] split = commands.split(";");
            for (int length = split.length, i = length-1; i > -1 ; i--) {
                String[] s = split[i].split(",");
                String before = s.length >= 3 ? mUtil.convertToOriginal(s[2]) : "";
                String after = s.length >= 4 ? mUtil.convertToOriginal(s[3]) : "";
                // A non-numeric index field throws NumberFormatException, and an entry with fewer
                // than two fields throws ArrayIndexOutOfBoundsException.
                push(stack, UndoRedoCommand.getInstance(Integer.parseInt(s[1]), before, after));
            }
        }
    }
    /**
     * Switches the button to the non-empty look only when the stack goes from 0 to 1 entries;
     * later pushes leave it alone.
     */
    private void push(Stack<UndoRedoCommand> stack, UndoRedoCommand c) {
        stack.push(c);
        if (stack.size() == 1) {
            if (stack == toBeUndo) {
                if (undo_button != null) setNotEmptyColor(undo_button);
            } else {
                if (redo_button != null) setNotEmptyColor(redo_button);
            }
        }
    }

    /**
     * Stack.pop throws EmptyStackException on an empty stack, so callers check the size first.
     */
    private UndoRedoCommand pop(Stack<UndoRedoCommand> stack) {
        UndoRedoCommand c = stack.pop();
        if (stack.isEmpty()) {
            if (stack == toBeUndo) setEmptyColor(undo_button);
            else setEmptyColor(redo_button);
        }
        return c;
    }

    private void setNotEmptyColor(ImageView button) {
        if (button!=null) {
            button.setVisibility(View.VISIBLE);
            button.setColorFilter(Color.WHITE);
        }
    }

    private void setEmptyColor(ImageView button) {
        if (button!=null){
            button.setVisibility(View.INVISIBLE);
            button.setColorFilter(Color.GRAY);
        }

    }

}
