/*
 * Runs the memo edit screen. It reads the title, body and cursor from EditActivity, passes them to
 * EditModel to be stored, and pushes loaded values back into the views. load must run before the
 * other methods: it fills the model's memo and creates the undo/redo subject that
 * setAutoCapitalize registers watchers on. Saves happen in three ways: an explicit save with a
 * comment, a save on pause that may instead delete an untouched default memo, and a repeating
 * main-thread timer that writes without a history entry. Settings toggles write to storage first
 * and change the views only when that write reports success.
 */
package com.valvirel.watasiha.memo2020;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.valvirel.watasiha.memo2020.autocapitalize.AutoCapitalizeSentence;
import com.valvirel.watasiha.memo2020.autocapitalize.AutoCapitalizeWords;
import com.valvirel.watasiha.memo2020.database.myDatabase;
import com.valvirel.watasiha.memo2020.ui.TagEditor;
import com.valvirel.watasiha.memo2020.ui.UndoRedo.UndoRedoObserver;
import com.valvirel.watasiha.memo2020.ui.UndoRedo.UndoRedoSubjectExclusive;
import com.valvirel.watasiha.memo2020.ui.dialog.CharacterCounterSelector;
import com.valvirel.watasiha.memo2020.ui.dialog.FontSizePickerDialog;
import com.valvirel.watasiha.memo2020.ui.dialog.InputStringDialog;
import com.valvirel.watasiha.memo2020.ui.dialog.historypicker.HistoryData;
import com.valvirel.watasiha.memo2020.ui.dialog.historypicker.HistoryPickerDialog;
import com.valvirel.watasiha.memo2020.ui.replacement.ReplacementController;
import com.valvirel.watasiha.memo2020.util.mUtil;

import java.util.List;
import java.util.regex.Pattern;

public class EditController {

    /**
     * Runs a task on the main thread now and then every 5 minutes (5 * 60 * 1000 = 300000 ms).
     * Each run schedules the next one.
     */
    private static class IntervalTimer {

        private Handler handler = new Handler(Looper.getMainLooper());
        private Runnable runnable;

        public IntervalTimer(final Runnable runnable) {
            // The wrapper is stored instead of the caller's runnable so that cancel's
            // removeCallbacks matches the object that post and postDelayed queued.
            this.runnable = new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                    // The reschedule comes after the task, so a task that throws does not queue
                    // its next run.
                    handler.postDelayed(this, 5 * 60 * 1000);
                }
            };
        }

        void start() {
            handler.post(runnable);
        }

        void cancel() {
            handler.removeCallbacks(runnable);
        }
    }

    private EditActivity editActivity;
    private EditModel editModel;
    private final ReplacementController replacementController;
    private TextWatcher characterCountWatcher;
    private AutoCapitalizeWords autoCapitalizeWords;
    private AutoCapitalizeSentence autoCapitalizeSentence;
    private UndoRedoSubjectExclusive undoRedoSubjectExclusive;
    private IntervalTimer savingTimer;

    public EditController(EditActivity editActivity, myDatabase db) {
        this.editActivity = editActivity;
        this.editModel = new EditModel(db);
        replacementController = new ReplacementController(editActivity);
    }

    /**
     * Pair each call with cancelIntervalSaving. A second call overwrites savingTimer, and the
     * earlier timer could then no longer be cancelled.
     */
    void startIntervalSaving() {

        savingTimer = new IntervalTimer(new Runnable() {
            @Override
            public void run() {
                // Writes the current view contents without a history entry, so periodic saves do
                // not add entries to the history list.
                editModel.saveWithoutInsertingHistory(
                        editActivity.getMemoTitle(),
                        editActivity.getBody(),
                        editActivity.getCursorPosition());
            }
        });

        savingTimer.start();
    }

    /**
     * Precondition: startIntervalSaving ran first. Otherwise savingTimer is null and cancel throws
     * NullPointerException.
     */
    void cancelIntervalSaving() {
        savingTimer.cancel();
        savingTimer = null;
    }

    void load(int componentId) {
        //current editMemo --> next editActivity and editController --> next editModel
        editModel.load(componentId);

        // These getters read the memo that editModel.load just fetched, so they must come after
        // it.
        editActivity.setMemoTitle(editModel.getTitle());
        editActivity.setBody(editModel.getBody());
        editActivity.setCursorPosition(editModel.getCursorPosition());

        editActivity.setBodyFontSize(editModel.selectEditFontSize());

        setColor(componentId);

        // Must run before setAutoCapitalize, which adds watchers to the undoRedoSubjectExclusive
        // created here.
        setUndoRedo();

        // Writes the stored value back to storage and changes the view only if that write
        // succeeds. setCharacterCounter below behaves the same way.
        setTitleVisibility(editModel.selectIsTitleVisible());

        setCharacterCounter(editModel.selectCharacterCountability());

        setAutoCapitalize(editModel.selectAutoCapitalize(editActivity));
    }

    /**
     * Copies the view state into the model's memo and writes it with the comment. The toast
     * reports the outcome, and the boolean is returned to the dialog callback and to
     * restoreHistory.
     */
    public boolean save(String comment) {
        //current editActivity and editController --> next editModel

        boolean succeedSaving = editModel.save(
                editActivity.getMemoTitle(),
                editActivity.getBody(),
                editActivity.getCursorPosition(),
                comment);

        if (succeedSaving) {
            Toast.makeText(editActivity, R.string.succeed_saving, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(editActivity, R.string.fail, Toast.LENGTH_SHORT).show();
        }

        return succeedSaving;
    }

    void saveWithComment() {

        // When the title and body match the latest history entry, no dialog opens, so an unchanged
        // memo gets no duplicate entry.
        if (editModel.isSameAsLatestHistory(
                editActivity.getMemoTitle(),
                editActivity.getBody())) {
            Toast.makeText(editActivity, R.string.memo_is_not_modified, Toast.LENGTH_SHORT).show();
            return;
        }

        new InputStringDialog(editActivity,
                editActivity.getString(R.string.save),
                Color.WHITE,
                Color.BLACK,
                "",
                R.string.comment,
                new InputStringDialog.Callback() {
                    @Override
                    public boolean onOkClick(String value) {
                        return save(value);
                    }
                }).show();

    }

    /**
     * A blank, default-named memo with no history and no tags is deleted and the screen closes.
     * Anything else, including a memo whose delete failed, is saved with an empty comment.
     */
    void saveOnPause() {
        if (deleteIfEmpty()) {
            editActivity.finish();
        } else {
            save("");
        }
    }

    /**
     * All four conditions must hold. The result is then the delete's own success, so a failed
     * delete counts as not deleted.
     */
    private boolean deleteIfEmpty() {
        if (!isDefaultName()) return false;
        if (!editActivity.getBody().isEmpty()) return false;
        if (editModel.isCurrentNoHistory()) {
            if (editModel.isCurrentNoTags()) {
                return editModel.deleteCurrentComponent();
            }
        }
        return false;
    }

    private boolean isDefaultName() {
        // Matches "new" followed by zero or more digits and nothing else. For example, "new" and
        // "new12" match, but "new memo" and "New1" do not.
        return Pattern.compile("^new[0-9]*$")
                .matcher(editActivity.getMemoTitle()).find();
    }

    boolean isLocked(int componentId) {
        return editModel.isLocked(componentId);
    }

    private void setColor(int componentId) {
        Component component = editModel.getComponent(componentId);
        // The title bar takes the component's text and background colours.
        editActivity.setTitleColor(component.getTextColor(), component.getBgColor());
    }

    private void setUndoRedo() {
        // A new subject is bound to the body view on each load. The observer enables or disables
        // the undo and redo buttons from it.
        undoRedoSubjectExclusive = new UndoRedoSubjectExclusive(editActivity.getBodyView());
        UndoRedoObserver undoRedoObserver = new UndoRedoObserver(undoRedoSubjectExclusive);
        undoRedoObserver.setUndoButton(editActivity.findViewById(R.id.undo));
        undoRedoObserver.setRedoButton(editActivity.findViewById(R.id.redo));
    }

    void changeCursorPosition() {

        int range = 10;
        // Builds 11 labels, "0%", "10%" and so on up to "100%". The chosen index which maps to
        // which * 10 percent.
        String[] positions = new String[range + 1];
        for (int i = 0; i < range + 1; i++) {
            positions[i] = (i * 10) + "%";
        }

        new AlertDialog.Builder(editActivity)
                .setTitle(R.string.change_cursor_position)
                .setItems(positions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        jumpCursor(which * 10);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void jumpCursor(float percentages) {
        // Float arithmetic is truncated toward zero. For example, a body of length 57 at 30% gives
        // 17.1, so the cursor goes to 17. 100% puts it at the end of the text.
        int index = (int) (editActivity.getBody().length() * percentages / 100);
        editActivity.setCursorPosition(index);
    }

    /**
     * "Sentence" here means the line found from the selection start.
     */
    public void setCursorStartOfSentence() {
        editActivity.setCursorPosition(getPositionOfLineStart());
    }

    public void setCursorEndOfSentence() {
        editActivity.setCursorPosition(getPositionOfLineEnd());
    }

    void selectCurrentSentenceAndShowMenu() {

        // A selection start of -1 means the view has no cursor.
        if (editActivity.getBodyView().getSelectionStart() == -1) return;
        // Acts only when nothing is selected: it widens the caret to the line bounds and then
        // shows the menu. An existing selection is left unchanged and no menu appears.
        if (editActivity.getBodyView().getSelectionStart() == editActivity.getBodyView().getSelectionEnd()) {
            editActivity.getBodyView().setSelection(getPositionOfLineStart(), getPositionOfLineEnd());
            showOperatingSelectedDialog();
        }
    }

    private void showOperatingSelectedDialog() {
        new AlertDialog.Builder(editActivity)
                .setMessage(R.string.Action_on_the_selected_characters)
                .setNegativeButton(R.string.cut, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int start = editActivity.getBodyView().getSelectionStart();
                        int end = editActivity.getBodyView().getSelectionEnd();
                        // When start > 0, the selection came from the line-bound helpers, so the
                        // character before it is a line feed. Example: in "ab\ncd" with "cd"
                        // selected (3..5), start becomes 2, "\ncd" is copied and deleted, and "ab"
                        // is left.
                        if (start > 0) start -= 1; //in case selected body contains the first line feed.
                        mUtil.copyToClipboard(editActivity, editActivity.getBody().substring(start, end));
                        editActivity.getBodyView().getText().delete(start, end);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.copy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int start = editActivity.getBodyView().getSelectionStart();
                        int end = editActivity.getBodyView().getSelectionEnd();
                        // Copy does not widen start, so the copied text excludes the preceding
                        // line feed that cut and delete remove.
                        mUtil.copyToClipboard(editActivity, editActivity.getBody().substring(start, end));
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int start = editActivity.getBodyView().getSelectionStart();
                        int end = editActivity.getBodyView().getSelectionEnd();
                        if (start > 0) start -= 1;
                        editActivity.getBodyView().getText().delete(start, end);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Returns the index just after the last "\n" before the selection start. When the cursor sits
     * on a line's first character, it steps back to the start of the previous line. In "ab\ncd",
     * cursor 4 gives 3, and cursor 3 gives 0.
     */
    private int getPositionOfLineStart() {

        int position = editActivity.getBodyView().getSelectionStart();

        String texts = editActivity.getBody();

        String beforeSelectionStart = texts.substring(0, position);

        int beforeLineStart = beforeSelectionStart.lastIndexOf("\n") + 1;

        // The length check keeps position 0 from reaching substring(0, -1).
        if (beforeLineStart == position && beforeSelectionStart.length() > 0) {//arguemnt of substring last char is exclusive.
            String beforeLineStart2 = beforeSelectionStart.substring(0, beforeSelectionStart.length() - 1);
            int target = beforeLineStart2.lastIndexOf("\n");
            beforeLineStart = target + 1;
        }

        return beforeLineStart;
    }

    /**
     * Returns the index of the next "\n" at or after the selection start, skipping to the
     * following one when the cursor is on a line feed. Without one it returns the text length. In
     * "ab\ncd\nef", cursor 1 gives 2, cursor 2 gives 5 and cursor 7 gives 8.
     */
    private int getPositionOfLineEnd() {

        int position = editActivity.getBodyView().getSelectionStart();

        String text = editActivity.getBody();

        int nextLineFeed = text.indexOf("\n", position);

        if (nextLineFeed == position) {

            nextLineFeed = text.indexOf("\n", position + 1);

        }

        if (nextLineFeed == -1) nextLineFeed = text.length();

        return nextLineFeed;
    }

    void insertTimestamp() {
        if (editActivity.getBodyView().getSelectionStart() == -1) return;
        String time = Time.format(editActivity, System.currentTimeMillis());
        int position = editActivity.getBodyView().getSelectionStart();
        Editable text = editActivity.getBodyView().getText();
        // Inserts at the selection start and does not replace any selected text.
        text.insert(position, time);
    }

    void updateTags() {
        Tags tags = new Tags(editActivity, null);
        // The editor works on the component of the memo that load fetched.
        new TagEditor().execute(editActivity, tags, editModel.getComponent());
    }

    void share() {
        // Title and body are joined with a blank line between them. copyToClipboard below uses the
        // same format.
        String content = editActivity.getMemoTitle() + "\n\n" + editActivity.getBody();
        mUtil.share(editActivity, content);
    }

    void copyToClipboard() {
        String content = editActivity.getMemoTitle() + "\n\n" + editActivity.getBody();
        mUtil.copyToClipboard(editActivity, content);
    }

    void paste() {
        String contents = mUtil.getClipboardData(editActivity);
        editActivity.insertIntoBody(contents);
    }

    void setFont() {

        // The body's current text size is converted from px to sp and truncated, giving the
        // dialog's starting value.
        int defaultFontSize = (int) mUtil.convertPxToSp(editActivity,
                editActivity.getBodyView().getTextSize());

        new FontSizePickerDialog(editActivity, defaultFontSize, new FontSizePickerDialog.Callback() {

            @Override
            public void onOkClick(int value) {
                // The view takes the new size only if storing it succeeded.
                if (editModel.saveEditFontSize(value)) {
                    editActivity.setBodyFontSize(value);
                }
            }
        }).show();
    }

    void settings(View view) {

        PopupMenu popup = new PopupMenu(editActivity, view);
        popup.getMenuInflater().inflate(R.menu.edit_settings_menu, popup.getMenu());

        popup.show();

        // Check states are set from the stored values each time the menu opens. Each click below
        // flips the stored value.
        popup.getMenu().findItem(R.id.titleVisibility).setChecked(editModel.selectIsTitleVisible());
        popup.getMenu().findItem(R.id.character_counter).setChecked(editModel.selectCharacterCountability());
        popup.getMenu().findItem(R.id.auto_capitalize).setChecked(editModel.selectAutoCapitalize(editActivity));

        popup.setOnMenuItemClickListener(item -> {

            switch (item.getItemId()) {

                case R.id.titleVisibility:
                    setTitleVisibility(!editModel.selectIsTitleVisible());
                    break;

                case R.id.font_size:
                    setFont();
                    break;

                case R.id.character_counter:
                    setCharacterCounter(!editModel.selectCharacterCountability());
                    // Reads the stored value again after the toggle, so the type selector opens
                    // whenever the counter now reads as enabled.
                    if(editModel.selectCharacterCountability()){
                        showCharacterCounterSelector();
                    }
                    break;

                case R.id.auto_capitalize:
                    setAutoCapitalize(!editModel.selectAutoCapitalize(editActivity));
                    break;

            }//end of switch

            // Returns false, so the click is not reported as consumed.
            return false;
        });
    }

    void setTitleVisibility(boolean visible) {
        if (editModel.updateIsTitleVisible(visible)) {
            if (visible) {
                editActivity.showTitle();
            } else {
                editActivity.hideTitle();
            }
        }
    }

    /**
     * Enabling loads the counter type from preferences, creates one shared watcher on first use,
     * registers it and shows the current count. Disabling removes that same instance, which is why
     * the field keeps it.
     */
    private void setCharacterCounter(boolean enable) {
        if (editModel.updateCharacterCountability(enable)) {
            if (enable) {
                editModel.loadCharacterCounterType(editActivity);
                if (characterCountWatcher == null) {
                    characterCountWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            setCharacterCount();
                        }
                    };
                }
                editActivity.getBodyView().addTextChangedListener(characterCountWatcher);
                setCharacterCount();
                editActivity.showCharacterCount();
            } else {
                editActivity.getBodyView().removeTextChangedListener(characterCountWatcher);
                editActivity.hideCharacterCount();
            }
        }
    }

    private void setCharacterCount(){
        // Counts the whole body with the counter singleton's current type.
        editActivity.setCharacterCount(CharacterCounter.getInstance().getCount(editActivity.getBody()));
    }

    /**
     * Callback for the type selector: stores the new type, then recounts so the shown number
     * matches it.
     */
    private void setCharacterCounterType(CharacterCounter.Type type){
        editModel.updateCharacterCounterType(editActivity, type);
        setCharacterCount();
    }

    /**
     * The preference is written before anything else, whatever happens next. Enabling attaches
     * word capitalisation to the title and sentence capitalisation to the body, and registers the
     * sentence one as an exclusive watcher. Disabling turns both off and clears all exclusive
     * watchers.
     */
    private void setAutoCapitalize(boolean enable) {
        editModel.updateAutoCapitalize(editActivity, enable);
        if (enable) {
            getAutoCapitalizeWords().setListener(editActivity.getTitleView());
            getAutoCapitalizeSentence().setListener(editActivity.getBodyView());
            undoRedoSubjectExclusive.addExclusiveWatcher(getAutoCapitalizeSentence());
        } else {
            getAutoCapitalizeWords().disable();
            getAutoCapitalizeSentence().disable();
            undoRedoSubjectExclusive.clearExclusiveWatchers();
        }
    }

    void launchSearchAndReplacement() {
        replacementController.launch(editActivity);
    }

    void showHistories() {
        // Passes this controller so the dialog can call the public history methods below.
        new HistoryPickerDialog(editActivity, editModel.getComponentId(), this).show();
    }

    public boolean updateHistoryComment(int historyId, String newComment) {
        return editModel.updateHistoryComment(historyId, newComment);
    }

    public boolean deleteHistory(int historyId) {
        return editModel.deleteHistory(historyId);
    }

    public Pair<String, String> selectHistoryTitleAndBody(int historyId) {
        return editModel.selectHistoryTitleAndBody(historyId);
    }

    public List<HistoryData> selectHistories(int componentId) {
        return editModel.selectHistories(componentId);
    }

    /**
     * If the text matches the latest history, it is replaced directly. Otherwise it is first saved
     * with a fixed comment so it becomes a history entry. If that save fails, the views stay
     * unchanged and false is returned.
     */
    public boolean restoreHistory(String title, String body) {

        if (editModel.isSameAsLatestHistory(
                editActivity.getMemoTitle(),
                editActivity.getBody())) {

            //no save
            editActivity.setMemoTitle(title);
            editActivity.setBody(body);

        } else {
            //need save

            if (save("immediately before restoring")) {
                editActivity.setMemoTitle(title);
                editActivity.setBody(body);

                Toast.makeText(editActivity, R.string.succeed_saving, Toast.LENGTH_SHORT).show();

            } else {

                Toast.makeText(editActivity, R.string.fail, Toast.LENGTH_SHORT).show();

                return false;
            }

        }
        return true;
    }

    /**
     * Created lazily and kept, so enable and disable in setAutoCapitalize act on the same
     * instance. The same holds for the words getter below.
     */
    private AutoCapitalizeSentence getAutoCapitalizeSentence() {
        if (autoCapitalizeSentence == null) autoCapitalizeSentence = new AutoCapitalizeSentence();
        return autoCapitalizeSentence;
    }

    private AutoCapitalizeWords getAutoCapitalizeWords() {
        if (autoCapitalizeWords == null) autoCapitalizeWords = new AutoCapitalizeWords();
        return autoCapitalizeWords;
    }

    public void showCharacterCounterSelector() {
        // Opens with the singleton's current type. The chosen type is passed to
        // setCharacterCounterType.
        new CharacterCounterSelector(editActivity, editModel.selectCharacterCounterType(),
                this::setCharacterCounterType).show();
    }

}
