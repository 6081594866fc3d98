/*
 * Edit screen for text shared from other apps. Instead of opening an existing memo, it creates a
 * memo named "share" under the root component and fills its body with the shared text.
 */
package com.valvirel.watasiha.memo2020;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class ImplicitIntentProcessActivity extends EditActivity {

    @Override
    protected void load() {
        processImplicitIntent();
    }

    private void processImplicitIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (action == null) return;

        if (action.equals(Intent.ACTION_SEND)) {

            Bundle extras = intent.getExtras();
            if (extras != null) {
                // createMemo puts the new id in the intent under "component_id" before super.load
                // runs.
                createMemo();
                super.load();
                getBodyView().setText(extras.getCharSequence(Intent.EXTRA_TEXT));
            }

            intent.removeExtra(Intent.EXTRA_TEXT);
        }
    }

    /**
     * Inserts a memo under ROOT_ID and takes the highest component id as the new memo's id. On
     * failure it shows a toast and finishes.
     */
    private void createMemo() {
        MainModel model = new MainModel(this);
        if (model.getDatabase().insertComponent(Component.Type.MEMO, Component.ROOT_ID, "share")) {
            // This relies on the inserted row having the largest id.
            int component_id = model.getDatabase().selectMaxComponentId();
            getIntent().putExtra("component_id", component_id);
        } else {
            Toast.makeText(this, R.string.fail, Toast.LENGTH_LONG).show();
            finish();
        }
    }

}
