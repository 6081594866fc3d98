/*
 * Search filter field whose autocomplete suggestions come from FoundWords, built for title or body
 * search. init must be called before any other method, because the text field and the suggestions
 * are only set there. Choosing a suggestion or pressing Enter moves the current text to the front
 * of the suggestions.
 */
package com.valvirel.watasiha.memo2020.ui;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.database.myDatabase;

public class MemoFilterView extends LinearLayout {
    private AutoCompleteTextView editText;
    private FoundWords foundWords;

    public MemoFilterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.memo_filter, this);
    }

    public void init(myDatabase myDatabase, int hint, boolean titleSearch) {
        editText = findViewById(R.id.editText);
        editText.setHint(hint);
        foundWords = new FoundWords(editText, myDatabase, titleSearch,
                new FoundWords.Listener() {
                    @Override
                    public void onWordClick() {
                        // Runs on a suggestion pick or on Enter, and moves whatever the field then
                        // holds to the top of the suggestions.
                        addCurrentTextToFoundWords();
                    }
                });
    }

    public String getText() {
        return editText.getText().toString();
    }


    public void setText(String text) {
        editText.setText(text);
    }

    public void addTextWatcher(TextWatcher textWatcher) {
        // Each call adds another watcher; none is removed here.
        editText.addTextChangedListener(textWatcher);
    }

    public void addCurrentTextToFoundWords() {
        foundWords.toTop(getText());
    }

}
