/*
 * Opens a tag picker preloaded with the component's current tags. When the picker returns the
 * chosen set, it is saved with tags.updateTags. A false result shows a short failure toast.
 * execute returns as soon as the dialog is shown.
 */
package com.valvirel.watasiha.memo2020.ui;

import android.content.Context;
import android.widget.Toast;

import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.Tags;
import com.valvirel.watasiha.memo2020.ui.dialog.TagPickerDialog;

public class TagEditor {

    public void execute(final Context context, final Tags tags, final Component component) {

        TagPickerDialog dialog = new TagPickerDialog(context,
                tags,
                tags.of(component.getId()),
                modified -> {
                    if (!tags.updateTags(component, modified)) {
                        Toast.makeText(context, R.string.fail, Toast.LENGTH_SHORT).show();
                    }
                });

        dialog.show();
    }
}
