/*
 * Shares the memo viewer logic between view-mode activities. The constructor reads display options
 * from the launching intent. The activity then wires listeners and the search controller, and load
 * fills the title, body, tags and counter for one memo. One database helper is created lazily and
 * reused by every method here. initReplacementController must run before load or setBodyText,
 * because both call into replacementController. Delete and tag buttons hand control back by
 * setting an OK result that carries an action, then finishing the activity.
 */
package com.valvirel.watasiha.memo2020;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirel.watasiha.memo2020.database.myDatabase;
import com.valvirel.watasiha.memo2020.database.myPreferences;
import com.valvirel.watasiha.memo2020.ui.componentprocessor.MemoProcessorFactory;
import com.valvirel.watasiha.memo2020.ui.dialog.FontSizePickerDialog;
import com.valvirel.watasiha.memo2020.ui.replacement.ReplacementController;
import com.valvirel.watasiha.memo2020.ui.replacement.ReplacementInf;
import com.valvirel.watasiha.memo2020.util.mUtil;
import com.valvirel.watasiha.memo2020.util.mView;

public class ViewModeActivityCommon {
    /**
     * Action names put on the result intent, so the receiver can tell a delete request from a tag
     * search.
     */
    public static String ACTION_DELETE = "delete";
    public static String ACTION_SEARCH_BY_TAG = "searchByTag";
    private myDatabase db;
    private ReplacementController replacementController;
    private final int fontSize;
    private final String titleFilter;
    private final String bodyFilter;
    private final boolean isCaseInsensitive;

    /**
     * Creates the helper with the first context passed in and returns that same instance on every
     * later call, whatever context those calls pass.
     */
    myDatabase getDatabase(Context context) {
        //dbは初回に生成してこのクラスで保持する
        if (db == null) {
            db = new myDatabase(context);
        }
        return db;
    }

    public ViewModeActivityCommon(Activity activity, Intent intent) {
        // Missing extras fall back to font size 16 and case-insensitive matching. Both filters
        // stay null when absent, and setText treats null as an empty keyword.
        fontSize = intent.getIntExtra("fontSize", 16);
        titleFilter = intent.getStringExtra("titleFilter");
        bodyFilter = intent.getStringExtra("bodyFilter");
        isCaseInsensitive = intent.getBooleanExtra("isCaseInsensitive", true);
        // Runs in the constructor, so the lock-based screenshot setting is applied as soon as the
        // activity builds this helper.
        AppLock.getInstance().hideScreenshotOnRecentIfEnabled(activity, getDatabase(activity));
    }

    private void load(Activity activity, Memo memo, TextView counter, TextView title, EditText body, int fontColor, int backgroundColor, String titleFilter, String bodyFilter) {
        int componentId = memo.getComponentId();
        // Each load records the memo as opened, including when an already open tab is selected
        // again.
        getDatabase(activity).updateOpenedTime(componentId);
        title.setTextColor(fontColor);
        title.setBackgroundColor(backgroundColor);
        setText(title, titleFilter, memo.getTitle());
        setBodyText(body, bodyFilter, memo.getBody());
        setTagsView(activity, componentId);
        showCount(counter, memo.getBody());
    }
    void load(Activity activity, int componentId, TextView counter, TextView title, EditText body, int fontColor, int backgroundColor, View delete, View edit, View share) {
        // Fetches the memo by id, fills the views, then rebinds delete, edit and share to this
        // memo, so the buttons always act on the memo loaded last.
        Memo memo = getDatabase(activity).selectMemo(componentId);
        load(activity, memo, counter, title, body, fontColor, backgroundColor, titleFilter, bodyFilter);
        setListener(activity, memo, body, delete, edit, share);
        // Restored after the body text is set, so the saved cursor position indexes into the text
        // now shown.
        setFocusAndSelectionAndPreventEditing(body, memo.getCursorPosition());
        // Runs last, so the search controller works on the highlighted spannable already handed to
        // it by setBodyText.
        replacementController.startSearchIfNeeded(bodyFilter);

    }

    void setLink(EditText body) {
        // The link movement method makes taps on link spans open them. The mask covers text set
        // later, and addLinks scans the text already present.
        body.setMovementMethod(LinkMovementMethod.getInstance());
        body.setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.WEB_URLS | Linkify.MAP_ADDRESSES);
        Linkify.addLinks(body, Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.WEB_URLS | Linkify.MAP_ADDRESSES);
    }

    private void setFocusAndSelectionAndPreventEditing(EditText body, int cursorPosition) {
        // Focus comes first so the restored selection is visible. Removing the key listener then
        // blocks typing while the text stays selectable.
        body.requestFocus();
        mView.setSelectionSafely(body, cursorPosition);
        body.setKeyListener(null);

    }

    private void setListener(Activity activity, Memo memo, EditText body, View delete, View edit, View share) {
        int componentId = memo.getComponentId();
        // Deletion is not done here: the memo id goes back with ACTION_DELETE, and the receiver
        // carries it out.
        delete.setOnClickListener(v -> {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.setAction(ACTION_DELETE);
            intent.putExtra("memoId", componentId);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        });
        edit.setOnClickListener(v -> {
            // finish only schedules the close, so the lines below still run. They store the body's
            // selection start as the memo's cursor position, then open the memo through the
            // edit-mode processor.
            activity.finish();
            getDatabase(v.getContext()).updateMemoCursorPosition(componentId, body.getSelectionStart());
            MemoProcessorFactory.getInstance().getEditMode(activity).showContent(null, componentId);
        });
        // Uses the title and body captured when the memo was loaded, joined by a newline, not the
        // current view contents.
        share.setOnClickListener(v -> mUtil.share(activity, memo.getTitle() + "\n" + memo.getBody()));
    }

    void setListener(Activity activity, TextView title, EditText body, View close, View font_size) {
        close.setOnClickListener(v -> activity.finish());
        font_size.setOnClickListener(v -> {
            // The picker starts at the body's current size, converted from pixels back to sp.
            int fontSize = (int) mUtil.convertPxToSp(activity, body.getTextSize());
            new FontSizePickerDialog(activity, fontSize, changeFontSize -> {
                //設定に成功した時だけ変更
                if (getDatabase(activity).updateFontSizeEdit(changeFontSize)) {
                    title.setTextSize(changeFontSize);
                    body.setTextSize(changeFontSize);
                }
            }).show();
        });
    }

    void initReplacementController(EditText body, LinearLayout container, View search) {
        // The controller reaches the views only through this listener: body is the search target
        // and container hosts the search views.
        replacementController = new ReplacementController(new ReplacementInf.ViewListener() {
            @Override
            public EditText getSearchAndReplacementTarget() {
                return body;
            }

            @Override
            public LinearLayout getSearchAndReplacementViewContainer() {
                return container;
            }
        });
        replacementController.setSearchOnlyMode();
        replacementController.setListener(search);
    }

    void setTagsView(Activity activity, int memoId) {
        LinearLayout linearLayout = activity.findViewById(R.id.tags_container);
        // Old buttons are removed first, so reloading or switching memos does not pile up tags
        // from an earlier memo.
        linearLayout.removeAllViews();
        for (String tag : getDatabase(activity).selectTags(memoId)) {
            Button button = new Button(activity);
            button.setText(tag);
            linearLayout.addView(button);
            // Each button's listener captures its own tag string.
            button.setOnClickListener(v -> startSearchByTag(activity, tag));
        }
    }

    private void startSearchByTag(Activity activity, String tag) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setAction(ACTION_SEARCH_BY_TAG);
        intent.putExtra("tag", tag);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    void setBodyText(EditText body, String keyword, String originalBody) {
        SpannableString spannableString = setText(body, keyword, originalBody);
        // The highlighted spannable, not the raw string, becomes the search target.
        replacementController.setSearchTarget(spannableString);
    }

    SpannableString setText(TextView textView, String keyword, String originalText) {
        // A null keyword becomes empty. It is trimmed and split, and each piece is highlighted
        // black on yellow, using the intent's case setting.
        keyword = keyword == null ? "" : keyword;
        keyword = mUtil.trimWhitespace(keyword);
        String[] splitKeyword = mUtil.splitBySpace(keyword);
        SpannableString spannable = new SpannableString(originalText);
        for (String word : splitKeyword) {
            mUtil.highlightMatchedWords(isCaseInsensitive, spannable, word, Color.BLACK, Color.YELLOW);
        }
        textView.setText(spannable);
        // Marks the view with a tag string once the spannable is set.
        textView.setTag("spanWasSet");
        return spannable;
    }

    void showCount(TextView counter, String text) {
        Context context = counter.getContext();
        // When counting is turned off, the counter is hidden entirely.
        if (getDatabase(context).selectCharacterCountability()) {
            // The counter type is read from preferences before every count, so a changed setting
            // applies the next time a memo is shown.
            loadCharacterCounterType(context);
            counter.setText("" + CharacterCounter.getInstance().getCount(text));
        } else {
            counter.setVisibility(View.GONE);
        }
    }

    private void loadCharacterCounterType(Context context) {
        myPreferences preferences = myPreferences.getInstance();
        String characterCounterType = preferences.readCharacterCounterType(context);
        CharacterCounter.getInstance().setType(characterCounterType);
    }

    void showAppUnlockDialogIfNeeded(Activity activity) {
        AppLock.getInstance().showConfirmationScreenIfNeeded(activity, getDatabase(activity));
    }

    void hideIfAppLockEnabled(Activity activity) {
        AppLock.getInstance().hideViewIfEnabled(activity, getDatabase(activity));
    }

    int getFontSize() {
        return fontSize;
    }
}
