/*
 * Opens a memo for editing by starting the edit activity from the context given at construction,
 * with the memo id passed as the component_id extra.
 */
package com.valvirel.watasiha.memo2020.ui.componentprocessor;

import android.content.Context;
import android.content.Intent;

import com.valvirel.watasiha.memo2020.EditActivity;
import com.valvirel.watasiha.memo2020.MainModel;

class EditModeMemoProcessor implements ComponentProcessor {
    private Context context;

    EditModeMemoProcessor(Context context) {
        this.context = context;
    }
    @Override
    public void showContent(MainModel mainModel, int componentId) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("component_id", componentId);
        context.startActivity(intent);
    }
}
