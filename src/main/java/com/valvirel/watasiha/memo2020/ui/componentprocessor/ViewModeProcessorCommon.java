/*
 * Shared launcher for view-mode memo screens. showContent builds one intent with the memo id, the
 * search filters, a case flag and the font size. The subclass then chooses the activity and may
 * add extras, and the intent is started through the activity for a result. The factory can swap
 * the search conditions between launches.
 */
package com.valvirel.watasiha.memo2020.ui.componentprocessor;

import android.content.Intent;

import com.valvirel.watasiha.memo2020.MainActivity;
import com.valvirel.watasiha.memo2020.MainModel;
import com.valvirel.watasiha.memo2020.database.myDatabase;
import com.valvirel.watasiha.memo2020.ui.search.SearchConditions;

public abstract class ViewModeProcessorCommon implements ComponentProcessor {
    private MainActivity mainActivity;
    private SearchConditions searchConditions;

    ViewModeProcessorCommon(MainActivity mainActivity,
                            SearchConditions searchConditions) {
        this.mainActivity = mainActivity;
        this.searchConditions = searchConditions;
    }

    abstract Class getTargetClass();

    abstract void showContentHook(Intent intent,
                                  int componentId);

    protected myDatabase getMyDatabase() {
        return mainActivity.getDatabase();
    }

    public void setSearchConditions(SearchConditions searchConditions) {
        this.searchConditions = searchConditions;
    }

    @Override
    public void showContent(MainModel mainModel, int componentId) {
        Intent intent = new Intent(mainActivity, getTargetClass());
        intent.putExtra("memoId", componentId);
        // A null conditions object is allowed: both filters then fall back to the empty string,
        // and the search counts as case-insensitive.
        intent.putExtra("titleFilter", searchConditions == null ? "" : searchConditions.getTitleFilter());
        intent.putExtra("bodyFilter", searchConditions == null ? "" : searchConditions.getBodyFilter());
        // The font size is read from the database at each launch, so a change applies to the next
        // memo opened.
        intent.putExtra("fontSize", getMyDatabase().selectFontSizeEdit());
        intent.putExtra("isCaseInsensitive", (searchConditions == null || searchConditions.isCaseInsensitive()) ? true : false );
        
        // The hook runs after the common extras, so a subclass may overwrite any of them before
        // launch.
        showContentHook(intent, componentId);

        mainActivity.launchActivityForResult(intent);
    }
}
