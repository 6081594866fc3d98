/*
 * Home screen fragment. Each time it is created, it inflates its layout and moves the long-lived
 * multi-choice command bar into it. On every resume, it hides the activity's content until the
 * initial address's password check passes, then wires the list, the create, sort and address-bar
 * actions, and registers model observers. The HomeController is created lazily and also receives
 * shortcut clicks.
 */
package com.valvirel.watasiha.memo2020.ui.hometrash.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;


import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.MainModel;
import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.ui.AddressBar;
import com.valvirel.watasiha.memo2020.ui.componentmenu.HomeMenu;
import com.valvirel.watasiha.memo2020.ui.dialog.PasswordAuthenticate;
import com.valvirel.watasiha.memo2020.ui.hometrash.HomeTrashFragment;

public  class HomeFragment extends HomeTrashFragment implements MainModel.ComponentEditObserver, MainModel.OnClickComponentObserver {
    private HomeController homeController;
    private View root;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Dropping the old wrapper makes the next use rebuild it against the RecyclerView that
        // init finds in this new layout.
        componentsRecyclerView = null;
        root = inflater.inflate(R.layout.fragment_home, container, false);

        getMultiChoiceView().hideMultiChoiceCommands();
        // The multi-choice view keeps the commands view from the first inflation. When the layout
        // is inflated again, the new placeholder is removed and the old commands view is detached
        // from its previous parent and added to this root.
        if (getMultiChoiceView().getCommandsRootView() != root.findViewById(R.id.multichoicecommands)) {
            ((LinearLayout) root.findViewById(R.id.root)).removeView(root.findViewById(R.id.multichoicecommands));
            ((LinearLayout) getMultiChoiceView().getCommandsRootView().getParent()).removeView(getMultiChoiceView().getCommandsRootView());

            ((LinearLayout) root.findViewById(R.id.root)).addView(getMultiChoiceView().getCommandsRootView());
        }
        return root;
    }

    @Override
    protected View getRootView() {
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Content stays hidden until the password callback calls showView; if the password is
        // never confirmed, it stays hidden and init does not run.
        getMainActivity().hideView();
        getController().authenticatePasswordIfInitialAddressLocked(new PasswordAuthenticate.Callback() {
            @Override
            public void onPasswordCorrect() {
                getMainActivity().showView();
                init(root);
            }
        });
        // The shortcut listener is set on every resume, whatever the outcome of the password
        // check.
        getMainActivity().setShortcutClickListener(getController());
    }

    private void init(View root) {
        // Until this runs, recyclerView is null, so a wrapper created earlier would be given null.
        recyclerView = root.findViewById(R.id.components);
        final View viewOpenedMemo = root.findViewById(R.id.view_opened_memo);
        // The button for viewing the opened memo is used only in tab mode; otherwise it is removed
        // from the layout.
        if (getMainModel().selectTabMode(getContext())) viewOpenedMemo.setOnClickListener(v -> getController().viewOpenedMemo());
        else viewOpenedMemo.setVisibility(View.GONE);

        root.findViewById(R.id.create_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getController().createFolder();
            }
        });
        root.findViewById(R.id.create_memo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getController().createMemo();
            }
        });
        getAddressBar().setCallback(
                new AddressBar.Callback() {
                    @Override
                    public void onNodeClick(int folderId) {
                        // Clicking an address-bar node navigates the same way as clicking a folder
                        // with that id.
                        getController().onComponentClick(Component.Type.FOLDER, folderId);
                    }

                    @Override
                    public void onAddressChange(int address) {
                        getController().onAddressChange(address);
                    }

                    @Override
                    public int getInitialAddressId() {
                        return getController().getInitialAddressId();
                    }

                    @Override
                    public void saveCurrentAddressId() {
                        getController().saveCurrentAddressId();
                    }
                }
        );

        root.findViewById(R.id.sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getController().onSortButtonClick();
            }
        });

        setFragmentMenu();

        // Observers are registered only after the password check passes; onDestroyView removes
        // them either way.
        registerObservers();
    }

    @Override
    protected HomeController getController() {
        if (homeController == null) homeController = new HomeController(this, getMainModel());
        return homeController;
    }

    @Override
    public void showComponentMenu(View v, Component c) {
        // A fresh HomeMenu is built for each menu tap, bound to the current list wrapper.
        new HomeMenu(getMainModel(), this, getComponentRecyclerView()).onClick(v, c);
    }


    @Override
    public void onMoveComponent(Component c, boolean succeed) {
        // After a successful move, the current address is reloaded so the moved component leaves
        // or enters the list.
        if (succeed) {
            getController().showCurrentAddressChildren();
        }
        getController().cancelMultiChoice();
    }

}
