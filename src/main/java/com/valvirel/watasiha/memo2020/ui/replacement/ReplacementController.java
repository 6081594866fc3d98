/*
 * Holds up to four search panels, each created lazily with the same ViewListener and then reused:
 * case-sensitive, case-insensitive, regex, and the span-stepping Search. It also tracks which
 * panel is shown. launch shows the case-insensitive panel at once, then offers a dialog to switch
 * type. startSearchAndReplacement detaches the current panel before calling init and start on the
 * new one, so only one panel is attached at a time. Each panel's close listener clears
 * currentReplacement.
 */
package com.valvirel.watasiha.memo2020.ui.replacement;

import android.app.AlertDialog;
import android.content.Context;
import android.text.SpannableString;
import android.view.View;

import com.valvirel.watasiha.memo2020.R;

public class ReplacementController {
    private final ReplacementInf.ViewListener viewListener;
    private Search search;
    private ReplacementInf currentReplacement;
    private ReplacementInf sensitiveReplacement;
    private ReplacementInf regReplacement;
    private ReplacementInf insensitiveReplacement;

    public ReplacementController(ReplacementInf.ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    public void setListener(View view) {
        // The tapped view's context is passed on because the type dialog needs one to be built.
        view.setOnClickListener(v -> launch(v.getContext()));
    }

    /**
     * Creates the three replace panels if needed and hides their replacement controls; Search is
     * left out and sets its own mode.
     */
    public void setSearchOnlyMode() {
        getCaseSensitiveReplacement().setSearchOnlyMode();
        getRegReplacement().setSearchOnlyMode();
        getCaseInsensitiveReplacement().setSearchOnlyMode();
    }

    public void launch(Context context) {
        // The case-insensitive panel is started before the dialog, so dismissing the dialog keeps
        // it shown.
        startCaseInsensitiveSearchAndReplacement();
        showTypeSelector(context);
    }

    public void setSearchTarget(SpannableString text) {
        getSearch().setTargetString(text);
    }

    public void startSearchIfNeeded(String searchWord) {
        // Search runs the callback only when its target text contains spans; otherwise it closes
        // itself.
        getSearch().startIfNeeded(searchWord, () -> startSearchAndReplacement(getSearch()));
    }

    private void startCaseSensitiveSearchAndReplacement() {
        startSearchAndReplacement(getCaseSensitiveReplacement());
    }

    private void startRegSearchAndReplacement() {
        startSearchAndReplacement(getRegReplacement());
    }

    private void startCaseInsensitiveSearchAndReplacement() {
        startSearchAndReplacement(getCaseInsensitiveReplacement());
    }

    private void showTypeSelector(Context context) {
        new AlertDialog.Builder(context)
                .setPositiveButton(R.string.string_to_be_replaced, (dialog, which) -> startCaseSensitiveSearchAndReplacement())
                .setNegativeButton(R.string.string_to_be_replaced_case_insensitive, (dialog, which) -> startCaseInsensitiveSearchAndReplacement())
                .setNeutralButton(R.string.string_to_be_replaced_regex, (dialog, which) -> startRegSearchAndReplacement())
                .show();
    }

    private void startSearchAndReplacement(ReplacementInf replacement) {
        if (currentReplacement != null) {
            // removeView also detaches the old panel's target watcher and clears its highlight
            // spans; if the same panel is chosen again, start reattaches it.
            currentReplacement.removeView();
        }
        currentReplacement = replacement;
        // init clears isSearched, so the first search or replace tap refreshes the matches.
        currentReplacement.init();
        currentReplacement.start();
    }

    private ReplacementInf getCaseSensitiveReplacement() {
        if (sensitiveReplacement == null) {
            sensitiveReplacement = new Replacement(viewListener);
            sensitiveReplacement.setOnCloseListener(() -> currentReplacement = null);
        }
        return sensitiveReplacement;
    }

    private ReplacementInf getRegReplacement() {
        if (regReplacement == null) {
            regReplacement = new ReplacementByReg(viewListener);
            regReplacement.setOnCloseListener(() -> currentReplacement = null);
        }
        return regReplacement;
    }

    private ReplacementInf getCaseInsensitiveReplacement() {
        if (insensitiveReplacement == null) {
            insensitiveReplacement = new ReplacementCaseInsensitive(viewListener);
            insensitiveReplacement.setOnCloseListener(() -> currentReplacement = null);
        }
        return insensitiveReplacement;
    }

    private Search getSearch() {
        if (search == null) {
            search = new Search(viewListener);
            search.setOnCloseListener(() -> currentReplacement = null);
        }
        return search;
    }
}
