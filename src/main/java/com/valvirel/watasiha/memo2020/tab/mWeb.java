package com.valvirel.watasiha.memo2020.tab;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.database.myDatabase;

import java.util.List;

/**
 * The web view of the tab screen, added to its webLayout. It shows the selected web tab and, when
 * a page has loaded, stores the page as the tab's title and url and adds it to the tab's history.
 */
public class mWeb {
    private final WebView webView;
    private final TabController tabController;
    private final TabGroupController tabGroupController;
    /**
     * The web id of the tab last loaded; -1 before any.
     */
    private int webId = -1;

    public mWeb(Activity activity, TabController tabController, TabGroupController tabGroupController) {
        this.tabController = tabController;
        this.tabGroupController = tabGroupController;

        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view, not in another browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mWeb.this.onPageFinished(view.getTitle(), url);
            }
        });
        ViewGroup webLayout = activity.findViewById(R.id.webLayout);
        // The activity's layout must contain R.id.webLayout. The view fills it completely.
        webLayout.addView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void loadUrl(int tabId, String url) {
        // Set before loading, because onPageFinished reads it to know which tab's history to add
        // to.
        webId = toWebId(tabId);
        webView.loadUrl(url);
    }

    /**
     * Finds the web id of a tab of the current group, or -1.
     */
    private int toWebId(int tabId) {
        // The tabs of the current group are read from the database on each load.
        for (Tab tab : getMdb().selectTabs(tabGroupController.getCurrentId())) {
            if (tab.getId() == tabId && tab.getType() == Tab.Type.WEB) return tab.getContentId();
        }
        return -1;
    }

    void onPageFinished(String title, String url) {
        // A page without a title is named by its url.
        String name = (title == null || title.isEmpty()) ? url : title;
        // updateUrl renames the current web tab, which is not looked up by webId.
        tabController.updateUrl(name, url);
        // Reloading the page last visited adds nothing.
        List<String> histories = getMdb().selectWebHistories(webId);
        // Example: with history [a, b], loading b adds nothing, while loading a gives [a, b, a].
        if (histories.isEmpty() || !histories.get(histories.size() - 1).equals(url)) {
            getMdb().insertWebHistory(webId, url);
        }
    }

    public void viewOnPause() {
        // The screen has to call these from its own onPause and onResume; a WebView does not
        // follow the activity's lifecycle by itself.
        webView.onPause();
    }

    public void viewOnResume() {
        webView.onResume();
    }

    private myDatabase getMdb() {
        return tabController.getMdb();
    }
}
