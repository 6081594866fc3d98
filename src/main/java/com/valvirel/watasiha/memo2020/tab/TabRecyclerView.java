/*
 * Shows the current group's tabs in a RecyclerView and, as a TabObserver, turns each TabModel
 * callback into the matching adapter notification at the given index. onLoadTabs hands the model's
 * list to the adapter, and later callbacks only report inserts, removals, moves and changed rows.
 * init must run before any callback or layout change, because it creates the adapter and stores
 * the controller used for drags. A fold button switches between a horizontal strip and a vertical
 * single-column list that takes layout weight and shows the general menu.
 */
package com.valvirel.watasiha.memo2020.tab;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.memo2020.R;

import java.util.List;

public class TabRecyclerView extends LinearLayout implements TabObserver {
    private final RecyclerView recyclerView;
    private final ImageButton tabGeneralMenu;
    private final ImageButton foldUnfold;
    private TabController tabController;
    private TabAdapter adapter;

    public TabRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.tab_recycler_view_layout, this);
        setBackgroundColor(Color.GRAY);

        this.recyclerView = findViewById(R.id.rv);
        this.tabGeneralMenu = findViewById(R.id.tab_general_menu);
        this.foldUnfold = findViewById(R.id.fold_unfold);
    }

    /**
     * Ends with fold, so the view starts as the horizontal strip, matching the click listener's
     * unfolded flag starting as false.
     */
    public void init(TabGroupController tabGroupController, TabController tabController) {
        this.tabController = tabController;

        attachItemTouchHelper();

        adapter = new TabAdapter(tabGroupController, tabController);
        recyclerView.setAdapter(adapter);

        tabGeneralMenu.setOnClickListener(v -> {
            TabGeneralMenu menu = new TabGeneralMenu(tabController, tabGroupController, TabRecyclerView.this);
            menu.show(v);

        });

        foldUnfold.setOnClickListener(new OnClickListener() {
            private boolean unfolded = false;

            @Override
            public void onClick(View v) {
                if (unfolded) {
                    TabRecyclerView.this.fold();
                    unfolded = false;
                } else {
                    TabRecyclerView.this.unfold();
                    unfolded = true;
                }

            }
        });

        fold();
    }

    private void fold() {
        setLinearLayout();
        foldUnfold.setImageResource(R.drawable.ic_baseline_keyboard_arrow_up_24);
        tabGeneralMenu.setVisibility(GONE);
    }

    private void unfold() {
        setGridLayout();
        foldUnfold.setImageResource(R.drawable.ic_baseline_keyboard_arrow_down_24);
        tabGeneralMenu.setVisibility(VISIBLE);
    }

    /**
     * maxLength is a static field, so the new value applies to every TabViewHolder at once: 10 in
     * the strip and 100 in the grid.
     */
    private void setLinearLayout() {
        setLayoutParamHeightWeight(0);
        TabAdapter.TabViewHolder.maxLength = 10;
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        scrollToSelected();
    }

    private void setGridLayout() {
        setLayoutParamHeightWeight(2);
        TabAdapter.TabViewHolder.maxLength = 100;
        // A span count of 1 gives a single vertical column.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        scrollToSelected();
    }

    /**
     * A weight of 0 gives wrap-content height. Any other weight sets height to 0 so the weight
     * alone sizes the view, as with weight 2 in the grid mode. The params also set right-to-left
     * layout direction.
     */
    private void setLayoutParamHeightWeight(float weight) {
        int height = (weight == 0) ? LinearLayout.LayoutParams.WRAP_CONTENT : 0;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                height,
                weight);
        params.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setLayoutParams(params);
    }

    /**
     * Keeps the selected tab on screen after the layout manager is swapped.
     */
    private void scrollToSelected() {
        recyclerView.scrollToPosition(adapter.getIndex(adapter.getCurrentTabId()));
    }

    /**
     * Items can be dragged up, down, left or right, while getSwipeDirs returning 0 turns swiping
     * off. onMove only forwards the tab id and both positions to the controller and returns true;
     * it sends no adapter notification itself.
     */
    protected void attachItemTouchHelper() {
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
                new ItemTouchHelper.SimpleCallback(
                        ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, ItemTouchHelper.UP) {
                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                        final int fromPos = source.getAbsoluteAdapterPosition();
                        final int toPos = target.getAbsoluteAdapterPosition();
                        TabRecyclerView.this.tabController.moveTab(adapter.getTabId(fromPos), fromPos, toPos);
                        return true;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                        // do nothing
                    }

                    @Override
                    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        // drag only, no swipe.
                        return 0;
                    }
                });
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * The previous index is read before the adapter's current id changes. Both the new row and the
     * old row are then redrawn.
     */
    private void onSelectTab(int tabId, int index) {
        int prevIndex = adapter.getIndex(adapter.getCurrentTabId());
        recyclerView.scrollToPosition(index);
        adapter.setCurrentTabId(tabId);
        adapter.notifyItemChanged(index);
        adapter.notifyItemChanged(prevIndex);
    }

    private void onOpenTab(int index) {
        adapter.notifyItemInserted(index);
    }

    /**
     * Clearing the adapter's current id matches TabModel resetting currentTabId to -1. The
     * neighbour selection that follows then sets the new id.
     */
    private void onCloseTab(int index, boolean closedCurrent) {
        adapter.notifyItemRemoved(index);
        if (closedCurrent) {
            adapter.setCurrentTabId(-1);
        }
    }

    @Override
    public void onLoadTabs(List<Tab> tabList) {
        adapter.setTabList(tabList);
    }

    @Override
    public void onInit(List<Tab> tabList) {
        // do nothing
    }

    /**
     * During selectTabGroup the new list already arrived through onLoadTabs, so nothing more is
     * needed here.
     */
    @Override
    public void onSelectTabGroup(List<Tab> tabList) {
        // do nothing
    }

    @Override
    public void onOpenTabForMemo(int mid, int tabId, int index, int textColor, int bgColor) {
        onOpenTab(index);
    }

    @Override
    public void onCloseTabForMemo(int removedIndex, boolean closedCurrent) {
        onCloseTab(removedIndex, closedCurrent);
    }

    @Override
    public void onOpenTabForWeb(int webId, int tabId, int index, String name, String url) {
        onOpenTab(index);
    }

    @Override
    public void onCloseTabForWeb(int removedIndex, boolean closedCurrent) {
        onCloseTab(removedIndex, closedCurrent);
    }

    @Override
    public void onCloseAllTabs() {
        // do nothing
    }

    @Override
    public void onMoveTab(int fromIndex, int toIndex) {
        // TabModel has already moved the item in its list, so only the adapter needs telling.
        adapter.notifyItemMoved(fromIndex, toIndex);
    }

    @Override
    public void onChangeTabName(int index, String name) {
        // Only the row at index is redrawn; the name argument is not used here.
        adapter.notifyItemChanged(index);
    }

    @Override
    public void onSelectTabForMemo(int tabId, int mid, int currentIndex, boolean isLocked, int textColor, int bgColor) {
        onSelectTab(tabId, currentIndex);
    }

    @Override
    public void onSelectTabForWeb(int tabId, int webId, int currentIndex, String name, String url) {
        onSelectTab(tabId, currentIndex);
    }
}
