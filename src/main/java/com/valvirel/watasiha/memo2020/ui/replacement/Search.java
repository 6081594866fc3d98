/*
 * Steps the cursor through spans that are already in a SpannableString given by setTargetString,
 * instead of searching for typed text. startIfNeeded checks that the string has a span, fills
 * indexes with the span start offsets, starts the panel through the controller's callback, puts
 * the keyword in the disabled search field and jumps to the first position; with no spans it
 * closes. currentIndex is the current place in indexes and is reset by init. highlightMatchedWords
 * only shows the count, and clearSpans does nothing, so the base class removes no spans from the
 * target.
 */
package com.valvirel.watasiha.memo2020.ui.replacement;

import android.text.Editable;
import android.text.SpannableString;
import android.widget.EditText;

import java.util.ArrayList;

public class Search extends Replacement {
    private int currentIndex;
    private SpannableString targetString;

    public Search(ViewListener viewListener) {
        super(viewListener);
        setTransitionOnlyMode();
    }

    public void setTargetString(SpannableString targetString) {
        this.targetString = targetString;
    }

    @Override
    public void init() {
        super.init();
        currentIndex = -1;
    }

    @Override
    protected void highlightMatchedWords() {
        count = indexes.size();
        showCount();
    }

    @Override
    protected int searchNext(EditText target) {
        if (indexes.size() == 0) {
            showNotFoundMessage();
            return -1;
        }
        currentIndex++;
        // Stepping past the last offset shows the not-found message and stays on the last one;
        // e.g. with three offsets, going next from place 2 returns to place 2.
        if (currentIndex > indexes.size() - 1) {
            showNotFoundMessage();
            currentIndex = indexes.size() - 1;
        }
        // The cursor is placed at the span start as an empty selection.
        target.setSelection(indexes.get(currentIndex));
        isSearched = true;
        return indexes.get(currentIndex);
    }

    @Override
    protected int searchPrevious(EditText target) {
        if (indexes.size() == 0) {
            showNotFoundMessage();
            return -1;
        }
        currentIndex--;
        // Stepping before the first offset shows the message and stays on place 0.
        if (currentIndex < 0) {
            showNotFoundMessage();
            currentIndex = 0;
        }
        target.setSelection(indexes.get(currentIndex));
        isSearched = true;
        return indexes.get(currentIndex);
    }

    @Override
    protected void clearSpans(Editable text) {

    }

    void initIndexes() {
        if (indexes == null) {
            indexes = new ArrayList<>();
        }
        indexes.clear();
        currentIndex = -1;
        int len = targetString.length();
        int nextSpanTransition;
        // Only span starts are recorded; the following transition (span end) is skipped. The walk
        // starts before 0 so that a span starting at 0 is found as the first transition.
        for (int i = -1; i < targetString.length(); i = targetString.nextSpanTransition(nextSpanTransition, len, null)) {
            // E.g. spans 2–5 and 9–12 in a 20-character string: the transition after -1 is 2
            // (added), the loop skips to end 5, the next transition is 9 (added), then it skips to
            // 12, and the next transition is 20, which ends the loop with [2, 9].
            nextSpanTransition = targetString.nextSpanTransition(i, len, null);
            if (nextSpanTransition == targetString.length()) {
                break;
            }
            indexes.add(nextSpanTransition);
        }
    }

    private boolean isBodyIncludeFilters() {
        if (targetString == null) return false;
        // Any transition before the end means the string holds at least one span.
        return targetString.nextSpanTransition(0, targetString.length(), null) < targetString.length();
    }

    void startIfNeeded(String keyword, Runnable start) {
        if (isBodyIncludeFilters()) {
            // indexes are filled before start runs, because start shows the count from them.
            initIndexes();
            start.run();
            // Setting the field fires the panel's watcher, whose init resets currentIndex to -1,
            // so the searchNext that follows lands on the first span.
            setStringToBeSearched(keyword);
            showPosition(searchNext(target));
        } else {
            close();
        }
    }
}
