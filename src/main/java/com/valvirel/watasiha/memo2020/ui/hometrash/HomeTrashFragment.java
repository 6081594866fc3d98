/*
 * Base screen for browsing components, shared by the home and trash screens; subclasses supply the
 * root view and a controller. Clicks, checks, menu taps and scroll-to-bottom events from the
 * component list are forwarded to that controller, as are edit events from the main model. After a
 * successful create, delete, move-to-trash or restore, the controller reloads the current
 * address's children, while a successful update refreshes only that item. Every model edit event
 * except the column and font-size changes cancels multi-choice, whether it succeeded or not. The
 * list wrapper and the multi-choice view are built lazily on first use.
 */
package com.valvirel.watasiha.memo2020.ui.hometrash;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.MainActivity;
import com.valvirel.watasiha.memo2020.MainModel;
import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.Time;
import com.valvirel.watasiha.memo2020.ui.AddressBar;
import com.valvirel.watasiha.memo2020.ui.multichoice.MultiChoiceView;

import java.util.List;

public abstract class HomeTrashFragment extends Fragment implements MainModel.ComponentEditObserver, MainModel.OnClickComponentObserver, ComponentAdapter.ComponentListener {
    /**
     * List wrapper built lazily by getComponentRecyclerView or setComponentListToRecyclerView;
     * HomeFragment resets it to null in onCreateView so that a new view gets a new wrapper.
     */
    protected ComponentRecyclerView componentsRecyclerView;
    private MultiChoiceView multiChoiceView;
    /**
     * Set by the subclass (in HomeFragment only after the password check) and cleared on
     * destination change, so it can be null when the wrapper is created.
     */
    protected RecyclerView recyclerView;

    abstract protected View getRootView();

    protected AddressBar getAddressBar() {
        return getMainActivity().getAddressBar();
    }

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    protected MainModel getMainModel() {
        return getMainActivity().getMainModel();
    }

    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);
        // On a destination change, any scroll in progress is stopped and the reference dropped;
        // the listener is installed through the activity's setter each time a view is created.
        getMainActivity().setDestinationChangeListener(new MainActivity.DestinationChangeListener() {
            @Override
            public void onDestinationChange() {
                if (recyclerView != null) {
                    recyclerView.stopScroll();
                    recyclerView = null;
                }
            }
        });
    }

    protected MultiChoiceView getMultiChoiceView() {
        // Built once, bound to the commands view found under getRootView at that moment, so the
        // root must already be inflated; later inflations reuse this instance.
        if (multiChoiceView == null) {
            multiChoiceView = new MultiChoiceView(
                    getRootView().findViewById(R.id.multichoicecommands),
                    getMainActivity(),
                    new MultiChoiceView.MultiChoiceListener() {
                        @Override
                        public ComponentRecyclerView getComponentRecyclerView() {
                            return HomeTrashFragment.this.getComponentRecyclerView();
                        }
                    }
            );
        }
        return multiChoiceView;
    }

    protected abstract HomeTrashController getController();


    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen always ends any multi-choice selection.
        getController().cancelMultiChoice();
    }

    public abstract void showComponentMenu(View v, Component c);

/*
Clicking Component.
 */


    @Override
    public void onComponentClick(View v, Component c, ComponentAdapter.ComponentViewHolder holder, int position) {
        // Only the type and id are passed on; what the click does is decided by the controller.
        getController().onComponentClick(c.getType(), c.getId());
    }

    @Override
    public void onComponentCheckedChanged(Component c, boolean checked) {
        getController().onCheckedChanged(c, checked);
    }

    @Override
    public boolean isSelected(Component c) {
        return getController().isSelected(c);
    }

    @Override
    public void onComponentMenuClick(View v, Component c, ComponentAdapter.ComponentViewHolder holder, int position) {
        showComponentMenu(v, c);
        // The menu is shown first, and then any multi-choice selection is dropped.
        getController().cancelMultiChoice();
    }

    @Override
    public String getPath(Component c) {
        // The path shown for a component is the target it would be restored to, as reported by the
        // controller.
        return getController().getRestoreTargetPath(c);
    }

    @Override
    public void onReachBottom(RecyclerView recyclerView) {
        getController().onReachBottom(recyclerView);
    }

    /*
    Component Edit Observer
     */

    @Override
    public void onComponentPositionChange(Component c, int from, int to) {
        getController().updateComponentPosition(c, from, to);
    }

    /**
     * Must be paired with removeObservers, or the model keeps calling this fragment after its view
     * is gone.
     */
    protected void registerObservers() {
        getMainModel().registerComponentEditObserver(this);
        getMainModel().registerOnClickComponentObserver(this);
    }

    protected void removeObservers() {
        getMainModel().removeComponentEditObserver(this);
        getMainModel().removeOnClickComponentObserver(this);
    }

    @Override
    public void onCreate(boolean succeed) {
        // On success, the current address is reloaded so that the new component appears.
        if (succeed) {
            getController().showCurrentAddressChildren();
        }
        getController().cancelMultiChoice();
    }

    @Override
    public void onUpdate(Component c, boolean succeed) {
        if (succeed) {
            // Only the changed item is redrawn; the list is not reloaded.
            getComponentRecyclerView().notifyItemChanged(c);
        }
        getController().cancelMultiChoice();
    }

    @Override
    public void onDelete(Component c, boolean succeed) {
        if (succeed) {
            getController().showCurrentAddressChildren();
        }
        getController().cancelMultiChoice();
    }

    @Override
    public void onRegisterShortcut(int id, boolean succeed) {
        getController().cancelMultiChoice();
    }

    /**
     * Column count and font size go to the wrapper, which is created first if it does not exist
     * yet.
     */
    @Override
    public void onSetColumnNum(int colNum) {
        getComponentRecyclerView().setColNum(colNum);
    }

    @Override
    public void onComponentFontSizeChange(int size) {
        getComponentRecyclerView().setFontSize(size);
    }


    @Override
    public void onRestoreFromTrash(Component c, boolean succeed) {
        if (succeed) {
            getController().showCurrentAddressChildren();
        }
        getController().cancelMultiChoice();
    }

    @Override
    public void onRestoreToParentInTheTrash(Component c, boolean succeed) {
        if (succeed) {
            getController().showCurrentAddressChildren();
        }
        getController().cancelMultiChoice();
    }

    @Override
    public void onMoveToTrash(Component c, boolean succeed) {
        if (succeed) {
            getController().showCurrentAddressChildren();
        }
        getController().cancelMultiChoice();
    }

    @Override
    public void onClick(Component c, long time, String countingString, boolean succeed) {
        // On success, a summary toast is shown and the item is redrawn to show the new record; on
        // failure, only a short toast is shown.
        if (succeed) {
            showSucceedRecordingToast(c, time, countingString);
            getComponentRecyclerView().notifyItemChanged(c);
        } else {
            Toast.makeText(getContext(), R.string.fail, Toast.LENGTH_SHORT).show();
        }
    }

    private void showSucceedRecordingToast(Component c, long time, String countingString) {
        // Java concatenation would print "null", so a missing counting string becomes empty; the
        // toast then has four lines: success label, name, formatted time and a possibly empty
        // count.
        if (countingString == null) countingString = "";
        String text = getString(R.string.success) + "\n" + c.getName() + "\n" + Time.format(getContext(), time) + "\n" + countingString;
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Home registers the observers in init after the password check, but they are removed here
        // unconditionally, so removal must tolerate observers that were never added.
        removeObservers();
        Log.e("test", "home destoryView");
    }
    /*
    End Component Observer
     */


    protected ComponentRecyclerView getComponentRecyclerView() {
        // First use builds the wrapper from the model's full component list.
        if (componentsRecyclerView == null) {
            componentsRecyclerView = getController().createComponentRecyclerView(
                    this,
                    recyclerView, getMainModel().getComponentList()
            );
        }
        return componentsRecyclerView;
    }

    public void setComponentListToRecyclerView(List<Component> list) {
        // The wrapper is created with the given list if it is absent; otherwise its list is
        // replaced.
        if (componentsRecyclerView == null)
            componentsRecyclerView = getController().createComponentRecyclerView(this, recyclerView, list);
        else
            componentsRecyclerView.setComponentList(list);
    }

    void addToRecyclerView(List<Component> list) {
        // Appends a block to the current list, creating the wrapper first if needed.
        getComponentRecyclerView().add(list);
    }

    public void setComponentViewDraggable() {
        // Dragging is turned on or off by attaching or removing the item touch helper.
        getComponentRecyclerView().addItemTouchHelper();
    }

    public void setComponentViewNotDraggable() {
        getComponentRecyclerView().removeItemTouchHelper();
    }

    /**
     * Empty hook that HomeFragment calls during init; subclasses may override it.
     */
    protected void setFragmentMenu() {
    }
}
