/*
 * Base controller for the list pages: it loads components in pages of 30 through the subclass's
 * select and hands them to HomeTrashFragment. It reloads from the first page whenever the address
 * or the sort order changes. It also answers ComponentAdapter's listener calls, routing clicks
 * through an optional password check to a memo or folder processor, and it delegates checkbox
 * state to the MultiChoiceController. Subclasses supply the query, the context and the stored sort
 * column and order.
 */
package com.valvirel.watasiha.memo2020.ui.hometrash;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.MainActivity;
import com.valvirel.watasiha.memo2020.MainModel;
import com.valvirel.watasiha.memo2020.ui.componentprocessor.ComponentProcessor;
import com.valvirel.watasiha.memo2020.ui.componentprocessor.MemoProcessorFactory;
import com.valvirel.watasiha.memo2020.ui.componentprocessor.NormalFolderProcessor;
import com.valvirel.watasiha.memo2020.ui.dialog.OrderByPicker;
import com.valvirel.watasiha.memo2020.ui.dialog.PasswordAuthenticate;
import com.valvirel.watasiha.memo2020.ui.multichoice.MultiChoiceController;

import java.util.List;

/*
   各ページの基底クラス。
   コンポーネント一覧をHomeTrashFragmentで表示する。
   一覧の取得(select)と並び順の読み書きは派生クラスで実装する。
*/
public abstract class HomeTrashController implements MainActivity.ShortcutClickListener{

    protected   HomeTrashFragment homeTrashFragment;
    protected   MultiChoiceController multiChoiceController;
    protected   MainModel mainModel;
    private     ComponentProcessor editModeMemoProcessor;
    private     ComponentProcessor viewModeMemoProcessor;

    /**
     * The processor used to open memos: either one of the two mode processors or one supplied
     * through setCurrentMemoProcessor.
     */
    private     ComponentProcessor currentMemoProcessor;
    private     ComponentProcessor folderProcessor = new NormalFolderProcessor();
    /**
     * Stays true until a page comes back empty; loadFirstBlock sets it to true again.
     */
    private     boolean hasMoreRecords = true;
    private     final int limit = 30;
    /**
     * Index of the next record to request; it grows by limit after each fetch.
     */
    private     int offset = 0;




    public HomeTrashController(HomeTrashFragment homeTrashFragment, MainModel mainModel) {
        this.homeTrashFragment = homeTrashFragment;
        this.mainModel = mainModel;
        // The fragment must already provide its multi-choice view, since the controller is taken
        // from it here.
        this.multiChoiceController = homeTrashFragment.getMultiChoiceView().getController();
        // Needs homeTrashFragment assigned above, because the factory is given its activity.
        setCurrentMemoProcessorViewMode();// init currentProcessor
    }


    //
    // Common for ComponentAdapter
    //
    public String getRestoreTargetPath(Component component) {
        // The restore path is looked up only for components directly in the trash. All others
        // return an empty string, which hides the path view.
        if (component.getParentId() == Component.TRASH_BOX_ID) {
            return mainModel.getRestoreTargetPath(component.getId());
        }
        return "";
    }

    public void updateComponentPosition(Component component, int from, int to) {
        mainModel.updateComponentPosition(component, from, to);
    }

    protected abstract List<Component>  select(int limit, int offset);

    public void onComponentClick(final Component.Type type, final int componentId) {
        // check locked
        if (mainModel.isLocked(componentId)) {
            // The content opens only from onPasswordCorrect, so nothing is shown until the
            // password check succeeds.
            new PasswordAuthenticate(getContext(), mainModel, new PasswordAuthenticate.Callback() {
                @Override
                public void onPasswordCorrect() {
                    showContents(type, componentId);
                }
            }).execute();
        } else {
            showContents(type, componentId);
        }
    }

    // タイプに応じて内容を表示する
    private void showContents(Component.Type type, int componentId) {
        switch (type) {
            case MEMO:
                // While view mode is current, a fresh view-mode processor is fetched before each
                // memo opens; an edit-mode processor, or one set through setCurrentMemoProcessor,
                // is used as it is.
                if(currentMemoProcessor == viewModeMemoProcessor) {
                    setCurrentMemoProcessorViewMode();
                }
                currentMemoProcessor.showContent(mainModel, componentId);
                break;
            case FOLDER:
                folderProcessor.showContent(mainModel, componentId);
                break;
        }
    }

    protected void setCurrentMemoProcessorEditMode() {
        // Storing the processor in both fields lets showContents tell which mode is current by
        // comparing references.
        currentMemoProcessor = editModeMemoProcessor = MemoProcessorFactory.getInstance().getEditMode(homeTrashFragment.getMainActivity());
    }

    protected void setCurrentMemoProcessorViewMode() {
        currentMemoProcessor = viewModeMemoProcessor = MemoProcessorFactory.getInstance().getViewMode(homeTrashFragment.getMainActivity(), null);
    }

    public void onAddressChange(int address) {
        cancelMultiChoice();
        showCurrentAddressChildren();
    }

    public void showCurrentAddressChildren() {
        loadFirstBlock();
    }

    public ComponentRecyclerView createComponentRecyclerView(final ComponentAdapter.ComponentListener componentListener, RecyclerView recyclerView, List<Component> componentList) {
        // Rows are draggable only when the sort column is USER.
        boolean draggable = (getColumn() == OrderByPicker.Column.USER);
                ComponentRecyclerView componentRecyclerView = new ComponentRecyclerView(
                        componentListener,
                        draggable,
                        recyclerView,
                        componentList);
                componentRecyclerView.setFontSize(mainModel.selectFontSizeList());

        return componentRecyclerView;
    }

    //
    //　EVENT SORT
    //
    public void onSortButtonClick() {
        cancelMultiChoice();
        // Selection is cleared first; on OK the new order is saved, drag is switched on or off to
        // match, and the list is reloaded from the first page.
        new OrderByPicker(getContext(),getColumn(),getOrder(),new OrderByPicker.Callback() {
        @Override
        public boolean onOkClick(OrderByPicker.Column column, OrderByPicker.Order order) {
            saveOrder(column, order);
            setComponentDraggability(column);
            loadFirstBlock();
            return false;
        }
        }).show();
    }

    protected abstract Context  getContext();
    protected abstract OrderByPicker.Column   getColumn();
    protected abstract OrderByPicker.Order    getOrder();
    protected abstract void saveOrder(OrderByPicker.Column column, OrderByPicker.Order order);


    private void setComponentDraggability(OrderByPicker.Column column) {
        if (column == OrderByPicker.Column.USER) {
            this.homeTrashFragment.setComponentViewDraggable();
        } else {
            this.homeTrashFragment.setComponentViewNotDraggable();
        }
    }



    //
    //  loading ComponentList
    //

    @Override
    public void setCurrentMemoProcessor(ComponentProcessor componentProcessor) {
        currentMemoProcessor = componentProcessor;
    }

    public void loadFirstBlock() {
        // The model's list is emptied and handed to the view before the first page is added, so
        // old rows vanish at once.
        this.mainModel.clearComponentList();
        this.homeTrashFragment.setComponentListToRecyclerView(mainModel.getComponentList());
        offset = 0;
        // The flag is set again so paging restarts even if the previous list had reached its end.
        hasMoreRecords = true;
        List<Component> componentList = select(limit, offset);
        homeTrashFragment.addToRecyclerView(componentList);
        // After the first page, offset becomes 30, so the next page requests records 30 to 59.
        offset = offset + limit;
    }


    void loadNextBlock() {
        if (hasMoreRecords) {
            List<Component> componentList = select(limit, offset);
            homeTrashFragment.addToRecyclerView(componentList);
            offset = offset + limit;
            // Only an empty page stops paging: with 65 records, the pages at offsets 0, 30 and 60
            // return 30, 30 and 5, and the request at 90 returns none and ends further loads.
            hasMoreRecords = componentList.size() > 0;
        }
    }
    
    // for ComponentAdapter.ComponentListener
    public void onReachBottom(RecyclerView recyclerView) {
        if(hasMoreRecords) {
            loadNextBlock();
            // After loading, the list is scrolled down by 100 pixels toward the new rows.
            recyclerView.smoothScrollBy(0,100);
        }
    }


    //
    //  multi choice
    //

    public void cancelMultiChoice() {
        multiChoiceController.cancel();
    }

    //
    // Interface of ComponentAdapter
    //
    public boolean isSelected(Component component) {
        // Selection state lives in the MultiChoiceController, so each row reads its checkbox state
        // from there when it is bound.
        return multiChoiceController.isSelected(component);
    }

    public void onCheckedChanged( Component component, boolean isChecked) {
        multiChoiceController.onCheckedChanged(component, isChecked);
    }

}
