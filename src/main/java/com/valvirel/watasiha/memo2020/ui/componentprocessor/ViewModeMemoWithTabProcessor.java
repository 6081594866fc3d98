/*
 * Tabbed view-mode processor: the shared base builds and launches the intent, and this variant
 * only swaps in the tabbed view activity.
 */
package com.valvirel.watasiha.memo2020.ui.componentprocessor;

import android.content.Intent;

import com.valvirel.watasiha.memo2020.MainActivity;
import com.valvirel.watasiha.memo2020.ViewModeActivityWithTab;
import com.valvirel.watasiha.memo2020.ui.search.SearchConditions;

/*
 * show the memo with ViewModeActivityWithTab.
 */
class ViewModeMemoWithTabProcessor extends ViewModeProcessorCommon {
    ViewModeMemoWithTabProcessor(MainActivity mainActivity, SearchConditions searchConditions) {
        super(mainActivity, searchConditions);
    }

    @Override
    Class getTargetClass() {
        return ViewModeActivityWithTab.class;
    }

    /**
     * Adds no extras, so the tabbed view gets no colour extras from this class.
     */
    @Override
    void showContentHook(Intent intent, int componentId) {

    }
}
