/*
 * Regular-expression search and replace over the target EditText. The search word is compiled with
 * UNIX_LINES and MULTILINE into a pattern whose matcher runs over the target's Editable.
 * resetMatcherAndHighlight rebuilds it in start, on the first button tap after the word changes,
 * on every edit of the target and before replaceAll. When compiling fails it leaves matcher null,
 * which turns searching, replacing and highlighting into no-ops. The matcher is shared state: find
 * and reset calls in one method move the position that the others start from.
 */
package com.valvirel.watasiha.memo2020.ui.replacement;

import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.widget.EditText;

import com.valvirel.watasiha.memo2020.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplacementByReg extends ReplacementInf {
    private Matcher matcher;
    private Pattern pattern;

    public ReplacementByReg(ViewListener viewListener) {
        super(viewListener);
        // The list is created here because highlightMatchedWords clears and refills it instead of
        // replacing it.
        indexes = new ArrayList<>();
    }

    @Override
    protected int searchNext(EditText target) {
        int index = -1;
        if (matcher != null) {
            // With no selection (-1) the search starts at 0; find(int) resets the matcher and
            // searches from that offset.
            int start = target.getSelectionEnd() == -1 ? 0 : target.getSelectionEnd();
            if (!matcher.find(start)) showNotFoundMessage();
            else {
                index = matcher.start();
                target.setSelection(index, matcher.end());
                isSearched = true;
            }
        }
        return index;
    }

    @Override
    protected int searchPrevious(EditText target) {
        int index = -1;
        int end = -1;
        if (matcher != null) {
            // All matches are scanned from the start, keeping the last one that begins before the
            // selection start; e.g. matches at 2, 7 and 12 with the selection starting at 12
            // select the match at 7.
            matcher.reset();
            while (matcher.find()) {
                if (matcher.start() >= target.getSelectionStart()) break;
                index = matcher.start();
                end = matcher.end();
            }
            if (index == -1) showNotFoundMessage();
            else {
                target.setSelection(index, end);
                isSearched = true;
            }
        }
        return index;
    }

    @Override
    protected void replace(EditText target) {
        if (matcher != null && target.getSelectionStart() != -1) {
            // The selected range is replaced whatever its length, since a regex match has no fixed
            // length.
            target.getText().replace(target.getSelectionStart(), target.getSelectionEnd(), getStringAfterReplacement());
            target.setSelection(target.getSelectionStart() + getStringAfterReplacement().length());
            Log.e("test", "replace");
        }
        Log.e("test", "matcher " + matcher);
        Log.e("test", "target.getSelectionStart()" + target.getSelectionStart());
    }

    @Override
    protected void replaceAll(EditText target) {
        // The pattern is compiled again so replaceAll uses the current search word and text; a
        // pattern that doesn't compile replaces nothing.
        resetMatcherAndHighlight();
        if (matcher != null) target.setText(matcher.replaceAll(getStringAfterReplacement()));
        else showNotFoundMessage();
    }

    @Override
    protected void searchOrReplaceButtonTappedImmediatelyAfterInit() {
        resetMatcherAndHighlight();
    }

    private void resetMatcherAndHighlight() {
        try {
            // UNIX_LINES makes only \n a line terminator for ., ^ and $, and MULTILINE lets ^ and
            // $ match at each line boundary.
            pattern = Pattern.compile(getStringToBeSearched(), Pattern.UNIX_LINES | Pattern.MULTILINE);
            // The matcher reads the Editable directly, and the listener from getMemoListener
            // rebuilds it after each edit.
            matcher = pattern.matcher(target.getText());
        } catch (Exception e) {
            // Any exception is caught, such as a syntax error from a pattern that is still being
            // typed.
            Log.e("test error", e.toString());
            // A pattern that doesn't compile matches nothing.
            matcher = null;
        }
        highlightMatchedWords();
    }

    @Override
    public void start() {
        // The matcher is built for the current word before super.start runs its own highlight
        // pass.
        resetMatcherAndHighlight();
        super.start();
    }

    @Override
    protected void highlightMatchedWords() {
        clearSpans(target.getText());
        count = 0;
        // An empty pattern would match at every offset, so it is treated as no match.
        if (matcher != null && !getStringToBeSearched().isEmpty()) {
            matcher.reset();
            indexes.clear();
            // Adjacent matches are merged into one span. For "ab" in "ababxab" the matches are
            // 0–2, 2–4 and 5–7, giving spans 0–4 and 5–7 and a count of 3.
            int start = 0, end = 0;
            while (matcher.find()) {
                indexes.add(matcher.start());
                if (count == 0) {
                    start = matcher.start();
                    end = matcher.end();
                    count++;
                } else {
                    if (end != matcher.start()) {
                        target.getText().setSpan(new BackgroundColorSpan(HIGHLIGHT_COLOR), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        start = matcher.start();
                        end = matcher.end();
                    } else {
                        end = matcher.end();
                    }
                    count++;
                }
            }
            // The last pending span is set after the loop; end stays 0 when nothing matched.
            if (end != 0) {
                target.getText().setSpan(new BackgroundColorSpan(HIGHLIGHT_COLOR), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        showCount();
    }

    @Override
    protected TargetListener getMemoListener() {
        return editable -> resetMatcherAndHighlight();
    }

    @Override
    protected boolean isSelectedMatch(EditText target) {
        boolean flag = false;
        // find(int) resets and searches from the selection start; the selection counts as a match
        // only if the first match found there is exactly the selected text.
        if (matcher != null && matcher.find(target.getSelectionStart())) {
            flag = matcher.group().equals(getSelected(target));
        }
        return flag;
    }

    @Override
    protected int getHintResourceIdOfStringToBeReplaced() {
        return R.string.string_to_be_replaced_regex;
    }
}
