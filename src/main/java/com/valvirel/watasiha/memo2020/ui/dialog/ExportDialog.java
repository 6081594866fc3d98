/*
 * Collects export options and starts the export through a callback. The character encoding is
 * passed as a boolean, while the tag and date-time options are written to preferences just before
 * the callback runs.
 */
package com.valvirel.watasiha.memo2020.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.database.myPreferences;

public class ExportDialog extends MyDialog {
    private final Callback callback;

    public interface Callback {
        void execute(boolean utf8);
    }

    public ExportDialog(Context context, Callback callback) {
        super(R.layout.dialog_export, context);
        this.callback = callback;
    }

    @Override
    public void setListener() {
        View exportButton = dialog.findViewById(R.id.export_txt_all);
        exportButton.setOnClickListener(v -> {
            // With no callback, the export button does nothing and the dialog stays open.
            if (callback != null) {
                RadioGroup radioGroup = dialog.findViewById(R.id.character_code);
                // utf8 is true only if the utf8 radio button is checked; any other choice, or
                // none, gives false.
                boolean utf8 = radioGroup.getCheckedRadioButtonId() == R.id.utf8;

                CheckBox addTagsCheckbox = dialog.findViewById(R.id.add_tags);
                boolean add_tags = addTagsCheckbox.isChecked();

                CheckBox addDatetimeCheckbox = dialog.findViewById(R.id.add_datetime);
                boolean add_datetime = addDatetimeCheckbox.isChecked();

                // These two options reach the caller only through preferences, since execute takes
                // just the encoding flag, so they are saved before it is called.
                myPreferences.getInstance().writeAddTagsToExport(v.getContext(), add_tags);
                myPreferences.getInstance().writeAddDatetimeToExport(v.getContext(), add_datetime);

                callback.execute(utf8);
                dialog.dismiss();
            }
        });

        setCancelListener(R.id.cancel);
    }
}
