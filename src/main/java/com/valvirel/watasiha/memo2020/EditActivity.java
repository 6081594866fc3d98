/*
 * Hosts the memo editor: it owns the title, body and character-counter views and forwards each
 * toolbar button to an EditController, which reads and changes the text through the getters and
 * setters here. The database is created lazily and shared with the controller and AppLock. On
 * resume the app-lock check runs and interval saving starts. On pause the view is hidden if the
 * lock is enabled, interval saving stops, the memo is saved and the widget appearance is
 * refreshed. Subclasses can override load to change which memo opens and getLayoutResId to change
 * the layout.
 */
package com.valvirel.watasiha.memo2020;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.valvirel.watasiha.memo2020.database.myDatabase;
import com.valvirel.watasiha.memo2020.ui.replacement.ReplacementInf;
import com.valvirel.watasiha.memo2020.util.mUtil;
import com.valvirel.watasiha.memo2020.util.mView;
import com.valvirel.watasiha.memo2020.widget.NewAppWidget;

public class EditActivity extends AppCompatActivity implements ReplacementInf.ViewListener {
    private EditController editController;
    private TextView counter;
    private myDatabase mdb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutResId can be overridden, so a subclass may supply another layout that has the
        // same view ids.
        setContentView(getLayoutResId());
        // Done before the controller is built. The lock setting is read from the preferences.
        AppLock.getInstance().hideScreenshotOnRecentIfEnabled(this, getDatabase());

        mView.hideActionBar(this);

        counter = findViewById(R.id.counter);
        editController = new EditController(this, getDatabase());

        setCommandsListener();
        counter.setOnClickListener((View view) -> {
            editController.showCharacterCounterSelector();
        });

        // Runs last, after the controller and listeners exist; EditActivityForWidget overrides it.
        load();
    }

    /**
     * Lazy, so whichever caller comes first creates the single instance that is reused afterwards.
     */
    protected myDatabase getDatabase() {
        if (mdb == null) {
            mdb = new myDatabase(this);
        }
        return mdb;
    }

    protected void load() {
        // Without the extra, Integer.MAX_VALUE is passed to the controller as the id.
        int componentId = getIntent().getIntExtra("component_id", Integer.MAX_VALUE);
        editController.load(componentId);
    }

    protected void load(int componentId) {
        editController.load(componentId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLock.getInstance().showConfirmationScreenIfNeeded(this, getDatabase());
        // Timed saving runs only while the screen is in the foreground; onPause cancels it.
        editController.startIntervalSaving();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLock.getInstance().hideViewIfEnabled(this, getDatabase());
        // The timer stops first, then one final save runs, and the widget is refreshed after that
        // save.
        editController.cancelIntervalSaving();
        editController.saveOnPause();
        NewAppWidget.updateAppearance(this);
    }

    public void setMemoTitle(String title) {
        getTitleView().setText(title);
    }

    public void setBody(String body) {
        getBodyView().setText(body);
    }

    void setCursorPosition(int position) {
        EditText body = getBodyView();
        // Focus comes first so the cursor shows in the body.
        body.requestFocus();
        mView.setSelectionSafely(body, position);
    }

    void setCharacterCount(int count) {
        // Concatenating with "" makes a String; passing the int itself to setText would be read as
        // a resource id.
        counter.setText("" + count);
    }

    void hideCharacterCount() {
        counter.setVisibility(View.GONE);
    }

    void showCharacterCount() {
        counter.setVisibility(View.VISIBLE);
    }

    String getMemoTitle() {
        // The title text goes through mUtil.sanitizeName before the controller receives it.
        return mUtil.sanitizeName(getTitleView().getText().toString());
    }

    String getBody() {
        return getBodyView().getText().toString();
    }

    int getCursorPosition() {
        // Selection start: with a selection active, insertIntoBody inserts at its start and does
        // not replace the selected text.
        return getBodyView().getSelectionStart();
    }

    void insertIntoBody(String str) {
        getBodyView().getText().insert(getCursorPosition(), str);
    }

    void setTitleColor(int textColor, int bgColor) {
        EditText editText = findViewById(R.id.title);
        editText.setTextColor(textColor);
        editText.setBackgroundColor(bgColor);
    }

    boolean isTitleVisible() {
        return getTitleView().getVisibility() == View.VISIBLE;
    }

    void showTitle() {
        getTitleView().setVisibility(View.VISIBLE);
    }

    void hideTitle() {
        getTitleView().setVisibility(View.GONE);
    }

    protected EditText getTitleView() {
        return findViewById(R.id.title);
    }

    EditText getBodyView() {
        return findViewById(R.id.body);
    }

    void setBodyFontSize (int fontSize) {
        // setTextSize with a plain number is interpreted in scaled pixels (sp).
        getBodyView().setTextSize(fontSize);
    }

    private void setCommandsListener() {
        findViewById(R.id.save).setOnClickListener((View view) -> {
            editController.saveWithComment();
        });
        findViewById(R.id.history).setOnClickListener((View view) -> {
            editController.showHistories();
        });
        findViewById(R.id.jump).setOnClickListener((View v) -> {
            editController.changeCursorPosition();
        });
        findViewById(R.id.startOfSentence).setOnClickListener((View v) -> {
            editController.setCursorStartOfSentence();
        });
        findViewById(R.id.endOfSentence).setOnClickListener((View v) -> {
            editController.setCursorEndOfSentence();
        });
        findViewById(R.id.sentenceMenu).setOnClickListener((View v) -> {
            editController.selectCurrentSentenceAndShowMenu();
        });
        findViewById(R.id.tag).setOnClickListener((View v) -> {
            editController.updateTags();
        });
        findViewById(R.id.share).setOnClickListener((View v) -> {
            editController.share();
        });
        findViewById(R.id.current_time).setOnClickListener((View v) -> {
            editController.insertTimestamp();
        });
        findViewById(R.id.copy).setOnClickListener((View v) -> {
            editController.copyToClipboard();
        });
        findViewById(R.id.paste).setOnClickListener((View v) -> {
            editController.paste();
        });
        findViewById(R.id.settings).setOnClickListener((View v) -> {
            editController.settings(findViewById(R.id.settings));
        });
        findViewById(R.id.search).setOnClickListener((View v) -> {
            editController.launchSearchAndReplacement();
        });
    }

    @Override
    public EditText getSearchAndReplacementTarget() {
        // Search and replace acts on the body only; the title is not searched.
        return getBodyView();
    }

    @Override
    public LinearLayout getSearchAndReplacementViewContainer() {
        return findViewById(R.id.replacementContainer);
    }

    protected EditController getEditController() {
        return editController;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    protected int getLayoutResId() {
        return R.layout.activity_edit;
    }
}
