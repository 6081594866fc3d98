/*
 * Imports a file opened through a VIEW intent as a new memo, then shows it through the inherited
 * editor load. The activity finishes whenever it is paused.
 */
package com.valvirel.watasiha.memo2020;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class ViewTxtActivity extends EditActivity {

    @Override
    protected void load() {
        processIntent();
    }

    private void processIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // Intents that are not VIEW intents, or that carry no data, leave the screen without
        // loading anything.
        if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
            return;
        }
        if (intent.getData() == null) {
            return;
        }

        Uri fileUri = intent.getData();
        if (fileUri == null) {
            return;
        }

        createMemo(fileUri);
        super.load();
        //処理済みのIntentのアクションを破棄
        intent.setAction(null);
    }

    private void createMemo(Uri fileUri) {
        MainModel model = new MainModel(this);
        if (model.insertMemo(this, model.getCurrentAddressId(), fileUri)) {
            // On success, the highest component id is taken as the new memo and stored under
            // component_id before super.load runs. On failure, a toast is shown and the activity
            // finishes.
            int maxId = model.getDatabase().selectMaxComponentId();
            getIntent().putExtra("component_id", maxId);
        } else {
            Toast.makeText(this, R.string.fail, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
}
