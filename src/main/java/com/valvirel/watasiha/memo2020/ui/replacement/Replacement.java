/*
 * Plain-text, case-sensitive search and replace over the target EditText, filling in the abstract
 * steps of ReplacementInf. Searches use indexOf and lastIndexOf relative to the current selection,
 * select the match found and set isSearched so the base class's replace buttons act on it.
 * highlightMatchedWords recomputes every match offset into the shared indexes list and count and
 * marks each match with a background span. It runs after each edit of the target, through the
 * listener from getMemoListener, and on the first button tap after the search word changes.
 */
package com.valvirel.watasiha.memo2020.ui.replacement;

import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.widget.EditText;

import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.util.mUtil;

import java.util.ArrayList;

public class Replacement extends ReplacementInf implements TextWatcher {

    public Replacement(ViewListener viewListener) {
        super(viewListener);
    }

    @Override
    protected int searchNext(EditText target) {
        // The search starts at the selection end, so a match that is already selected is skipped;
        // e.g. in "abab" with "ab" selected at 0–2, indexOf from 2 returns 2.
        int index = target.getText().toString().indexOf(getStringToBeSearched(), target.getSelectionEnd());
        if (index == -1) showNotFoundMessage();
        else {
            target.setSelection(index, index + getStringToBeSearched().length());
            isSearched = true;
        }
        return index;
    }

    @Override
    protected int searchPrevious(EditText target) {
        String s = target.getText().toString();
        // Only the text before the selection start is searched, which leaves out the selected
        // match itself; Math.max turns a -1 selection start into 0, giving an empty string and a
        // not-found result.
        s = s.substring(0, Math.max(target.getSelectionStart(), 0));
        int index = s.lastIndexOf(getStringToBeSearched());
        if (index == -1) showNotFoundMessage();
        else {
            target.setSelection(index, index + getStringToBeSearched().length());
            isSearched = true;
        }
        return index;
    }

    @Override
    protected void replace(EditText target) {
        // The replaced range is the search word's length from the selection start; the base class
        // checks isSelectedMatch before calling this, so that range is the selected match.
        int start = target.getSelectionStart();
        target.getText().replace(start, start + getStringToBeSearched().length(), getStringAfterReplacement());
    }

    @Override
    protected void replaceAll(EditText target) {
        // Identical search and replacement text would change nothing, so the text is not reset.
        if (getStringToBeSearched().equals(getStringAfterReplacement())) return;
        // setText swaps in a plain String of the whole text, and the watcher added in start then
        // re-highlights.
        target.setText(target.getText().toString().replace(getStringToBeSearched(), getStringAfterReplacement()));
    }

    @Override
    protected TargetListener getMemoListener() {
        // Each edit of the target re-runs highlighting, so the spans and count follow the text.
        return editable -> highlightMatchedWords();
    }

    @Override
    protected void searchOrReplaceButtonTappedImmediatelyAfterInit() {
        highlightMatchedWords();
    }

    @Override
    protected void highlightMatchedWords() {
        // Old spans are removed first so that text which no longer matches loses its highlight.
        clearSpans(target.getText());
        String searchWord = getStringToBeSearched();
        indexes = getIndexes(searchWord, target.getText().toString());
        count = indexes.size();
        // Each span runs the search word's length from its start offset in indexes.
        int len = searchWord.length();
        for (int index : indexes) {
            target.getText().setSpan(new BackgroundColorSpan(HIGHLIGHT_COLOR), index, index + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        showCount();
    }

    private ArrayList<Integer> getIndexes(String search, String target) {
        return mUtil.getIndexes(search, target);
    }

    @Override
    protected boolean isSelectedMatch(EditText target) {
        String s = getSelected(target);
        // The comparison is exact and case-sensitive.
        return s.equals(getStringToBeSearched());
    }

    @Override
    protected int getHintResourceIdOfStringToBeReplaced() {
        return R.string.string_to_be_replaced;
    }
}
