/*
 * Represents one recorded text edit: at index, beforeReplacement was replaced by afterReplacement.
 * Instances are recycled through a static pool shared by every observer; they are taken with
 * getInstance and returned with pushToPool.
 */
package com.valvirel.watasiha.memo2020.ui.UndoRedo;

import com.valvirel.watasiha.memo2020.util.mUtil;

import java.util.Stack;

class UndoRedoCommand {
    private static final Stack<UndoRedoCommand> pool = new Stack<UndoRedoCommand>();
    int index;
    String beforeReplacement;
    String afterReplacement;

    private UndoRedoCommand(int index, String beforeReplacement, String afterReplacement) {
        this.index = index;
        this.beforeReplacement = beforeReplacement;
        this.afterReplacement = afterReplacement;
    }

    public String toString() {
        return this.index + "," + mUtil.convertToUnicode(this.beforeReplacement) + "," + mUtil.convertToUnicode(this.afterReplacement);
    }

    /**
     * Reuses a pooled instance when one is available and allocates otherwise; the caller owns the
     * result until it goes back through pushToPool.
     */
    public static UndoRedoCommand getInstance(int index, String beforeReplacement, String afterReplacement) {
        if(pool.size()==0)
            return new UndoRedoCommand(index, beforeReplacement, afterReplacement);
        else{
            UndoRedoCommand c = pool.pop();
            c.index = index;
            c.beforeReplacement = beforeReplacement;
            c.afterReplacement = afterReplacement;
            return c;
        }
    }
    static void pushToPool(UndoRedoCommand c){
        // Dropping the strings lets large text be garbage collected while the object waits in the
        // pool; a pooled command must no longer sit on an undo or redo stack.
        c.beforeReplacement = c.afterReplacement = null;
        pool.push(c);
    }
}
