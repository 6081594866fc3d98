/*
 * Abstract base for one search-and-replace panel. The constructor builds its views once and wires
 * the buttons to abstract steps that subclasses supply. It shares with them the target EditText,
 * the indexes of matches, count and isSearched. start attaches the panel and a watcher on the
 * target that passes each edit to the subclass's TargetListener; removeView undoes this. The panel
 * also watches its own two fields, where any change calls init to clear isSearched, so the next
 * tap first calls searchOrReplaceButtonTappedImmediatelyAfterInit to refresh matches for the new
 * word.
 */
package com.valvirel.watasiha.memo2020.ui.replacement;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.util.mView;

import java.util.ArrayList;

public abstract class ReplacementInf implements TextWatcher {

    /**
     * Semi-transparent yellow, in ARGB, drawn behind highlighted matches.
     */
    protected final int HIGHLIGHT_COLOR = Color.parseColor("#60ffff00");
    protected EditText target;
    /**
     * Match start offsets in text order; getPosition maps a selected offset to its 1-based place
     * in this list.
     */
    protected ArrayList<Integer> indexes;
    /**
     * 検索済みか
     */
    protected boolean isSearched = false;
    /**
     * Number of matches, shown in counterView by showCount.
     */
    protected int count;
    /**
     * This is set to the subclass's listener in start and back to the shared no-op in removeView.
     */
    private TargetListener currentTargetListener = doNothingListener;
    private TextWatcher targetWatcher;
    private static TargetListener doNothingListener = new TargetListener() {
        @Override
        public void onChange(Editable editable) {
        }
    };

    private EditText string_to_be_searched_et;
    private EditText string_after_replacement_et;
    private Button replace;
    private Button replace_then_search_next;
    private Button replace_all;
    private Button clearHighlight;
    private LinearLayout root_view;
    private LinearLayout viewContainer;
    private OnCloseListener onCloseListener;
    private TextView counterView;
    private TextView positionView;

    /**
     * init and createView run before the subclass constructor body, so the overrides they call
     * must not rely on fields that the subclass sets later.
     */
    public ReplacementInf(ViewListener viewListener) {
        viewContainer = viewListener.getSearchAndReplacementViewContainer();
        target = viewListener.getSearchAndReplacementTarget();
        init();
        createView(target.getContext(), target);
    }

    abstract protected TargetListener getMemoListener();

    abstract protected int searchNext(EditText target);

    abstract protected int searchPrevious(EditText target);

    abstract protected void replace(EditText target);

    abstract protected void replaceAll(EditText target);

    abstract protected boolean isSelectedMatch(EditText target);

    abstract protected int getHintResourceIdOfStringToBeReplaced();

    public void start() {
        // Detaching first avoids adding root_view while it still has a parent, which addView
        // rejects, and keeps the target watcher from being registered twice.
        removeView();
        // Zero width with weight 1 gives the panel its weighted share of the container.
        viewContainer.addView(root_view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        currentTargetListener = getMemoListener();
        highlightMatchedWords();
        target.addTextChangedListener(getTargetWatcher());
        string_to_be_searched_et.requestFocus();
    }

    public void removeView() {
        viewContainer.removeView(root_view);
        currentTargetListener = doNothingListener;
        clearSpans(target.getText());
        // getTargetWatcher always returns the same instance, so this removes the exact watcher
        // that start added.
        target.removeTextChangedListener(getTargetWatcher());
    }

    public void init() {
        isSearched = false;
    }

    void setStringToBeSearched(String str) {
        string_to_be_searched_et.setText(str);
    }

    private void searchPrevious() {
        // The matches are refreshed first if the word changed since the last search; showPosition
        // then shows the result's 1-based place, or nothing for -1.
        calledImmediatelyAfterSearchWordChanged(target);
        int index = searchPrevious(target);
        showPosition(index);
    }

    void searchNext() {
        calledImmediatelyAfterSearchWordChanged(target);
        int index = searchNext(target);
        showPosition(index);
    }

    void close() {
        removeView();
        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
    }

    private void createView(Context context, EditText text) {
        root_view = mView.makeLinearLayout(context, LinearLayout.VERTICAL);
        string_to_be_searched_et = new AppCompatEditText(context);
        string_after_replacement_et = new AppCompatEditText(context);
        string_to_be_searched_et.setInputType(InputType.TYPE_CLASS_TEXT);
        string_after_replacement_et.setInputType(InputType.TYPE_CLASS_TEXT);
        LinearLayout button_ll = mView.makeLinearLayout(context, LinearLayout.HORIZONTAL);
        HorizontalScrollView buttonScrollView = new HorizontalScrollView(context);
        Button previous = new Button(context);
        Button next = new Button(context);
        replace_then_search_next = new Button(context);
        replace = new Button(context);
        replace_all = new Button(context);
        ImageButton close = new ImageButton(context);
        clearHighlight = new Button(context);
        counterView = new TextView(context);
        positionView = new TextView(context);
        LinearLayout.LayoutParams weightParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        LinearLayout searchWordLL = mView.makeLinearLayout(context, LinearLayout.HORIZONTAL);
        searchWordLL.addView(string_to_be_searched_et, weightParam);
        searchWordLL.addView(string_after_replacement_et, weightParam);
        searchWordLL.addView(positionView);
        searchWordLL.addView(counterView);
        string_to_be_searched_et.setHint(getHintResourceIdOfStringToBeReplaced());
        string_after_replacement_et.setHint(R.string.string_after_replacement);
        replace_then_search_next.setText(R.string.replace_then_search_next);
        replace.setText(R.string.replace);
        replace_all.setText(R.string.replace_all);
        clearHighlight.setText(R.string.clear_highlight);
        previous.setText(R.string.previous);
        next.setText(R.string.next);
        close.setImageResource(R.drawable.ic_baseline_close_24);
        string_after_replacement_et.setHintTextColor(Color.GRAY);
        string_to_be_searched_et.setHintTextColor(Color.GRAY);
        string_after_replacement_et.setTextColor(Color.LTGRAY);
        string_to_be_searched_et.setTextColor(Color.LTGRAY);
        counterView.setTextColor(Color.LTGRAY);
        positionView.setTextColor(Color.LTGRAY);
        LinearLayout buttonLL = mView.makeLinearLayout(context, LinearLayout.HORIZONTAL);
        button_ll.addView(previous);
        button_ll.addView(next);
        button_ll.addView(replace);
        button_ll.addView(replace_then_search_next);
        button_ll.addView(replace_all);
        button_ll.addView(clearHighlight);
        buttonScrollView.addView(button_ll);
        buttonLL.addView(buttonScrollView, weightParam);
        buttonLL.addView(close);
        root_view.addView(searchWordLL);
        root_view.addView(buttonLL);
        string_to_be_searched_et.addTextChangedListener(this);
        // The panel watches both fields, so editing the replacement text also clears isSearched.
        string_after_replacement_et.addTextChangedListener(this);

        previous.setOnClickListener(v -> searchPrevious());

        next.setOnClickListener(v -> searchNext());

        replace_then_search_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calledImmediatelyAfterSearchWordChanged(target);
                // A selection that isn't a match is searched past without replacing; a selected
                // match is replaced only after a search has set isSearched.
                if (!isSelectedMatch(target)) {
                    int index = searchNext(target);
                    showPosition(index);
                } else if (isSearched) {
                    int index = target.getSelectionStart();
                    replace(target);
                    // The cursor moves past the inserted text so the next search starts after it;
                    // e.g. replacing "foo" at 4–7 with "ab" puts the cursor at 6.
                    target.setSelection(index + getStringAfterReplacement().length());
                    index = searchNext(target);
                    showPosition(index);
                }
            }
        });

        replace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calledImmediatelyAfterSearchWordChanged(target);
                // Replacing needs both a completed search and a selection that still equals a
                // match.
                if (isSearched && isSelectedMatch(target)) {
                    int index = target.getSelectionStart();
                    replace(target);
                    target.setSelection(index + getStringAfterReplacement().length());
                }
            }
        });

        replace_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mView.hideSoftKeyBoard(target);
                replaceAll(target);
            }
        });

        close.setOnClickListener(v -> close());

        // Only the spans are removed; the next edit of the target highlights again through the
        // target listener.
        clearHighlight.setOnClickListener(v -> clearSpans(target.getText()));

        string_to_be_searched_et.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of Enter triggers a search, so the key-up event does not
                // search a second time; returning true consumes the key.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    next.performClick();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private TextWatcher getTargetWatcher() {
        if (targetWatcher == null) {
            targetWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // All edits go through currentTargetListener, which is the no-op while the
                    // panel is not shown.
                    currentTargetListener.onChange(editable);
                }
            };
        }
        return targetWatcher;
    }


    private void calledImmediatelyAfterSearchWordChanged(EditText target) {
        target.requestFocus();
        // The subclass refresh runs only on the first tap after init cleared isSearched; later
        // taps reuse the current matches.
        if (!isSearched) {
            mView.hideSoftKeyBoard(target);
            searchOrReplaceButtonTappedImmediatelyAfterInit();
        }
    }

    abstract protected void searchOrReplaceButtonTappedImmediatelyAfterInit();

    abstract protected void highlightMatchedWords();

    protected String getSelected(EditText target) {
        // Expects a selection with 0 <= start <= end.
        return target.getText().toString().substring(target.getSelectionStart(), target.getSelectionEnd());
    }

    protected String getStringToBeSearched() {
        return string_to_be_searched_et.getText().toString();
    }

    protected String getStringAfterReplacement() {
        return string_after_replacement_et.getText().toString();
    }

    protected void clearSpans(Editable text) {
        mView.clearSpans(text);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Any change in either field resets the search state; Search's init also resets its step
        // position.
        init();
    }

    protected void showPosition(int index) {
        // E.g. with indexes [3, 10, 18] and index 10 the position is 2, shown as "2/" beside the
        // count "3"; an index not in the list, such as -1, gives 0 and a blank label.
        int position = getPosition(index);
        if (position != 0) {
            positionView.setText(position + "/");
        } else positionView.setText("");
    }

    protected void showCount() {
        counterView.setText(count + "");
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    private int getPosition(int index) {
        // A null list counts as no matches.
        if (indexes == null) return 0;
        return indexes.indexOf(index) + 1;
    }

    protected void showNotFoundMessage() {
        mView.showToast(target.getContext(), R.string.not_found);
    }

    public void setSearchOnlyMode() {
        // Hides only the replacement controls; the search field, navigation, clear-highlight and
        // close buttons stay.
        string_after_replacement_et.setVisibility(View.GONE);
        replace.setVisibility(View.GONE);
        replace_then_search_next.setVisibility(View.GONE);
        replace_all.setVisibility(View.GONE);
    }

    void setTransitionOnlyMode() {
        setSearchOnlyMode();
        // The search field is disabled and clear-highlight hidden because this mode steps through
        // existing spans rather than a typed word.
        string_to_be_searched_et.setEnabled(false);
        clearHighlight.setVisibility(View.GONE);
    }

    public interface OnCloseListener {
        void onClose();
    }

    public interface ViewListener {
        LinearLayout getSearchAndReplacementViewContainer();

        EditText getSearchAndReplacementTarget();
    }

    protected interface TargetListener {
        void onChange(Editable editable);
    }
}
