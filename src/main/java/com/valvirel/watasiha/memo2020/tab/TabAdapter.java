package com.valvirel.watasiha.memo2020.tab;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.memo2020.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab bar's items: each tab's name in its colours, the current tab framed in white. A tap
 * selects the tab, the close button closes it.
 */
class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {

    /**
     * maxLength is static, so one value serves every holder. Rows already shown keep their cut
     * text until they are bound again.
     */
    static class TabViewHolder extends RecyclerView.ViewHolder {
        /**
         * Names longer than this are cut; TabRecyclerView sets it when it folds or unfolds.
         */
        static int maxLength = 10;

        private final TextView name;
        private final View close;

        TabViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tab_name);
            close = itemView.findViewById(R.id.tab_close);
        }
    }

    private final TabController tabController;
    /**
     * TabModel's own list: the model changes it and then tells the adapter what changed.
     */
    private List<Tab> tabList = new ArrayList<>();
    /**
     * -1 until setCurrentTabId is called. While it matches no tab id, no row is framed.
     */
    private int currentTabId = -1;

    TabAdapter(TabGroupController tabGroupController, TabController tabController) {
        this.tabController = tabController;
    }

    void setTabList(List<Tab> tabList) {
        this.tabList = tabList;
        // Every row is bound again, so the frame and the cut names are refreshed too.
        notifyDataSetChanged();
    }

    void setCurrentTabId(int tabId) {
        // Only the id is stored. The caller has to notify the rows whose frame changes, or they
        // keep the old frame.
        currentTabId = tabId;
    }

    int getCurrentTabId() {
        return currentTabId;
    }

    /**
     * Returns -1 when no tab has this id.
     */
    int getIndex(int tabId) {
        // Gives the first index whose tab has this id.
        for (int i = 0; i < tabList.size(); i++) {
            if (tabList.get(i).getId() == tabId) return i;
        }
        return -1;
    }

    /**
     * The position must be within the list, or get throws IndexOutOfBoundsException.
     */
    int getTabId(int position) {
        return tabList.get(position).getId();
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_view, parent, false);
        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, int position) {
        // The tab is captured per bind, so a moved row still acts on the tab it shows.
        final Tab tab = tabList.get(position);
        String name = tab.getName();
        // With maxLength 10, a 12-char name shows its first 10 chars and "…", 11 chars in all.
        if (name.length() > TabViewHolder.maxLength) {
            name = name.substring(0, TabViewHolder.maxLength) + "…";
        }
        holder.name.setText(name);
        holder.name.setTextColor(tab.getTextColor());
        holder.name.setBackgroundColor(tab.getBgColor());
        holder.itemView.setBackgroundColor(tab.getId() == currentTabId ? Color.WHITE : Color.TRANSPARENT);

        holder.name.setOnClickListener(v -> tabController.selectTab(tab.getId()));
        holder.close.setOnClickListener(v -> {
            // A memo tab and a web tab are closed through different model paths.
            if (tab.getType() == Tab.Type.MEMO) {
                tabController.closeTabForMemo(tab.getId());
            } else {
                tabController.closeTabForWeb(tab.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return tabList.size();
    }
}
