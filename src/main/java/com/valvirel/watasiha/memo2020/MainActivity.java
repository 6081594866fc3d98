/*
 * Hosts the app's main screen. It builds a MainModel and a MainController, wires the bottom
 * navigation, address bar, fragment menu and shortcut list, and turns the model's edit results
 * into toasts. The controller asks the activity to open system pickers and document creators
 * through the launch methods, and each picker's result is routed back into the controller.
 * Lifecycle hooks drive AppLock, save address and shortcut state on pause, and detach the edit
 * observer on destroy. Database errors arrive through onError and are shown as dialogs on the main
 * thread.
 */
package com.valvirel.watasiha.memo2020;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valvirel.watasiha.memo2020.checkPermission.PostNotifications;
import com.valvirel.watasiha.memo2020.database.myDatabase;
import com.valvirel.watasiha.memo2020.database.myPreferences;
import com.valvirel.watasiha.memo2020.ui.AddressBar;
import com.valvirel.watasiha.memo2020.ui.ComponentShortcutController;
import com.valvirel.watasiha.memo2020.ui.ComponentShortcutRecyclerView;
import com.valvirel.watasiha.memo2020.ui.FragmentMenu;
import com.valvirel.watasiha.memo2020.ui.componentprocessor.ComponentProcessor;
import com.valvirel.watasiha.memo2020.ui.componentprocessor.DeleteOrMoveToTrash;
import com.valvirel.watasiha.memo2020.ui.dialog.ReviewingDialog;
import com.valvirel.watasiha.memo2020.util.mView;
import com.valvirel.watasiha.memo2020.widget.NewAppWidget;

import java.util.List;

public class MainActivity extends AdActivity implements MainModel.ComponentEditObserver, myDatabase.ErrorListener {

    private ComponentShortcutRecyclerView componentShortcutRecyclerView;
    private Handler handler;
    private ShortcutClickListener shortcutClickListener;
    private FragmentMenu fragmentMenu;
    private DestinationChangeListener destinationChangeListener;
    private MainModel mainModel;
    private MainController controller;
    private NavController navController;
    private AddressBar addressBar;

    /**
     * Launchers are registered as field initializers because the Activity Result API requires
     * registration before the activity is started. Their callbacks use controller, which is set
     * later in onCreate.
     */
    private ActivityResultLauncher<Intent> mStartForResult =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            // Results come back from a launched viewing activity. Only
                            // ACTION_DELETE and ACTION_SEARCH_BY_TAG are acted on; a cancelled
                            // result, a missing intent or any other action does nothing.
                            if (result.getResultCode() == RESULT_OK) {
                                Intent data = result.getData();
                                if(data == null) return;

                                if(data.getAction().equals(ViewModeActivityCommon.ACTION_DELETE)) {
                                    // If the intent carries no memoId extra, Integer.MAX_VALUE is
                                    // passed as the id.
                                    delete(data.getIntExtra("memoId", Integer.MAX_VALUE));
                                }
                                else if(data.getAction().equals(ViewModeActivityCommon.ACTION_SEARCH_BY_TAG)){
                                    searchByTag(data.getStringExtra("tag"));
                                }
                            }
                        }
                    });

    /**
     * Opens the system create-document screen for a zip, with the string given to launch as the
     * suggested name. The chosen URI goes to the controller, which writes it according to its
     * pending export action.
     */
    private ActivityResultLauncher<String> startExportFile =
            registerForActivityResult(new ActivityResultContracts.CreateDocument("application/zip"),
                    new ActivityResultCallback<Uri>() {
                        @Override
                        public void onActivityResult(Uri uri) {
                            controller.createExportFile(uri);
                        }
                    });

    /**
     * Lets the user pick several documents; launchImportFiles limits the choice to text/plain.
     */
    private ActivityResultLauncher<String[]> startImportFiles =
            registerForActivityResult(new ActivityResultContracts.OpenMultipleDocuments(),
                    new ActivityResultCallback<List<Uri>>() {
                        @Override
                        public void onActivityResult(List<Uri> uris) {
                            controller.importFiles(uris);
                        }
                    });

    /**
     * Picks a folder; the tree URI, or null on cancel, goes to MainController.importDirectory.
     */
    private ActivityResultLauncher<Uri> startImportDirectory =
            registerForActivityResult(new ActivityResultContracts.OpenDocumentTree(),
                    new ActivityResultCallback<Uri>() {
                        @Override
                        public void onActivityResult(Uri uri) {
                            controller.importDirectory(uri);
                        }
                    });

    /**
     * GetContent returns one URI, or null on cancel, which loadBackupFile ignores.
     */
    private ActivityResultLauncher<String> startLoadBackup =
            registerForActivityResult(new ActivityResultContracts.GetContent(),
                    new ActivityResultCallback<Uri>() {
                        @Override
                        public void onActivityResult(Uri uri) {
                            controller.loadBackupFile(uri);
                        }
                    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Counted on every onCreate, including when the activity is recreated.
        myPreferences.getInstance().increaseAppLaunchCount(this);

        mView.hideActionBar(this);
        // Order matters. addressBar and controller must be assigned before controller.init,
        // because init calls initViews, which reads getAddressBar() and getDatabase(), and
        // getDatabase goes through controller.
        mainModel = new MainModel(this);
        addressBar = findViewById(R.id.address);
        addressBar.init(mainModel.getAddressBarModel());
        controller = new MainController(this, mainModel);
        controller.init();
        getDatabase().setErrorListener(this);
        // Main-thread handler that both onError methods use to show their dialogs.
        handler = new Handler(Looper.getMainLooper());
        AppLock.getInstance().hideScreenshotOnRecentIfEnabled(this, getDatabase());
        new ReviewingDialog().showIfMeetCondition(this);
        new PostNotifications().checkPermission(this);
    }

    /**
     * Called from MainController.init during onCreate. The four destinations in
     * AppBarConfiguration are treated as top level, so the action bar shows no Up arrow on them.
     */
    void initViews() {
        BottomNavigationView navView = findViewById(R.id.nav_view);

        AppBarConfiguration appBarConfiguration =
                new AppBarConfiguration.Builder(
                    R.id.navigation_home, R.id.navigation_trash, R.id.navigation_search, R.id.navigation_settings)
                        .build();
        // The host fragment's view is made only at onStart, so that a screen restored with the
        // activity finds the model and the address bar set; the controller comes from the fragment.
        navController = ((NavHostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment)).getNavController();
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);

        navController.addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
            @Override
            public void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
                // The registered listener is told first, on every destination change.
                if(destinationChangeListener != null) destinationChangeListener.onDestinationChange();
                // Settings hides both the address bar row and the shortcut list. Other
                // destinations only bring back the address bar row, so the shortcut list keeps
                // whatever visibility it had before or was toggled to.
                if(navController.getCurrentDestination().getId() == R.id.navigation_settings) {
                    findViewById(R.id.address_bar_and_menu).setVisibility(View.GONE);
                    findViewById(R.id.shortcuts_rv).setVisibility(View.GONE);
                }
                else{
                    findViewById(R.id.address_bar_and_menu).setVisibility(View.VISIBLE);
                }
                // Import is enabled only on the home destination and disabled everywhere else.
                if(fragmentMenu != null ) {
                    if (destination.getId() == R.id.navigation_home) fragmentMenu.enableImport();
                    else fragmentMenu.disableImport();
                }
                Log.e("test", "onDestinationChanged");
            }
        });

        fragmentMenu = findViewById(R.id.fragment_menu);
        fragmentMenu.createMenu(this, controller);

        componentShortcutRecyclerView = findViewById(R.id.shortcuts_rv);
        final Button shortcutSwitch = findViewById(R.id.shortcutVisibilitySwitch);
        // The toggle button is shown only while the shortcut list holds at least one item; a size
        // of 0 hides it.
        componentShortcutRecyclerView.setOnSizeChangeListener(size -> {
            if(size > 0){
                shortcutSwitch.setVisibility(View.VISIBLE);
            }else{
                shortcutSwitch.setVisibility(View.GONE);
            }
        });
        shortcutSwitch.setOnClickListener(view -> {
            switchShortcutVisibility();
        });
        componentShortcutRecyclerView.init(getDatabase(), getAddressBar());
    }

    /**
     * Selecting the bottom item navigates to search through NavigationUI, which also fires the
     * destination listener above.
     */
    public void setDestinationSearch(){
        final BottomNavigationView navView = findViewById(R.id.nav_view);
        navView.setSelectedItemId(R.id.navigation_search);
    }

    public void showSuccessOrFailToast(boolean success){
        if(success){
            Toast.makeText(this, R.string.success, Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(this, R.string.fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Anything other than VISIBLE becomes VISIBLE, so an INVISIBLE list is shown on the next
     * toggle.
     */
    public void switchShortcutVisibility(){
        if(componentShortcutRecyclerView.getVisibility() == View.VISIBLE){
            componentShortcutRecyclerView.setVisibility(View.GONE);
        }else{
            componentShortcutRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    public AddressBar getAddressBar(){
        return addressBar;
    }

    /**
     * Delegates to the controller, so it works only after controller is assigned in onCreate.
     */
    public myDatabase getDatabase(){
        return controller.getDatabase();
    }

    public MainModel getMainModel(){
        return mainModel;
    }

    public void launchExportFile(String fileName){
        startExportFile.launch(fileName);
    }

    public void launchLoadBackup(String mimeType){
        startLoadBackup.launch(mimeType);
    }

    public void launchImportFiles(){
        startImportFiles.launch(new String[]{"text/plain"});
    }

    public void launchImportDirectory(){
        // A null argument opens the tree picker with no starting folder.
        startImportDirectory.launch(null);
    }

    public void launchActivityForResult(Intent intent){
        mStartForResult.launch(intent);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_main;
    }

    private void delete(int memoId) {
        Component component = getDatabase().selectComponent(memoId);
        new DeleteOrMoveToTrash(getMainModel(), this).execute(component, null);
    }

    private void searchByTag(String tag){
        // The tag is handed over through a static field of ViewModeActivityWithTab before
        // switching to the search destination.
        ViewModeActivityWithTab.TagForSearch = tag;
        setDestinationSearch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLock.getInstance().showConfirmationScreenIfNeeded(this, getDatabase());
    }

    @Override
    public void onPause() {
        super.onPause();
        // If the lock is enabled, content is hidden while paused. The current address id and
        // shortcut visibility are then saved, and the home screen widget is refreshed.
        AppLock.getInstance().hideViewIfEnabled(this, getDatabase());
        getAddressBar().saveCurrentId();
        componentShortcutRecyclerView.saveVisibility();
        NewAppWidget.updateAppearance(this);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Unregisters the observer that MainController.init registered, so the model stops calling
        // this activity.
        mainModel.removeComponentEditObserver(this);
    }

    @Override
    public void onCreate(boolean success) {
        // For creation only failures are reported; success shows nothing.
        if(!success) Toast.makeText(this, R.string.fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUpdate(Component component, boolean success) {
        // On success the shortcut list refreshes the changed component before the toast is shown.
        if(success) componentShortcutRecyclerView.onComponentUpdate(component);
        showSuccessOrFailToast(success);
    }

    @Override
    public void onRegisterShortcut(int componentId, boolean success) {
        // The shortcut list is reloaded after a successful registration.
        if(success) componentShortcutRecyclerView.setComponentShortcut();
        showSuccessOrFailToast(success);
    }

    @Override
    public void onMoveComponent(Component component, boolean success) {
        showSuccessOrFailToast(success);
    }

    @Override
    public void onComponentFontSizeChange(int fontSize) {

    }

    @Override
    public void onSetColumnNum(int columnNum) {

    }

    @Override
    public void onDelete(Component memo, boolean success) {
        if(success) componentShortcutRecyclerView.onComponentDelete();
        showSuccessOrFailToast(success);
    }

    @Override
    public void onMoveToTrash(Component component, boolean success) {
        showSuccessOrFailToast(success);
    }

    @Override
    public void onRestoreToParentInTheTrash(Component component, boolean success) {
        showSuccessOrFailToast(success);
    }

    @Override
    public void onRestoreFromTrash(Component component, boolean success) {
        showSuccessOrFailToast(success);
    }

    public void setDestinationChangeListener(DestinationChangeListener callback){
        destinationChangeListener = callback;
    }

    /**
     * Stores the listener and passes it to the shortcut list, so it must be called after initViews
     * has set componentShortcutRecyclerView.
     */
    public void setShortcutClickListener(ShortcutClickListener shortcutCont) {
        this.shortcutClickListener = shortcutCont;
        componentShortcutRecyclerView.setComponentShortcutControllerCallback(shortcutClickListener);
    }

    public ShortcutClickListener getShortcutClickListener(){ return shortcutClickListener; }

    public interface DestinationChangeListener{
        void onDestinationChange();
    }

    /**
     * Callback contract for shortcut taps, adding the trash flag and a way to set the current
     * ComponentProcessor.
     */
    public interface ShortcutClickListener extends ComponentShortcutController.Callback{
        void onComponentShortcutClick(boolean isTrash, ComponentShortcut shortcut);
        void setCurrentMemoProcessor(ComponentProcessor componentProcessor);
    }

    @Override
    public void onError(int errorReasonResId) {
        // Posting to the main looper lets the database report errors from any thread while the
        // dialog is built on the UI thread. The message comes from a string resource id.
        handler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("error")
                        .setMessage(getString(errorReasonResId))
                        .setPositiveButton("OK", null)
                        .show();
            }
        });
    }

    @Override
    public void onError(String message) {
        // Same as the resource-id version, but the message text is used as given.
        handler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("error")
                        .setMessage(message)
                        .setPositiveButton("OK", null)
                        .show();
            }
        });
    }

    /**
     * Hides or shows the whole content container, leaving the activity itself running.
     */
    public void hideView(){
        findViewById(R.id.container).setVisibility(View.GONE);
    }

    public void showView(){
        findViewById(R.id.container).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // When the model says Back should not move up a folder, every key takes the default path.
        if(!getMainModel().ascendByBackKey(this)) return super.onKeyDown(keyCode, event);
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // At the root or in the trash, Back falls through to the default handling.
                // Elsewhere the address bar moves up one folder, and false is returned without
                // calling super, so the default Back handling is skipped.
                if(getAddressBar().isRootOrTrash()) return super.onKeyDown(keyCode, event);
                else{
                    getAddressBar().moveToParent();
                    return false;
                }
        }
        return super.onKeyDown(keyCode, event);
    }
}
