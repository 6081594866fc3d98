package com.valvirel.watasiha.memo2020.ui.replacement;

import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.EditText;

import com.valvirel.watasiha.memo2020.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Search and replace that ignores case. The search word is taken literally, as in Replacement;
 * an empty search word matches nothing.
 */
public class ReplacementCaseInsensitive extends ReplacementInf {

    public ReplacementCaseInsensitive(ViewListener viewListener) {
        super(viewListener);
        indexes = new ArrayList<>();
    }

    /**
     * Null for an empty search word.
     */
    private Matcher getMatcher(CharSequence text) {
        String word = getStringToBeSearched();
        if (word.isEmpty()) return null;
        // LITERAL lets regex signs in the word match themselves. UNICODE_CASE extends case folding
        // past ASCII, so "Ä" finds "ä". The pattern is compiled on every call, so a changed word
        // counts at once.
        Pattern pattern = Pattern.compile(word, Pattern.LITERAL | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        return pattern.matcher(text);
    }

    @Override
    protected int searchNext(EditText target) {
        Matcher matcher = getMatcher(target.getText());
        // As in Replacement, searching starts at the selection end so a selected match is skipped.
        int start = Math.max(target.getSelectionEnd(), 0);
        // Searching doesn't wrap: a match that lies only before the cursor gives not found.
        if (matcher == null || !matcher.find(start)) {
            showNotFoundMessage();
            return -1;
        }
        target.setSelection(matcher.start(), matcher.end());
        isSearched = true;
        return matcher.start();
    }

    @Override
    protected int searchPrevious(EditText target) {
        Matcher matcher = getMatcher(target.getText());
        int index = -1;
        int end = -1;
        // The last match that starts before the selection start.
        while (matcher != null && matcher.find()) {
            // Matches come in text order, so the first one at or past the selection start ends the
            // loop.
            if (matcher.start() >= target.getSelectionStart()) break;
            index = matcher.start();
            end = matcher.end();
        }
        if (index == -1) showNotFoundMessage();
        else {
            target.setSelection(index, end);
            isSearched = true;
        }
        return index;
    }

    /**
     * Callers check isSelectedMatch first, so the selection is one match.
     */
    @Override
    protected void replace(EditText target) {
        target.getText().replace(target.getSelectionStart(), target.getSelectionEnd(), getStringAfterReplacement());
    }

    @Override
    protected void replaceAll(EditText target) {
        Matcher matcher = getMatcher(target.getText());
        if (matcher == null) return;
        // quoteReplacement puts "$" and "\" in as typed, so "$1" is not read as a group reference.
        String replaced = matcher.replaceAll(Matcher.quoteReplacement(getStringAfterReplacement()));
        // Nothing changed, so setText is skipped and the cursor stays.
        if (replaced.equals(target.getText().toString())) return;
        target.setText(replaced);
    }

    @Override
    protected boolean isSelectedMatch(EditText target) {
        // matches() needs the whole selection to be one match, in any case, so "ABC" passes for
        // the word "abc".
        Matcher matcher = getMatcher(getSelected(target));
        return matcher != null && matcher.matches();
    }

    @Override
    protected TargetListener getMemoListener() {
        return editable -> highlightMatchedWords();
    }

    @Override
    protected void searchOrReplaceButtonTappedImmediatelyAfterInit() {
        highlightMatchedWords();
    }

    @Override
    protected void highlightMatchedWords() {
        clearSpans(target.getText());
        indexes.clear();
        Matcher matcher = getMatcher(target.getText());
        while (matcher != null && matcher.find()) {
            indexes.add(matcher.start());
            // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of a match unhighlighted.
            target.getText().setSpan(new BackgroundColorSpan(HIGHLIGHT_COLOR), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        count = indexes.size();
        showCount();
    }

    @Override
    protected int getHintResourceIdOfStringToBeReplaced() {
        return R.string.string_to_be_replaced_case_insensitive;
    }
}
