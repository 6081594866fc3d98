/*
 * Opens the editor from the widget: it may first create a new memo under the root, refuses locked
 * or missing ids, then loads through EditActivity and finishes whenever it is paused.
 */
package com.valvirel.watasiha.memo2020;

import android.widget.Toast;

import com.valvirel.watasiha.memo2020.ui.dialog.ReviewingDialog;

public class EditActivityForWidget extends EditActivity {
    @Override
    protected void load() {
        // Must run first: on success it puts the new memo's id into the intent read below; on
        // failure it has already finished.
        createMemoIfNecessary();
        if (isFinishing()) return;
        // Integer.MIN_VALUE marks a missing id here, unlike the base class's MAX_VALUE default.
        int componentId = getIntent().getIntExtra("component_id", Integer.MIN_VALUE);
        // The lock check runs before the missing-id check, so isLocked can also receive MIN_VALUE.
        if (getEditController().isLocked(componentId)) {
            Toast.makeText(this, R.string.locked, Toast.LENGTH_LONG).show();
            finish();
        } else if (componentId == Integer.MIN_VALUE) {
            Toast.makeText(this, "not exist !", Toast.LENGTH_LONG).show();
            finish();
        } else {
            // The base load reads the extra again with its own default; the extra is present by
            // this point.
            super.load();
            new ReviewingDialog().showIfMeetCondition(this);
        }
    }

    private void createMemoIfNecessary() {
        // Only a widget click carrying the create_memo command inserts a memo; other intents keep
        // the id they brought.
        if ("clickWidget".equals(getIntent().getAction()) && "create_memo".equals(getIntent().getStringExtra("commandWidget"))) {
            MainModel model = new MainModel(this);
            boolean isSuccess = model.getDatabase().insertComponent(Component.Type.MEMO, Component.ROOT_ID, Component.DEFAULT_MEMO_NAME);
            if (isSuccess) {
                // The new memo's id is taken as the highest component id after the insert.
                int id = model.getDatabase().selectMaxComponentId();
                getIntent().putExtra("component_id", id);
            } else {
                Toast.makeText(this, R.string.fail, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    public void onPause() {
        // The base onPause saves first, then the activity finishes, so each widget launch starts a
        // fresh editor.
        super.onPause();
        this.finish();
    }
}
