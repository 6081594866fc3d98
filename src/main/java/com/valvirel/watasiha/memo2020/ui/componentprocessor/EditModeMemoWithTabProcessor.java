/*
 * Tabbed counterpart of the plain edit processor: it starts the tabbed edit activity from the
 * construction context with the memo id in the component_id extra, so the receiving activity must
 * read that same key.
 */
package com.valvirel.watasiha.memo2020.ui.componentprocessor;

import android.content.Context;
import android.content.Intent;

import com.valvirel.watasiha.memo2020.MainModel;
import com.valvirel.watasiha.memo2020.tab.EditActivityWithTab;

class EditModeMemoWithTabProcessor implements ComponentProcessor {
    private final Context context;

    EditModeMemoWithTabProcessor(Context context) {
        this.context = context;
    }

    @Override
    public void showContent(MainModel mainModel, int componentId) {
        Intent intent = new Intent(context, EditActivityWithTab.class);
        intent.putExtra("component_id", componentId);
        context.startActivity(intent);
    }
}
