/*
 * Hosts the search screen and links Android lifecycle events to ComponentForSearchController.
 * onCreateView makes a fresh SearchConditions, wires the address bar, the sort button and the
 * conditions button, and registers for model edit events. Once the view exists, onViewCreated lets
 * the controller either ask for conditions or search at once, and every onResume searches again.
 * The controller, multi-choice view, recycler wrapper and dialog are built lazily and shared while
 * the view lives. Successful model edits rerun the search so the list stays current.
 */
package com.valvirel.watasiha.memo2020.ui.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.MainActivity;
import com.valvirel.watasiha.memo2020.MainModel;
import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.Tags;
import com.valvirel.watasiha.memo2020.ui.AddressBar;
import com.valvirel.watasiha.memo2020.ui.componentmenu.SearchMenu;
import com.valvirel.watasiha.memo2020.ui.dialog.SearchConditionsDialog;
import com.valvirel.watasiha.memo2020.ui.hometrash.ComponentAdapter;
import com.valvirel.watasiha.memo2020.ui.hometrash.ComponentRecyclerView;
import com.valvirel.watasiha.memo2020.ui.multichoice.MultiChoiceView;

import java.util.List;
import java.util.regex.Pattern;

public class SearchFragment extends Fragment implements ComponentAdapter.ComponentListener, MainModel.ComponentEditObserver {
    private ComponentForSearchController componentForSearchController;
    private ComponentRecyclerView componentRecyclerView;
    private RecyclerView recyclerView;
    private MultiChoiceView multiChoiceView;
    private SearchConditions searchConditions;
    private SearchConditionsDialog searchConditionsDialog;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getMultiChoiceView().hideMultiChoiceCommands();
        getComponentForSearchController().onViewCreated();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search, container, false);
        // Each view starts with default conditions, and the controller and dialog built later
        // share this instance.
        searchConditions = new SearchConditions();
        recyclerView = root.findViewById(R.id.components);

        getAddressBar().setCallback(new AddressBar.Callback() {
            @Override
            public void onNodeClick(int nodeId) {
                getComponentForSearchController().onComponentClick(Component.Type.FOLDER, nodeId);
            }

            @Override
            public void onAddressChange(int addressId) {
                // The controller may still be null here, because getView has no value during
                // onCreateView. Address changes that come before the view exists are skipped.
                ComponentForSearchController controller = getComponentForSearchController();
                if (controller != null) {
                    controller.onAddressChange(addressId);
                }
            }

            @Override
            public void saveCurrentAddressId() {

            }

            @Override
            public int getInitialAddressId() {
                // Searches start from the root folder.
                return Component.ROOT_ID;
            }
        });

        getMainActivity().setDestinationChangeListener(new MainActivity.DestinationChangeListener() {
            @Override
            public void onDestinationChange() {
                // Stops any running fling and drops the reference when the app moves to another
                // destination.
                if (recyclerView != null) {
                    recyclerView.stopScroll();
                    recyclerView = null;
                }
            }
        });

        View orderButton = root.findViewById(R.id.sort);
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getComponentForSearchController().showOrderByPicker();
            }
        });
        // Paired with removeObservers in onDestroyView, so each view registers once and
        // unregisters once.
        registerObservers();


        root.findViewById(R.id.setConditions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSearchConditionsDialog().show();
            }
        });

        return root;
    }

    /**
     * Built on first use for each view. The tag store notifies the recycler view of tag changes.
     */
    SearchConditionsDialog getSearchConditionsDialog() {
        if(searchConditionsDialog == null) {
            Tags tags = new Tags(getContext(), getMainModel().getDatabase());
            tags.addObserver(getComponentRecyclerView());
            searchConditionsDialog = new SearchConditionsDialog(getContext(), tags, getMainModel(), getComponentForSearchController(), searchConditions);
        }
        return searchConditionsDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        getMainActivity().setShortcutClickListener(getComponentForSearchController());
        // Runs on every resume, so the list is rebuilt with the current conditions after returning
        // from another screen.
        search();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A selection does not outlive the screen going to the background.
        getComponentForSearchController().cancelMultiChoice();
    }

    protected void registerObservers() {
        getMainModel().registerComponentEditObserver(this);
    }

    protected void removeObservers() {
        getMainModel().removeComponentEditObserver(this);

    }

    protected AddressBar getAddressBar() {
        return getMainActivity().getAddressBar();
    }

    MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    private MainModel getMainModel() {
        return getMainActivity().getMainModel();
    }

    public void search() {
        // Does nothing before the view exists, when there is no controller yet.
        ComponentForSearchController controller = getComponentForSearchController();
        if(controller != null) {
            controller.search();
        }
    }

    void addToRecyclerView(List<Component> componentList) {
        getComponentRecyclerView().add(componentList);
    }

    /**
     * This returns null until the view exists, because the controller needs the multi-choice
     * controller that is bound to the view. After that, the same instance is reused while the view
     * lives.
     */
    protected ComponentForSearchController getComponentForSearchController() {
        MultiChoiceView v = getMultiChoiceView();
        if (v != null && componentForSearchController == null) {
            componentForSearchController = new ComponentForSearchController(this, searchConditions, getMainModel(), v.getController());
        }
        return componentForSearchController;
    }

    protected void setComponentListToRecyclerView() {
        // On the first search the recycler wrapper is created around the model's list. Later
        // searches rebind it to the model's list, which the controller has just cleared. Both
        // paths then scroll to the top.
        if (componentRecyclerView == null) {
            createComponentRecyclerView();
        } else {
            componentRecyclerView.setComponentList(getMainModel().getComponentList());
        }
        scrollToTop();
    }

    protected ComponentRecyclerView getComponentRecyclerView() {
        if (componentRecyclerView == null) {
            createComponentRecyclerView();
        }
        return componentRecyclerView;
    }

    private void createComponentRecyclerView() {
        // The recycler wrapper uses the model's component list, which the controller clears and
        // fills.
        componentRecyclerView = new ComponentRecyclerView(this, false, recyclerView, getMainModel().getComponentList());
        componentRecyclerView.setFontSize(getMainModel().selectFontSizeList());
    }

    protected void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onComponentClick(View view, Component component, ComponentAdapter.ComponentViewHolder holder, int adapterPosition) {
        // Row clicks take the same path as address-bar node clicks, including the password check
        // for locked components.
        getComponentForSearchController().onComponentClick(component.getType(), component.getId());
    }

    @Override
    public void onComponentMenuClick(View view, Component component, ComponentAdapter.ComponentViewHolder holder, int adapterPosition) {
        new SearchMenu(getMainModel(), getMainActivity(), getComponentRecyclerView()).onClick(view, component);
    }

    @Override
    public String getPath(Component component) {
        String fullName = getMainModel().getComponentFullName(component.getId());
        // The address name is quoted, so its characters are taken as they are. For example, with
        // full name "/a/b/memo", address "/a" and component name "memo", this yields "/b/memo".
        // The substring step then leaves "/b/".
        String name = fullName.replaceFirst(Pattern.quote(getAddressBar().getFullName()), "");
        String path = name.substring(0, name.length() - component.getName().length());
        return path;
    }



    @Override
    public void onReachBottom(RecyclerView recyclerView) {
        // The recycler view reports reaching the bottom here, and the controller loads the next
        // block of rows.
        getComponentForSearchController().onReachBottom(recyclerView);
    }

    @Override
    public void onComponentCheckedChanged(Component component, boolean isChecked) {
        getComponentForSearchController().onCheckedChanged(component, isChecked);
    }

    @Override
    public boolean isSelected(Component component) {
        return getComponentForSearchController().isSelected(component);
    }

    @Override
    public void onComponentPositionChange(Component component, int fromPosition, int toPosition) {

    }

    /**
     * What is bound to this view goes with it; the next view gets its own, built on its fresh
     * SearchConditions.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeObservers();
        multiChoiceView = null;
        componentRecyclerView = null;
        componentForSearchController = null;
        searchConditionsDialog = null;
    }

    @Override
    public void onRegisterShortcut(int componentId, boolean isSucceeded) {

    }

    @Override
    public void onCreate(boolean isSucceeded) {
        // Model edit callbacks rerun the search only when the edit succeeded.
        search(isSucceeded);
    }

    @Override
    public void onUpdate(Component component, boolean isSucceeded) {
        // Updates, deletions, moves and trash operations all follow the same rule.
        search(isSucceeded);
    }

    @Override
    public void onDelete(Component component, boolean isSucceeded) {
        search(isSucceeded);
    }

    @Override
    public void onMoveComponent(Component component, boolean isSucceeded) {
        search(isSucceeded);
    }

    @Override
    public void onSetColumnNum(int colNum) {
        // Column count and font size only change the display and do not start a new search.
        getComponentRecyclerView().setColNum(colNum);
    }

    @Override
    public void onComponentFontSizeChange(int fontSize) {
        getComponentRecyclerView().setFontSize(fontSize);
    }

    @Override
    public void onRestoreFromTrash(Component component, boolean isSucceeded) {
        search(isSucceeded);
    }

    @Override
    public void onRestoreToParentInTheTrash(Component component, boolean isSucceeded) {
        search(isSucceeded);
    }

    @Override
    public void onMoveToTrash(Component component, boolean isSucceeded) {
        search(isSucceeded);
    }

    /**
     * Failed edits leave the list unchanged. Successful ones rebuild it from the first block.
     */
    private void search(boolean shouldSearch) {
        if (shouldSearch) {
            search();
        }
    }

    protected MultiChoiceView getMultiChoiceView() {
        // Returns null until the fragment has a view. The listener looks up the recycler wrapper
        // through the fragment when asked, so the wrapper may be created after this view.
        View root = getView();
        if (root != null && multiChoiceView == null) {
            multiChoiceView = new MultiChoiceView(root.findViewById(R.id.multichoicecommands), getMainActivity(), new MultiChoiceView.MultiChoiceListener() {
                @Override
                public ComponentRecyclerView getComponentRecyclerView() {
                    return SearchFragment.this.getComponentRecyclerView();
                }
            });
        }
        return multiChoiceView;
    }

}
