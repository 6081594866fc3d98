/*
 * Plain view-mode processor: it targets the plain view activity and adds the memo's text and
 * background colours to the intent built by the shared base.
 */
package com.valvirel.watasiha.memo2020.ui.componentprocessor;

import android.content.Intent;

import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.MainActivity;
import com.valvirel.watasiha.memo2020.ViewModeActivity;
import com.valvirel.watasiha.memo2020.ui.search.SearchConditions;

/*
 * show the memo with ViewModeActivity.
 */
class ViewModeMemoProcessor extends ViewModeProcessorCommon {
    ViewModeMemoProcessor(MainActivity mainActivity, SearchConditions searchConditions) {
        super(mainActivity, searchConditions);
    }

    @Override
    Class getTargetClass() {
        return ViewModeActivity.class;
    }

    @Override
    void showContentHook(Intent intent, int componentId) {
        // The memo is looked up again by id to get its colours, and by this point the base has
        // already filled in the id, the filters and the font size.
        Component component = getMyDatabase().selectComponent(componentId);
        intent.putExtra("textColor", component.getTextColor());
        intent.putExtra("bgColor", component.getBgColor());
    }

}
