/*
 * Hands out the processor that opens a memo, choosing the tabbed or plain variant from the stored
 * tab-mode preference on every call. One shared instance caches one processor of each of the four
 * kinds, all bound to one context. Asking with a different context object clears every cache and
 * rebinds, so processors never outlive the context they were built with. A cached view processor
 * keeps its activity but takes the latest search conditions.
 */
package com.valvirel.watasiha.memo2020.ui.componentprocessor;

import android.content.Context;

import com.valvirel.watasiha.memo2020.MainActivity;
import com.valvirel.watasiha.memo2020.database.myPreferences;
import com.valvirel.watasiha.memo2020.ui.search.SearchConditions;

public class MemoProcessorFactory {
    private ViewModeMemoProcessor viewModeMemoProcessor;
    private EditModeMemoProcessor editModeMemoProcessor;
    private ViewModeMemoWithTabProcessor viewModeMemoWithTabProcessor;
    private EditModeMemoWithTabProcessor editModeMemoWithTabProcessor;

    private static MemoProcessorFactory instance;
    // The activity the cached processors were made with; another one gets fresh processors.
    private Context context;

    private MemoProcessorFactory() {
    }

    /**
     * Created on the first call and held in a static field, so cached processors persist across
     * calls from the same activity.
     */
    public static MemoProcessorFactory getInstance() {
        if (instance == null) {
            instance = new MemoProcessorFactory();
        }
        return instance;
    }

    public ComponentProcessor getViewMode(MainActivity mainActivity, SearchConditions searchConditions) {
        // This must run before the cache checks. For example, after getEditMode(b), a call with
        // activity a finds a different context, nulls all four fields and builds a fresh view
        // processor for a.
        dropIfOtherContext(mainActivity);
        // The preference is read each time, so toggling it switches variants, and both variants
        // may stay cached side by side.
        if (myPreferences.getInstance().readTabMode(mainActivity)) {
            if (viewModeMemoWithTabProcessor == null) {
                viewModeMemoWithTabProcessor = new ViewModeMemoWithTabProcessor(mainActivity, searchConditions);
            } else {
                // A cached processor keeps its activity; only the search conditions are
                // refreshed.
                viewModeMemoWithTabProcessor.setSearchConditions(searchConditions);
            }
            return viewModeMemoWithTabProcessor;

        } else {
            if (viewModeMemoProcessor == null) {
                viewModeMemoProcessor = new ViewModeMemoProcessor(mainActivity, searchConditions);
            } else {
                viewModeMemoProcessor.setSearchConditions(searchConditions);
            }
            return viewModeMemoProcessor;

        }

    }

    /**
     * Cached edit processors keep the context they were created with.
     */
    public ComponentProcessor getEditMode(Context context) {
        dropIfOtherContext(context);
        if (myPreferences.getInstance().readTabMode(context)) {
            if (editModeMemoWithTabProcessor == null) {
                editModeMemoWithTabProcessor = new EditModeMemoWithTabProcessor(context);
            }
            return editModeMemoWithTabProcessor;

        } else {
            if (editModeMemoProcessor == null) {
                editModeMemoProcessor = new EditModeMemoProcessor(context);
            }
            return editModeMemoProcessor;

        }
    }

    private void dropIfOtherContext(Context context) {
        // This is a reference comparison, not equals, so a new instance of the same activity class
        // counts as a different context.
        if (this.context != context) {
            viewModeMemoProcessor = null;
            editModeMemoProcessor = null;
            viewModeMemoWithTabProcessor = null;
            editModeMemoWithTabProcessor = null;
            this.context = context;
        }
    }
}
