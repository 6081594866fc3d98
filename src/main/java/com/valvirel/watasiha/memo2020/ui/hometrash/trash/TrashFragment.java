/*
 * Builds the trash screen's view and wires its controls to one lazily created TrashController.
 * onCreateView inflates the layout, hides the multi-choice commands and puts them in trash mode,
 * then binds the address bar, the empty-trash button and the sort button, and registers observers.
 * On every resume the controller is also installed as the activity's shortcut click listener.
 * Model events come back through the observer methods, and a successful move reloads the folder
 * being shown.
 */
package com.valvirel.watasiha.memo2020.ui.hometrash.trash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.MainModel;
import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.ui.AddressBar;
import com.valvirel.watasiha.memo2020.ui.componentmenu.TrashMenu;
import com.valvirel.watasiha.memo2020.ui.hometrash.HomeTrashFragment;

public class TrashFragment extends HomeTrashFragment implements MainModel.ComponentEditObserver,
        MainModel.OnClickComponentObserver {

    private TrashController trashController;
    private View root;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Cleared each time the view is rebuilt, before the new layout is inflated.
        componentsRecyclerView = null;

        // Kept in a field so getRootView can hand the same view back later.
        root = inflater.inflate(R.layout.fragment_trash, container, false);

        // 起動時に非表示
        getMultiChoiceView().hideMultiChoiceCommands();
        // TODO_TRASH どっかに（MultiChoiceViewじゃないとこに）置いておく感じ
        getMultiChoiceView().setTrash(true);
        recyclerView = root.findViewById(R.id.components);
        getAddressBar().setCallback(new AddressBar.Callback() {
            @Override
            public void onNodeClick(int folderId) {
                getController().onComponentClick(Component.Type.FOLDER, folderId);
            }

            @Override
            public void onAddressChange(int newComponentId) {
                getController().onAddressChange(newComponentId);
            }

            @Override
            public int getInitialAddressId() {
                return getController().getInitialAddressId();
            }

            // Does nothing here; the bar's starting point comes from getInitialAddressId, which
            // the controller fixes at the trash box id.
            @Override
            public void saveCurrentAddressId() {
            }
        });
        setFragmentMenu();
        registerObservers();
        root.findViewById(R.id.empty_trash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getController().showEmptyTrashConfirmationDialog();
            }
        });
        root.findViewById(R.id.sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getController().onSortButtonClick();
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reinstalled on every resume so shortcut clicks reach this screen's controller.
        getMainActivity().setShortcutClickListener(getController());
    }

    @Override
    protected View getRootView() {
        return root;
    }

    @Override
    protected TrashController getController() {

        // Created on the first request and reused afterwards, so the address bar, both buttons and
        // onResume all talk to one controller.
        if (trashController == null) {
            trashController = new TrashController(this, getMainModel());
        }
        return trashController;
    }

    @Override
    public void showComponentMenu(View view, Component component) {
        // A new TrashMenu is created for each request and immediately given the tapped view and
        // component.
        new TrashMenu(getMainModel(), getMainActivity(), getComponentRecyclerView()).onClick(view, component);
    }

    @Override
    public void onMoveComponent(Component movedComponent, boolean succeed) {
        // The shown folder is reloaded only when the move succeeded.
        if (succeed) {
            getController().showCurrentAddressChildren();
        }
    }
}
