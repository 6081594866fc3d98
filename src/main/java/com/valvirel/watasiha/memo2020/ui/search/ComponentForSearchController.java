/*
 * Runs the search screen's logic for SearchFragment. It reads the filters from a shared
 * SearchConditions, asks MainModel for one block of matching components at a time, and hands each
 * block to the fragment's recycler view. Any new search, sort change or bottom-of-list event goes
 * through loadFirstBlock or loadNextBlock, which move the offset and hasMoreRecords paging state.
 * Clicks on rows and shortcuts cancel multi-choice first, then open the memo or folder, asking for
 * a password when the component is locked. Most user actions call cancelMultiChoice before they do
 * anything else, so no selection outlives a change to the list.
 */
package com.valvirel.watasiha.memo2020.ui.search;

import android.content.Context;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.ComponentShortcut;
import com.valvirel.watasiha.memo2020.MainActivity;
import com.valvirel.watasiha.memo2020.MainModel;
import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.ViewModeActivityWithTab;
import com.valvirel.watasiha.memo2020.ui.componentprocessor.ComponentProcessor;
import com.valvirel.watasiha.memo2020.ui.componentprocessor.MemoProcessorFactory;
import com.valvirel.watasiha.memo2020.ui.componentprocessor.SearchFolderProcessor;
import com.valvirel.watasiha.memo2020.ui.dialog.OrderByPicker;
import com.valvirel.watasiha.memo2020.ui.dialog.PasswordAuthenticate;
import com.valvirel.watasiha.memo2020.ui.dialog.SearchConditionsDialog;
import com.valvirel.watasiha.memo2020.ui.dialog.color.ColorPickerAdapter;
import com.valvirel.watasiha.memo2020.ui.dialog.color.ColorPickerDialog;
import com.valvirel.watasiha.memo2020.ui.multichoice.MultiChoiceController;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Drives the paged search list shown by SearchFragment. Rows are fetched in blocks of `limit`
 * (30), and `offset` is the first row of the next block to query (0, 30, 60...).
 */
public class ComponentForSearchController implements MainActivity.ShortcutClickListener {
    /**
     * One folder processor serves every folder click, while a new memo processor is built on each
     * memo click in showContents.
     */
    private ComponentProcessor folderProcessor = new SearchFolderProcessor();
    private ComponentProcessor memoProcessor;
    private SearchFragment searchFragment;
    private SearchConditions searchConditions;
    private MainModel mainModel;
    private int offset = 0;
    private final int limit = 30;
    /**
     * Stays true until a later block comes back empty, and loadFirstBlock sets it back to true.
     */
    private boolean hasMoreRecords = true;
    private MultiChoiceController multiChoiceController;

    public ComponentForSearchController(SearchFragment searchFragment, SearchConditions searchConditions, MainModel mainModel, MultiChoiceController multiChoiceController) {
        this.searchFragment = searchFragment;
        this.searchConditions = searchConditions;
        this.mainModel = mainModel;
        this.multiChoiceController = multiChoiceController;
    }

    void onViewCreated() {
        // A tag set from another screen starts a search by that tag alone. With no tag set, the
        // user is asked for conditions first.
        if (ViewModeActivityWithTab.TagForSearch == null) {
            searchFragment.getSearchConditionsDialog().show();
        } else {
            searchFragment.getSearchConditionsDialog().clearConditions();
            Set<String> set = new HashSet<>();
            set.add(ViewModeActivityWithTab.TagForSearch);
            searchFragment.getSearchConditionsDialog().setTags(set);
            // Clearing the static tag once it is used means the next view falls back to showing
            // the dialog.
            ViewModeActivityWithTab.TagForSearch = null;
            search();
        }
    }

    public void search() {
        // Any selection refers to rows of the old result, so it is dropped before the list is
        // rebuilt.
        cancelMultiChoice();
        loadFirstBlock();
    }

    @Override
    public void setCurrentMemoProcessor(ComponentProcessor memoProcessor) {
        this.memoProcessor = memoProcessor;
    }
    @Override
    public void onComponentShortcutClick(boolean isInTheTrash, ComponentShortcut componentShortcut) {
        cancelMultiChoice();

        // A shortcut opens only when its trash state matches the current search scope. With trash
        // search on, a shortcut to a component outside the trash only shows a toast, and with it
        // off, the reverse applies.
        if (isSearchInsideTrash()) {
            if (!isInTheTrash) {
                Toast.makeText(getContext(), R.string.on_click_not_trash_shortcut, Toast.LENGTH_SHORT).show();
            } else {
                onComponentClick(componentShortcut.getType(), componentShortcut.getComponentId());
            }
        } else {
            if (isInTheTrash) {
                Toast.makeText(getContext(), R.string.on_click_trash_shortcut, Toast.LENGTH_SHORT).show();
            } else {
                onComponentClick(componentShortcut.getType(), componentShortcut.getComponentId());
            }
        }


    }

    void showOrderByPicker() {
        cancelMultiChoice();
        OrderByPicker pickSort = new OrderByPicker(getContext(), mainModel.getSearchColumn(), mainModel.getSearchOrder(),
                new OrderByPicker.Callback() {
                    @Override
                    public boolean onOkClick(OrderByPicker.Column column, OrderByPicker.Order order) {
                        // The new order is saved in the model before the reload, so the first
                        // block is queried with it.
                        mainModel.saveSearchOrder(getContext(), column, order);
                        loadFirstBlock();
                        return false;
                    }
                }
        );
        // The user column is not offered as a sort key on this screen.
        pickSort.disable(OrderByPicker.Column.USER);
        pickSort.show();
    }

    private Context getContext() {
        return searchFragment.getContext();
    }

    public void onComponentClick(final Component.Type type,final int componentId) {
        cancelMultiChoice();
        // For a locked component, the content is shown only from the password callback. The early
        // return stops it from opening without authentication.
        if (mainModel.isLocked(componentId)) {
            new PasswordAuthenticate(getContext(), mainModel, new PasswordAuthenticate.Callback() {
                @Override
                public void onPasswordCorrect() {
                    showContents(type, componentId);
                }
            }).execute();
            return;
        }
        showContents(type, componentId);
    }

    private void showContents(Component.Type type, int componentId) {
        switch (type) {
            case MEMO:
                // The memo processor is rebuilt with the current conditions each time, and it
                // replaces whatever setCurrentMemoProcessor stored. Types other than MEMO and
                // FOLDER open nothing.
                memoProcessor = MemoProcessorFactory.getInstance().getViewMode(searchFragment.getMainActivity(), searchConditions);
                memoProcessor.showContent(mainModel, componentId);
                break;
            case FOLDER:
                folderProcessor.showContent(mainModel, componentId);
                break;

        }
    }


    public void onAddressChange(int addressId) {
        cancelMultiChoice();
        // The search reads the model's current address id, not addressId, so the model must
        // already hold the new address.
        search();
    }

    public void onTrashCheckedChanged(boolean isOn) {
        cancelMultiChoice();
        // The trash switch only moves the model's address to the trash box or to the root, and
        // updates the multi-choice view. This method starts no search of its own.
        if (isOn) {
            mainModel.setAddress(Component.TRASH_BOX_ID);
        } else {
            mainModel.setAddress(Component.ROOT_ID);
        }
        searchFragment.getMultiChoiceView().setTrash(isOn);
    }

    public void onColorFilterButtonClick(ColorPickerAdapter.ColorListener colorListener) {
        new ColorPickerDialog(getContext(), mainModel, mainModel.selectAllOfComponentBgColors(), colorListener).show();
    }

    void cancelMultiChoice() {
        multiChoiceController.cancel();
    }


    public boolean isSelected(Component component) {
        return multiChoiceController.isSelected(component);
    }

    public void onCheckedChanged(Component component, boolean isChecked) {
        multiChoiceController.onCheckedChanged(component, isChecked);
    }

    /**
     * Resets paging for a fresh result. It clears the model's list, rebinds the recycler view and
     * scrolls to the top, then queries offset 0 and advances to 30. hasMoreRecords stays true even
     * if this first block is short. The title and body filters are then recorded as found words.
     */
    void loadFirstBlock() {
        mainModel.clearComponentList();
        searchFragment.setComponentListToRecyclerView();
        offset = 0;
        hasMoreRecords = true;
        searchFragment.addToRecyclerView(select());
        offset += limit;
        mainModel.insertFoundWordTitle(getTitleFilter());
        mainModel.insertFoundWordBody(getBodyFilter());
    }

    /**
     * Paging stops only after an empty block. For example, with 65 matches the blocks at offsets
     * 30 and 60 return 30 and 5 rows, and the query at 90 returns 0, which sets hasMoreRecords to
     * false.
     */
    void loadNextBlock() {
        if (hasMoreRecords) {
            List<Component> componentList = select();
            searchFragment.addToRecyclerView(componentList);
            offset += limit;
            hasMoreRecords = componentList.size() > 0;
        }
    }

    /**
     * Every filter is read from searchConditions at call time, so changes to the conditions apply
     * to the next block fetched.
     */
    private List<Component> select() {
        return mainModel.select(isSearchInsideSubFolder(),
                isSearchInsideTrash(),
                isColorFilterOn(),
                isCaseInsensitive(),
                getColorFilter(),
                mainModel.getCurrentAddressId(),
                getTitleFilter(), isTitleAnd(),
                getBodyFilter(), isBodyAnd(),
                getTags(), isTagAnd(),
                getTimeType(), getStartTime(), getEndTime(),
                limit, offset);
    }

    private boolean isSearchInsideSubFolder() {
        return searchConditions.isSearchInsideSubFolder();
    }

    private boolean isSearchInsideTrash() {
        return searchConditions.isSearchInsideTrash();
    }

    private boolean isColorFilterOn() {
        return searchConditions.isColorFilterOn();
    }

    private boolean isCaseInsensitive() {
        return searchConditions.isCaseInsensitive();
    }

    private int getColorFilter() {
        return searchConditions.getColorFilter();
    }

    private long getStartTime() {
        return searchConditions.getStartTime();
    }

    private long getEndTime() {
        return searchConditions.getEndTime();
    }

    private String getTitleFilter() {
        return searchConditions.getTitleFilter();
    }

    private String getBodyFilter() {
        return searchConditions.getBodyFilter();
    }

    private List<String> getTags() {
        return searchConditions.getTags();
    }

    private boolean isTitleAnd() {
        return searchConditions.isTitleAnd();
    }

    private boolean isBodyAnd() {
        return searchConditions.isBodyAnd();
    }

    private boolean isTagAnd() {
        return searchConditions.isTagAnd();
    }

    private SearchConditionsDialog.TimeType getTimeType() {
        return searchConditions.getTimeType();
    }

    void onReachBottom(RecyclerView recyclerView) {
        // The flag is checked again after loading, because the block just fetched may have been
        // empty. In that case the end-of-list toast shows in the same call. The 100-pixel scroll
        // nudges the list so the newly added rows come into view.
        if (hasMoreRecords) {
            loadNextBlock();
            recyclerView.smoothScrollBy(0, 100);
        }
        if (!hasMoreRecords) {
            Toast.makeText(recyclerView.getContext(), R.string.reached_bottom_on_timeline, Toast.LENGTH_SHORT).show();
        }
    }

}
