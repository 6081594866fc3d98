/*
 * Keeps a SearchConditions object and a dialog's widgets in step, in both directions. The
 * constructor sets up the two word filters and the time range picker, then copies the conditions
 * into the widgets with showConditions. setListener wires the buttons: tags, colour, time range
 * and the trash box write into the conditions as they change, while applyConditions copies the
 * words, the and/or groups and the check boxes only when OK is tapped, just before
 * controller.search. clearConditions resets the same object and repaints the widgets from it.
 */
package com.valvirel.watasiha.memo2020.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvirel.watasiha.memo2020.MainModel;
import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.Tags;
import com.valvirel.watasiha.memo2020.ui.MemoFilterView;
import com.valvirel.watasiha.memo2020.ui.TimeRangePicker;
import com.valvirel.watasiha.memo2020.ui.dialog.color.ColorPickerAdapter;
import com.valvirel.watasiha.memo2020.ui.search.ComponentForSearchController;
import com.valvirel.watasiha.memo2020.ui.search.SearchConditions;

import java.util.ArrayList;
import java.util.Set;

/**
 * Edits the SearchConditions shared with the search controller. Tags, colour, time range and the
 * trash switch are written as soon as they are picked; the words and switches are written on OK,
 * which then runs the search.
 */
public class SearchConditionsDialog extends MyDialog {

    /**
     * The components table's time column that the time range applies to.
     */
    public enum TimeType {
        /**
         * The fallback type: clearConditions sets it, and applyConditions picks it whenever the
         * createdTime button is not the checked one.
         */
        UPDATED_TIME("update_time"),
        CREATED_TIME("created_time");

        private final String dbColumn;

        TimeType(String dbColumn) {
            this.dbColumn = dbColumn;
        }

        public String getDbColumn() {
            return dbColumn;
        }
    }

    private final Tags tags;
    private final ComponentForSearchController controller;
    /**
     * The caller's own instance, never copied, so tags, colour, time range and trash picked here
     * stay in it even if the dialog is then cancelled.
     */
    private final SearchConditions conditions;
    private final MemoFilterView titleFilter;
    private final MemoFilterView bodyFilter;
    private final TimeRangePicker timeRangePicker;

    public SearchConditionsDialog(Context context, Tags tags, MainModel mainModel,
                                  ComponentForSearchController controller, SearchConditions conditions) {
        super(R.layout.dialog_search_conditions, context);
        this.tags = tags;
        this.controller = controller;
        this.conditions = conditions;

        // init builds the suggestion lists, so it runs once here rather than on every show.
        titleFilter = dialog.findViewById(R.id.titleFilter);
        titleFilter.init(mainModel.getDatabase(), R.string.search_conditions_title_hint, true);
        bodyFilter = dialog.findViewById(R.id.bodyFilter);
        bodyFilter.init(mainModel.getDatabase(), R.string.search_conditions_body_hint, false);

        // The picker calls back on every toggle and date change, so the callback is needed before
        // the user touches it.
        timeRangePicker = dialog.findViewById(R.id.timeRange);
        timeRangePicker.setCallback(new TimeRangePicker.Callback() {
            @Override
            public void onTimeChange() {
                // Both ends are read on every change, so the conditions always hold the range the
                // picker currently shows.
                conditions.setStartTime(timeRangePicker.calculatedFrom());
                conditions.setEndTime(timeRangePicker.calculatedTo());
            }
        });

        // Widgets start from the passed conditions, so reopening a dialog built on the same object
        // shows the last search.
        showConditions();
    }

    @Override
    public void setListener() {
        setCancelListener(R.id.cancel);

        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // applyConditions runs first so the search below sees the typed words and
                // switches. The filters then record their text, and the dialog closes only after
                // the search has been started.
                applyConditions();
                titleFilter.addCurrentTextToFoundWords();
                bodyFilter.addCurrentTextToFoundWords();
                controller.search();
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.selectTags).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A copy is handed over, since the picker drops unknown names from the list it gets.
                new TagPickerDialog(context, tags, new ArrayList<>(conditions.getTags()),
                        new TagPickerDialog.Callback() {
                            @Override
                            public void onOkClick(Set<String> selected) {
                                // Goes through setTags so the tag label is refreshed along with
                                // the conditions.
                                setTags(selected);
                            }
                        }).show();
            }
        });

        dialog.findViewById(R.id.selectColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.onColorFilterButtonClick(new ColorPickerAdapter.ColorListener() {
                    @Override
                    public void onColorClick(int color) {
                        // Only the colour value is stored here; whether it filters depends on the
                        // colorFilter box, which is read on OK.
                        conditions.setColor(color);
                        dialog.findViewById(R.id.selectColor).setBackgroundColor(color);
                    }
                });
            }
        });

        // The trash moves the address at once; the search itself runs on OK.
        ((CheckBox) dialog.findViewById(R.id.trash)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The condition is updated before the controller is told, so the controller sees
                // the new value.
                conditions.setTrash(isChecked);
                controller.onTrashCheckedChanged(isChecked);
            }
        });
    }

    /**
     * Back to the defaults of SearchConditions. Unticking the trash goes through its listener,
     * which is in place whenever the trash could have been ticked.
     */
    public void clearConditions() {
        conditions.setTitle("");
        conditions.setBody("");
        conditions.setTitleAnd(true);
        conditions.setBodyAnd(true);
        conditions.setTagAnd(true);
        conditions.setCaseInsensitive(true);
        conditions.setSubFolder(true);
        conditions.setColorFilterOn(false);
        conditions.setColor(0);
        conditions.setTimeType(TimeType.UPDATED_TIME);
        conditions.clearTags();
        // The range is set explicitly after cancel, so it ends as 0..Long.MAX_VALUE, the widest
        // range, whatever the picker's callback may have written.
        timeRangePicker.cancel();
        conditions.setStartTime(0);
        conditions.setEndTime(Long.MAX_VALUE);
        ((CheckBox) dialog.findViewById(R.id.trash)).setChecked(false);
        // Runs last so every widget shows the values just reset.
        showConditions();
    }

    /**
     * Replaces the whole tag set, then redraws the label; the tag picker's callback calls this
     * with its result.
     */
    public void setTags(Set<String> selected) {
        conditions.setTags(selected);
        showTags();
    }

    private void applyConditions() {
        conditions.setTitle(titleFilter.getText());
        conditions.setBody(bodyFilter.getText());
        // getCheckedRadioButtonId gives -1 when nothing in the group is checked, so an unchecked
        // group counts as OR; the same holds for the next two groups.
        conditions.setTitleAnd(getCheckedId(R.id.titleAndOr) == R.id.titleAnd);
        conditions.setBodyAnd(getCheckedId(R.id.bodyAndOr) == R.id.bodyAnd);
        conditions.setTagAnd(getCheckedId(R.id.tagAndOr) == R.id.tagAnd);
        // Any id other than createdTime, -1 included, gives UPDATED_TIME.
        conditions.setTimeType(getCheckedId(R.id.timeType) == R.id.createdTime ? TimeType.CREATED_TIME : TimeType.UPDATED_TIME);
        conditions.setCaseInsensitive(isChecked(R.id.caseInsensitive));
        conditions.setSubFolder(isChecked(R.id.subFolder));
        conditions.setColorFilterOn(isChecked(R.id.colorFilter));
    }

    private void showConditions() {
        // Only the widgets change here; nothing goes back into the conditions until OK.
        titleFilter.setText(conditions.getTitleFilter());
        bodyFilter.setText(conditions.getBodyFilter());
        check(R.id.titleAndOr, conditions.isTitleAnd() ? R.id.titleAnd : R.id.titleOr);
        check(R.id.bodyAndOr, conditions.isBodyAnd() ? R.id.bodyAnd : R.id.bodyOr);
        check(R.id.tagAndOr, conditions.isTagAnd() ? R.id.tagAnd : R.id.tagOr);
        check(R.id.timeType, conditions.getTimeType() == TimeType.CREATED_TIME ? R.id.createdTime : R.id.updatedTime);
        ((CheckBox) dialog.findViewById(R.id.caseInsensitive)).setChecked(conditions.isCaseInsensitive());
        ((CheckBox) dialog.findViewById(R.id.subFolder)).setChecked(conditions.isSearchInsideSubFolder());
        ((CheckBox) dialog.findViewById(R.id.colorFilter)).setChecked(conditions.isColorFilterOn());
        ((CheckBox) dialog.findViewById(R.id.trash)).setChecked(conditions.isSearchInsideTrash());
        // A colour of 0 is fully transparent, so after clearConditions the button shows no colour.
        dialog.findViewById(R.id.selectColor).setBackgroundColor(conditions.getColorFilter());
        showTags();
    }

    /**
     * Tags are joined in the set's iteration order, e.g. {"work", "home"} may show "work, home";
     * no tags gives an empty label.
     */
    private void showTags() {
        ((TextView) dialog.findViewById(R.id.selectedTags)).setText(TextUtils.join(", ", conditions.getTags()));
    }

    /**
     * Views are looked up by id on each call; none are cached in fields.
     */
    private int getCheckedId(int radioGroupId) {
        return ((RadioGroup) dialog.findViewById(radioGroupId)).getCheckedRadioButtonId();
    }

    private void check(int radioGroupId, int radioButtonId) {
        ((RadioGroup) dialog.findViewById(radioGroupId)).check(radioButtonId);
    }

    private boolean isChecked(int checkBoxId) {
        return ((CheckBox) dialog.findViewById(checkBoxId)).isChecked();
    }
}
