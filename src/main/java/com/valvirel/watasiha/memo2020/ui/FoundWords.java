/*
 * Fills an AutoCompleteTextView with previously found words from the database, taking either the
 * title list or the body list. Picking a suggestion or pressing Enter calls the listener. toTop
 * moves a word to the front of the in-memory suggestions without touching the database.
 */
package com.valvirel.watasiha.memo2020.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.valvirel.watasiha.memo2020.database.myDatabase;

import java.util.List;

public class FoundWords {
    public interface Listener {
        void onWordClick();
    }

    private final ArrayAdapter<String> adapter;

    public FoundWords(AutoCompleteTextView autoCompleteTextView, myDatabase myDatabase,
                      boolean titleSearch, Listener listener) {

        List<String> words;
        if (titleSearch) {
            words = myDatabase.selectAllFoundWordForTitle();
        } else {
            words = myDatabase.selectAllFoundWordForBody();
        }

        if (words.size() == 0) {
            // The list returned by the database must support add for this step to work.
            words.add("_"); // 空のときはダミーを入れる
        }

        adapter = new ArrayAdapter<>(autoCompleteTextView.getContext(),
                android.R.layout.simple_list_item_1, words);

        autoCompleteTextView.setAdapter(adapter);
        // Suggestions appear after a single typed character.
        autoCompleteTextView.setThreshold(1);

        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
                listener.onWordClick();
            }
        });


        autoCompleteTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                // Only the key-down of Enter is handled and consumed; the key-up and other keys
                // pass through.
                if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    listener.onWordClick();
                    return true;
                }
                return false;
            }
        });

    }

    public void toTop(String text) {
        // remove drops the first match, so no duplicate is left behind: toTop("c") on [a, b, c]
        // gives [c, a, b], and a new word d gives [d, a, b, c].
        if (adapter != null && !text.isEmpty()) {
            adapter.remove(text);
            adapter.insert(text, 0);
            adapter.notifyDataSetChanged();
        }
    }

}
