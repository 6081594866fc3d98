/*
 * Acts as the model behind the main memo screens. It wraps one myDatabase instance for folders,
 * memos, trash, locking, colors and search, and a lazily fetched myPreferences instance for
 * persisted settings. It also keeps an AddressBarModel whose current id is the default parent for
 * new or imported components. Most edits call the database and then notify every registered
 * ComponentEditObserver with a success flag and the component, or null for batch work; trash,
 * restore, delete, move and copy run their database call in a MyAsyncTask and notify only from
 * onPostExecute. Directory import walks a DocumentFile tree recursively, making a folder per
 * directory and a memo per plain-text file, and checks a stop flag throughout.
 */
package com.valvirel.watasiha.memo2020;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.valvirel.watasiha.memo2020.database.myDatabase;
import com.valvirel.watasiha.memo2020.database.myPreferences;
import com.valvirel.watasiha.memo2020.ui.AddressBarModel;
import com.valvirel.watasiha.memo2020.ui.componentprocessor.RestoreFromTheTrashBoxMulti;
import com.valvirel.watasiha.memo2020.ui.dialog.OrderByPicker;
import com.valvirel.watasiha.memo2020.ui.dialog.PasswordAuthenticate;
import com.valvirel.watasiha.memo2020.ui.dialog.SearchConditionsDialog;
import com.valvirel.watasiha.memo2020.util.mFile;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Implements PasswordAuthenticate.Validator through isCorrectPassword, so a password dialog can
 * check input against the stored password without touching the database itself. The mutators that
 * take a Component object change its fields only when the database call reports success.
 */
public class MainModel implements PasswordAuthenticate.Validator {
    /**
     * Imports one directory level under parentId. It first splits the entries into directories and
     * files, then creates and recurses into every directory, and only afterwards inserts this
     * level's text files. A tree is therefore imported depth first, with each folder's own memos
     * added after all of its subfolders. The stop flag is checked before the split, for every
     * entry and before each folder or file, so a stop returns at once and leaves everything
     * already inserted in place.
     */
    private void traverse(
            Context con
            , int parentId
            , DocumentFile[] files
            , MyAsyncTaskStopable cancellable
    ) {
        if (cancellable.isStopped()) {
            return;
        }
        // 再帰アルゴリズムにより階層構造を維持してテキストファイルをインポートする。

        LinkedList<DocumentFile> docDirectories = new LinkedList<>();
        LinkedList<DocumentFile> docTextFiles = new LinkedList<>();
        // Entries that DocumentFile reports as neither a directory nor a file fall through both
        // branches and are dropped.
        for (DocumentFile f : files) {
            if (cancellable.isStopped()) {
                return;
            }
            if (f.isDirectory()) {
                docDirectories.add(f);

            } else if (f.isFile()) {
                docTextFiles.add(f);
            }
        }

        for (DocumentFile docFolder : docDirectories) {
            if (cancellable.isStopped()) {
                return;
            }
            boolean ret = createFolder(parentId, docFolder.getName());
            // If a folder cannot be created the whole level stops here: later sibling folders and
            // every text file of this level are skipped, and the caller's own loop carries on with
            // its next sibling.
            if (!ret) {
                return;
            }
            // createFolder returns only a flag, so the highest component id is read back and used
            // as the parent for the recursion; this relies on the insert just made holding the
            // largest id when this runs.
            int latestId = getDatabase().selectMaxComponentId();
            traverse(con, latestId, docFolder.listFiles(), cancellable);
        }
        for (DocumentFile docMemo : docTextFiles) {
            if (cancellable.isStopped()) {
                return;
            }
            String mimeType = docMemo.getType();
            // Only entries whose MIME type is exactly text/plain are imported; a null type or any
            // other value is skipped without notice, and the insertMemo result is not checked, so
            // a failed insert does not stop the import.
            boolean txt = (mimeType != null) && mimeType.equals("text/plain");
            Uri fileUri = docMemo.getUri();
            if (txt) {
                insertMemo(con, parentId, fileUri);
            }
        }
    }


    /**
     * Created once in the constructor and handed to the AddressBarModel; every database call in
     * this class goes through this one instance, either directly or via getDatabase.
     */
    private myDatabase myDatabase;

    public myDatabase getDatabase() {
        return myDatabase;
    }

    /**
     * Backing list for the paged list view; getComponentList hands out this same instance, so
     * callers that add to it and clearComponentList all act on one shared list.
     */
    private List<Component> componentList = new LinkedList<>();

    //==========================================================================================
    //	ObserverPattern
    //==========================================================================================
    private Set<ComponentEditObserver> componentEditObservers;

    /**
     * Observers are kept in a HashSet, so registering the same observer twice has no effect and
     * the order in which observers are notified is not defined.
     */
    public void registerComponentEditObserver(ComponentEditObserver observer){
        componentEditObservers.add(observer);
    }

    public void removeComponentEditObserver(ComponentEditObserver observer){
        componentEditObservers.remove(observer);
    }

    private Set<OnClickComponentObserver> onClickComponentObservers;

    /**
     * Same set rules as the edit observers: duplicates are ignored and removing an observer that
     * was never registered does nothing.
     */
    public void registerOnClickComponentObserver(OnClickComponentObserver observer){
        onClickComponentObservers.add(observer);
    }

    public void removeOnClickComponentObserver(OnClickComponentObserver observer){
        onClickComponentObservers.remove(observer);
    }


    //==========================================================================================
    //	Address
    //==========================================================================================
    private AddressBarModel addressBarModel;

    //==========================================================================================
    //	My Preferences
    //==========================================================================================
    private myPreferences myPreferences;
    private myPreferences getMyPreferences(){
        // Fetched on first use and then cached; the load*Order calls in the constructor are the
        // first users, so the instance is in place before any public method runs.
        if(myPreferences == null){
            myPreferences = myPreferences.getInstance();
        }
        return myPreferences;
    }


    //==========================================================================================
    //	Constructor
    //==========================================================================================
    public MainModel(Context con){
        // The database must exist before the AddressBarModel and the three load*Order calls, which
        // all use it, and the observer sets must exist before any register call, so this order is
        // required.
        myDatabase = new myDatabase(con);
        componentEditObservers = new HashSet<>();
        onClickComponentObservers = new HashSet<>();
        addressBarModel = new AddressBarModel(myDatabase);
        // Puts the saved sort column and direction for home, trash and search into the database
        // object, so the first queries already use them.
        loadHomeOrder(con);
        loadTrashOrder(con);
        loadSearchOrder(con);
    }

    //==========================================================================================
    //	Database
    //==========================================================================================
    public int getHomeAddressInitialId(Context con) {
        // Reads the stored home address id; saveHomeAddressId writes the current address id into
        // the same setting.
        return getMyPreferences().readHomeAddressId(con);
    }

    public void saveHomeAddressId(Context con) {
        // A null context skips the write, leaving the previously stored home address unchanged.
        if(con == null){
            return;
        }
        getMyPreferences().writeHomeAddressId(con, getCurrentAddressId());
    }

    public int selectFontSizeList() {
        return getDatabase().selectFontSizeList();
    }

    public void setFontSizeList(int fontSize) {
        // Observers hear about the new font size only when the database update succeeds; on
        // failure nobody is notified.
        if (getDatabase().updateFontSizeList(fontSize)) {
            for (ComponentEditObserver observer : componentEditObservers) {
                observer.onComponentFontSizeChange(fontSize);
            }
        }
    }

    public int selectDefaultColorBg(Component.Type type) {
        return getDatabase().selectDefaultColorBg(type);
    }

    public int selectDefaultColorText(Component.Type type) {
        return getDatabase().selectDefaultColorText(type);
    }

    public boolean updateDefaultColor(Component.Type type, int colorText, int colorBg) {
        return getDatabase().updateDefaultColor(type, colorText, colorBg);
    }

    public boolean ascendByBackKey(Context con) {
        return getMyPreferences().readAscendByBackKey(con);
    }

    public void updateAscendByBackKey(Context con, boolean enabled) {
        getMyPreferences().writeAscendByBackKey(con, enabled);
    }

    public boolean selectTabMode(Context con) {
        return getMyPreferences().readTabMode(con);
    }

    public void updateTabMode(Context con, boolean enabled) {
        getMyPreferences().writeTabMode(con, enabled);
    }

    public boolean selectLockAppEnabled(Context con) {
        return getMyPreferences().readLockAppEnabled(con);
    }

    public void updateLockAppEnabled(Context con, boolean enabled) {
        getMyPreferences().writeLockAppEnabled(con, enabled);
    }

    public void setComponentColumnNum(Context con, int columnNum) {
        // Unlike the font size, the column count is written to preferences without a success check
        // and every observer is notified unconditionally.
        getMyPreferences().writeComponentColumnNumber(con, columnNum);
        for (ComponentEditObserver observer : componentEditObservers) {
            observer.onSetColumnNum(columnNum);
        }
    }

    public boolean createComponent(Component.Type type, String name) {
        // The new component goes under the current address; observers get onCreate with the flag
        // whether or not the insert worked.
        boolean isSucceeded = getDatabase().insertComponent(type, getCurrentAddressId(), name);
        for (ComponentEditObserver observer : componentEditObservers) {
            observer.onCreate(isSucceeded);
        }
        return isSucceeded;
    }

    public void importFiles(Context con, List<Uri> uris) {
        // Each URI becomes a memo in the current address, in list order; single failures are
        // ignored, and an empty list does nothing.
        for (Uri uri : uris) {
            insertMemo(con
                    , getCurrentAddressId()
                    , uri);
        }
    }

    public boolean insertMemo(Context con
            , int parentId
            , Uri fileUri
    ) {
        // ファイル名から .txt 拡張子を除去してタイトルにする
       String title = mFile.getInstance().getFileName(con, fileUri).replaceAll("\\.txt$", "");
        // The whole file body is read into one string and stored with the title under parentId;
        // the returned flag is the database insert result.
        String text = mFile.getInstance().getTextFileBody(con, fileUri);
        return getDatabase().insertMemo(parentId, title, text);
    }

    private boolean createFolder(int parentId, String folderName) {
        // Folders made by the import go through the same insert as user-created ones, typed as
        // Component.Type.FOLDER.
        return getDatabase().insertComponent(Component.Type.FOLDER, parentId, folderName);
    }

    // android サブフォルダ名の再帰的読み取り
    public void importDirectory(Context con, Uri directoryUri, MyAsyncTaskStopable cancellable) {
        // The picked directory itself becomes a new folder in the current address, named after the
        // tree URI, and its contents go beneath it.
        String directoryName = mFile.getInstance().getDirectoryName(directoryUri);
        boolean isSucceeded = createFolder(getCurrentAddressId(), directoryName);
        if (!isSucceeded) {
            return;
        }
        // As in traverse, the new folder's id is taken to be the highest component id right after
        // the insert.
        int selectedParentId = getDatabase().selectMaxComponentId();
        DocumentFile selectedDocFolder = DocumentFile.fromTreeUri(con, directoryUri);
        // If the tree URI cannot be opened as a DocumentFile, the new folder stays empty and no
        // error is reported.
        if (selectedDocFolder != null) {
            traverse(con, selectedParentId, selectedDocFolder.listFiles(), cancellable);
        }
    }


    //==========================================================================================
    //	Component Attributes
    //==========================================================================================
    public String getRestoreTargetPath(int id){
        return getDatabase().selectRestoreTargetFullPath(id);
    }

    public boolean isLocked(int componentId) {
        return getDatabase().isLocked(componentId);
    }

    public boolean isAncestorsLocked(int componentId) {
        return getDatabase().isAncestorsLocked(componentId);
    }

    public boolean isDescendantOrSelfLocked(int componentId) {
        return getDatabase().isDescendantOrSelfLocked(componentId);
    }

    public boolean isTrash(int componentId) {
        return getDatabase().isTrash(componentId);
    }

    public boolean isTrashAndRestoreTargetNull(int componentId){
        return myDatabase.isTrashAndRestoreTargetNull(componentId);
    }

    public boolean isRestoreTargetTrash(int componentId){
        return myDatabase.isRestoreTargetTrash(componentId);
    }

    public boolean renameComponent(Component component, String newName) {
        boolean isSucceeded = getDatabase().renameComponent(component.getId(), newName);
        if (isSucceeded) {
            // The name is read back from the database instead of taken from newName, so the
            // in-memory component shows exactly what was stored; the updated time comes from the
            // device clock.
            component.setName(getDatabase().selectComponentName(component.getId()));
            component.setUpdatedTime(System.currentTimeMillis());
        }
        // Observers are told even on failure, with the unchanged component and false.
        for (ComponentEditObserver observer : componentEditObservers) {
            observer.onUpdate(component, isSucceeded);
        }
        return isSucceeded;
    }

    public void updateOpenedTime(int componentId) {
        getDatabase().updateOpenedTime(componentId);
    }

    public void updateComponentColor(List<Component> components, int textColor, int bgColor) {
        // One database call covers the whole list, so the in-memory update below happens for all
        // components or for none.
        boolean isSucceeded = getDatabase().updateComponentColor(components, textColor, bgColor);
        if (isSucceeded) {
            for (Component c : components) {
                // Locked components keep their in-memory colors even after a successful update.
                if (!c.isLocked()) {
                    c.setTextColor(textColor);
                    c.setBgColor(bgColor);
                }
            }
        }
        // Each observer gets one onUpdate per component: two observers and three components give
        // six calls, all with the same flag.
        for (ComponentEditObserver observer : componentEditObservers) {
            for(Component component : components) {
                observer.onUpdate(component, isSucceeded);
            }
        }
    }

    public void updateComponentColor(Component component, int colorText, int colorBg) {
        // Single-component variant with no lock check, so the given component's colors change
        // whenever the database reports success.
        final boolean ret = getDatabase().updateComponentColor(component.getId(), colorText, colorBg);
        if (ret) {
            component.setTextColor(colorText);
            component.setBgColor(colorBg);
        }
        for (ComponentEditObserver observer : componentEditObservers) {
            observer.onUpdate(component, ret);
        }
    }


    //==========================================================================================
    //	Trash
    //==========================================================================================
    public void tossInTheTrash(Context con, Component component) {
        // The database work runs in doInBackground and observers hear about it in onPostExecute,
        // where the Object result is cast to boolean, so doInBackground must yield a Boolean.
        // Parent id, id and position are read from the component when the task runs.
        new MyAsyncTask(new MyAsyncTask.Callback() {
            @Override
            public Object doInBackground() {
                return getDatabase().tossInTheTrash(
                        component.getParentId()
                        , component.getId()
                        , component.getPosition()
                );
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                for (ComponentEditObserver observer : componentEditObservers) {
                    observer.onMoveToTrash(component, (boolean) result);
                }
            }
        }).execute(con);
    }

    public void tossInTheTrash(Context con, List<Component> components) {
        new MyAsyncTask(new MyAsyncTask.Callback() {
            @Override
            public Object doInBackground() {
                // The whole list goes to the database in one call; the result is a single flag for
                // the batch.
                return getDatabase().tossInTheTrash(components);
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                for (ComponentEditObserver observer : componentEditObservers) {
                    // Batch results carry a null component, so every observer must accept null
                    // here.
                    observer.onMoveToTrash(null, (boolean) result);
                }
            }
        }).execute(con);
    }

    //==========================================================================================
    //	Trashbox
    //==========================================================================================
    public void restoreFromTheTrashBox(Context con, Component component) {
        new MyAsyncTask(new MyAsyncTask.Callback() {
            @Override
            public Object doInBackground() {
                // Only the id is passed, unlike the overloads below that take an explicit restore
                // target.
                return getDatabase().restoreFromTheTrashBox(component.getId());
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                for (ComponentEditObserver observer : componentEditObservers) {
                    observer.onRestoreFromTrash(component, (boolean) result);
                }
            }
        }).execute(con);
    }

    public void restoreTrashWhoseRestoreTargetIsOutsideTheTrashBox(Context con
            , List<Component> selectedComponents
            , RestoreFromTheTrashBoxMulti.RestoreCallback restoreCallback){

        new MyAsyncTask(new MyAsyncTask.Callback() {
            @Override
            public Object doInBackground() {
                // The selected components are handed to the database as a whole; the single flag
                // covers all of them.
                return getDatabase().restoreTrashWhoseRestoreTargetIsOutsideTheTrashBox(selectedComponents);
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                for (ComponentEditObserver observer : componentEditObservers) {
                    observer.onRestoreFromTrash(null, (boolean) result);
                }
                // Observers are told first, then restoreCallback receives the same selected list,
                // whatever the result was.
                restoreCallback.onPostExecute(selectedComponents);
            }
        }).execute(con);
    }

    public void restoreFromTheTrashBox(Context con
            , int restoreTargetId
            , Component component) {

        new MyAsyncTask(new MyAsyncTask.Callback() {
            @Override
            public Object doInBackground() {
                // Restores into restoreTargetId, passing the component's position as it is when
                // the task runs.
                return getDatabase().restoreFromTheTrashBox(
                        restoreTargetId
                        , component.getId()
                        , component.getPosition()
                );
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                for (ComponentEditObserver observer : componentEditObservers) {
                    observer.onRestoreFromTrash(component, (boolean) result);
                }
            }
        }).execute(con);
    }

    public void restoreFromTheTrashBox(Context con
            , int restoreTargetId
            , List<Component> components) {

        new MyAsyncTask(new MyAsyncTask.Callback() {
            @Override
            public Object doInBackground() {
                // Batch restore into one target; observers get a null component, as with the other
                // batch operations.
                return getDatabase().restoreFromTheTrashBox(
                        restoreTargetId
                        , components
                );
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                for (ComponentEditObserver observer : componentEditObservers) {
                    observer.onRestoreFromTrash(null, (boolean) result);
                }
            }
        }).execute(con);
    }

    public void restoreToParentInTheTrash(Context con, Component component) {
        new MyAsyncTask(new MyAsyncTask.Callback() {
            @Override
            public Object doInBackground() {
                // Passes id and position but no target, and the result goes to
                // onRestoreToParentInTheTrash instead of onRestoreFromTrash.
                return getDatabase().restoreToParentInTheTrash(component.getId(), component.getPosition());
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                for (ComponentEditObserver observer : componentEditObservers) {
                    observer.onRestoreToParentInTheTrash(component, (boolean) result);
                }
            }
        }).execute(con);
    }

    public void emptyTrash(Context con) {
        new MyAsyncTask(new MyAsyncTask.Callback() {
            @Override
            public Object doInBackground() {
                // No component list is needed; observers later get onDelete with a null component,
                // as for the other batch deletes.
                return getDatabase().deleteAllTheTrash();
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                // After emptying the trash the address is reset to the trash, before observers are
                // told, so they see the new address.
                setAddress(Component.TRASH_BOX_ID);
                for (ComponentEditObserver observer : componentEditObservers) {
                    observer.onDelete(null, (boolean) result);
                }
            }
        }).execute(con);
    }

    public void deleteComponent(final Context con, Component component) {
        new MyAsyncTask(new MyAsyncTask.Callback() {
            @Override
            public Object doInBackground() {
                // Passes parent id and position along with the id, in the same way tossInTheTrash
                // does.
                return getDatabase().deleteComponent(
                        component.getParentId()
                        , component.getId()
                        , component.getPosition()
                );
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                for (ComponentEditObserver observer : componentEditObservers) {
                    observer.onDelete(component, (boolean) result);
                }
            }
        }).execute(con);
    }

    public void deleteComponentsInTheTrash(final Context con, List<Component> components) {
        new MyAsyncTask(new MyAsyncTask.Callback() {
            @Override
            public Object doInBackground() {
                // The list goes to deleteComponents as it is; observers get a null component and
                // one flag.
                return getDatabase().deleteComponents(components);
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                for (ComponentEditObserver observer : componentEditObservers) {
                    observer.onDelete(null, (boolean) result);
                }
            }
        }).execute(con);
    }


    //==========================================================================================
    //	Move Component
    //==========================================================================================
    public void moveComponentTo(Context con, int destParentId, Component component) {
        new MyAsyncTask(new MyAsyncTask.Callback() {
            @Override
            public Object doInBackground() {
                // Source parent, destination, id and position are read from the component when the
                // task runs, so changes made to it before then are picked up.
                return getDatabase().moveComponent(component.getParentId()
                        , destParentId
                        , component.getId()
                        , component.getPosition()
                );
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                for (ComponentEditObserver observer : componentEditObservers) {
                    observer.onMoveComponent(component, (boolean) result);
                }
            }
        }).execute(con);
    }

    public void moveComponentsTo(Context con, int destParentId, List<Component> components) {
        new MyAsyncTask(new MyAsyncTask.Callback() {
            @Override
            public Object doInBackground() {
                // The whole batch moves to destParentId in one database call.
                return getDatabase().moveComponents(destParentId, components);
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                for (ComponentEditObserver observer : componentEditObservers) {
                    // Batch moves report a null component to observers.
                    observer.onMoveComponent(null, (boolean) result);
                }
            }
        }).execute(con);
    }


    //==========================================================================================
    //	Copy
    //==========================================================================================
    public void copyComponent(Context con, Component component) {
        new MyAsyncTask(new MyAsyncTask.Callback() {

            @Override
            public Object doInBackground() {
                // A copy is reported as a creation: observers get onCreate with the flag and no
                // Component.
                return getDatabase().copyComponent(component.getId());
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                for (ComponentEditObserver observer : componentEditObservers) {
                    observer.onCreate((boolean) result);
                }
            }
        }).execute(con);
    }

    public void copyComponents(Context con, List<Component> components) {
        new MyAsyncTask(new MyAsyncTask.Callback() {

            @Override
            public Object doInBackground() {
                // All listed components are copied in one database call, reported as a single
                // onCreate.
                return getDatabase().copyComponents(components);
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                for (ComponentEditObserver observer : componentEditObservers) {
                    observer.onCreate((boolean) result);
                }
            }
        }).execute(con);
    }


    //==========================================================================================
    //	Swipe and drop
    //==========================================================================================
    public void updateComponentPosition(Component component, int oldPosition, int newPosition) {
        // Runs synchronously on the caller's thread and notifies no observers, so any on-screen
        // reordering is left to the caller.
        getDatabase().updateComponentPosition(component, oldPosition, newPosition);
    }


    //==========================================================================================
    //	Shortcut
    //==========================================================================================
    public void registerShortcut (int componentId){
        // Observers get the id and the flag even when registration failed.
        boolean isSucceeded = getDatabase().registerComponentShortcut(componentId);
        for (ComponentEditObserver observer : componentEditObservers) {
            observer.onRegisterShortcut(componentId, isSucceeded);
        }
    }

    //==========================================================================================
    //	Lock
    //==========================================================================================
    public boolean isCurrentPasswordEmpty() {
        // Compares against the same stored value that isCorrectPassword uses; empty means a string
        // of length zero.
        return selectPassword().isEmpty();
    }

    @Override
    public boolean isCorrectPassword(String password) {
        // A null input never matches; otherwise the check is an exact, case-sensitive
        // String.equals against the stored password.
        if (password == null) {
            return false;
        }
        return password.equals(selectPassword());
    }

    private String selectPassword() {
        return getDatabase().selectPassword();
    }

    public boolean updatePassword(String newPassword) {
        // Stores the new password as given; no check against the old one happens here.
        return getDatabase().updatePassword(newPassword);
    }

    public boolean lock(Component component) {
        // On success the in-memory flag follows the database; observers get onUpdate with the
        // result either way.
        boolean isSucceeded = getDatabase().lock(component.getId());
        if (isSucceeded) {
            component.setLocked(true);
        }
        for (ComponentEditObserver observer : componentEditObservers) {
            observer.onUpdate(component, isSucceeded);
        }
        return isSucceeded;
    }

    public boolean unlock(Component component) {
        boolean isSucceeded = getDatabase().unlock(component.getId());
        if (isSucceeded) {
            component.setLocked(false);
        }
        for (ComponentEditObserver observer : componentEditObservers) {
            observer.onUpdate(component, isSucceeded);
        }
        return isSucceeded;
    }

    public boolean lock(List<Component> components) {
        // Unlike the list version of updateComponentColor, every component in the list is marked
        // locked on success.
        boolean isSucceeded = getDatabase().lock(components);
        if (isSucceeded) {
            for (Component c : components) {
                c.setLocked(true);
            }
        }
        for (ComponentEditObserver observer : componentEditObservers) {
            for(Component component : components) {
                observer.onUpdate(component, isSucceeded);
            }
        }
        return isSucceeded;
    }

    public boolean unlock(List<Component> components) {
        // Mirror of the list lock: every component is marked unlocked on success, and each
        // observer gets one onUpdate per component.
        boolean isSucceeded = getDatabase().unlock(components);
        if (isSucceeded) {
            for (Component c : components) {
                c.setLocked(false);
            }
        }
        for (ComponentEditObserver observer : componentEditObservers) {
            for(Component component : components) {
                observer.onUpdate(component, isSucceeded);
            }
        }
        return isSucceeded;
    }


    //==========================================================================================
    //	Address Bar
    //==========================================================================================
    public int getCurrentAddressId(){
        // The current address is the parent used by createComponent, importFiles and
        // importDirectory, the folder for the paged home and trash queries, and the value
        // saveHomeAddressId stores.
        return addressBarModel.getCurrentId();
    }

    public AddressBarModel getAddressBarModel(){
        return addressBarModel;
    }

    public void setAddress(int addressId){
        // Changes only the address model; nothing else here is refreshed and no observer is
        // notified.
        addressBarModel.setCurrentId(addressId);
    }


    //==========================================================================================
    //	Auto Search
    //==========================================================================================
    public void insertFoundWordTitle(String searchText) {
        getDatabase().insertFoundWordTitle(searchText);
    }

    public void insertFoundWordBody(String searchText) {
        getDatabase().insertFoundWordBody(searchText);
    }


    //==========================================================================================
    //	Sort Order Picker
    //==========================================================================================
    public OrderByPicker.Column getHomeColumn(){
        // The sort getters read public fields of the database object, which the load*Order and
        // save*Order methods set.
        return getDatabase().homeColumn;
    }

    public OrderByPicker.Order getHomeOrder(){
        return getDatabase().homeOrder;
    }

    public OrderByPicker.Column getTrashColumn(){
        return getDatabase().trashColumn;
    }

    public OrderByPicker.Order getTrashOrder(){
        return getDatabase().trashOrder;
    }

    public OrderByPicker.Column getSearchColumn(){
        return getDatabase().searchColumn;
    }

    public OrderByPicker.Order getSearchOrder(){
        return getDatabase().searchOrder;
    }

    //====================
    //	Save and Load
    //====================
    public void saveHomeOrder(Context con
            , OrderByPicker.Column col
            , OrderByPicker.Order order
    ){
        // The database object is updated first so queries use the new order at once, then the enum
        // ordinals are persisted.
        getDatabase().setHomeOrder(col, order);
        // Ordinals are stored, so reordering or removing OrderByPicker constants changes what
        // saved values mean.
        getMyPreferences().writeSortByColumnHome(con, col.ordinal());
        getMyPreferences().writeSortOrderHome(con, order.ordinal());
    }

    private void loadHomeOrder(Context con){
        int homeColumn = getMyPreferences().readSortByColumnHome(con);
        int homeOrder = getMyPreferences().readSortOrderHome(con);
        // The stored ints index straight into values(), so a value outside the enum range throws
        // ArrayIndexOutOfBoundsException while the constructor runs.
        getDatabase().setHomeOrder(
                OrderByPicker.Column.values()[homeColumn]
                , OrderByPicker.Order.values()[homeOrder]
        );
    }

    public void saveTrashOrder(Context con
            , OrderByPicker.Column col
            , OrderByPicker.Order order
    ){
        // Same scheme as the home order, using the trash settings.
        getDatabase().setTrashOrder(col, order);
        getMyPreferences().writeSortByColumnTrash(con, col.ordinal());
        getMyPreferences().writeSortOrderTrash(con, order.ordinal());
    }

    private void loadTrashOrder(Context con){
        int trashColumn = getMyPreferences().readSortByColumnTrash(con);
        int trashOrder = getMyPreferences().readSortOrderTrash(con);
        // Same ordinal lookup as loadHomeOrder, with the same range rule.
        getDatabase().setTrashOrder(
                OrderByPicker.Column.values()[trashColumn]
                , OrderByPicker.Order.values()[trashOrder]
        );
    }

    public void saveSearchOrder(Context con
            , OrderByPicker.Column col
            , OrderByPicker.Order order
    ){
        // Same scheme as the home order, using the search settings.
        getDatabase().setSearchOrder(col, order);
        getMyPreferences().writeSortByColumnSearch(con, col.ordinal());
        getMyPreferences().writeSortOrderSearch(con, order.ordinal());
    }

    private void loadSearchOrder(Context con){
        int searchColumn = getMyPreferences().readSortByColumnSearch(con);
        int searchOrder = getMyPreferences().readSortOrderSearch(con);
        // Same ordinal lookup as loadHomeOrder, with the same range rule.
        getDatabase().setSearchOrder(
                OrderByPicker.Column.values()[searchColumn]
                , OrderByPicker.Order.values()[searchOrder]
        );
    }


    public boolean existLockedComponent() {
        return getDatabase().existLockedComponent();
    }

    public String selectMemoTitleAndBody(int id) {
        Memo memo = getDatabase().selectMemo(id);
        // Joined as title, a blank line, then body: title A and body b give A\n\nb.
        return memo.getTitle() + "\n\n" + memo.getBody();
    }

    public List<Integer> selectAllOfComponentBgColors() {
        return getDatabase().selectAllOfComponentBgColors();
    }

    public List<Integer> selectPaletteColors() {
        return getDatabase().selectPaletteColors();
    }

    public boolean addColor(int newColor) {
        return getDatabase().addColor(newColor);
    }

    public boolean deleteColor(int delColor) {
        return getDatabase().deleteColor(delColor);
    }

    //==========================================================================================
    //	ListView
    //==========================================================================================
    public List<Component> getComponentList() {
        // Returns the live list, not a copy, so callers and clearComponentList all see the same
        // contents.
        return componentList;
    }

    public void clearComponentList(){
        componentList.clear();
    }

    public String getComponentFullName(int id) {
        return getDatabase().selectComponentFullName(id);
    }

    /**
     * Fetches one page of the current address: at most limit components, starting at offset.
     */
    public List<Component> selectCurrentAddressBlockForHome(int limit, int offset){
        return getDatabase().selectForHome(getCurrentAddressId(), limit, offset);
    }

    public List<Component> selectCurrentAddressBlockForTrash(int limit, int offset){
        // Same limit and offset paging as the home query, run against the trash listing of the
        // current address.
        return getDatabase().selectForTrash(getCurrentAddressId(), limit, offset);
    }


    //==========================================================================================
    //	Search
    //==========================================================================================
    public List<Component> select(boolean descendants
            , boolean searchTrash
            , boolean colorFiltering
            , boolean ignoreCase
            , int bgColorNum
            , int folderId
            , String title
            , boolean intersectTitleWords
            , String body
            , boolean intersectBodyWords
            , List<String> tagNames
            , boolean intersectTags
            , SearchConditionsDialog.TimeType timeType
            , long timeBegin
            , long timeEnd
            , int limit
            , int offset
    ) {
        // Pure pass-through: every filter, the time range and the limit and offset paging go
        // unchanged to the database select.
        return getDatabase().select(
                descendants
                , searchTrash
                , colorFiltering
                , ignoreCase
                , bgColorNum
                , folderId
                , title
                , intersectTitleWords
                , body
                , intersectBodyWords
                , tagNames
                , intersectTags
                , timeType
                , timeBegin
                , timeEnd
                , limit
                , offset
        );
    }

    /**
     * Edit events sent by this class. For batch operations and for emptying the trash the
     * Component argument is null, and each event that carries a flag is also sent when the
     * operation fails.
     */
    public interface ComponentEditObserver {
        void onComponentFontSizeChange(int fontSize);
        void onCreate(boolean isSucceeded);
        void onUpdate(Component component, boolean isSucceeded);
        void onMoveToTrash(Component component, boolean isSucceeded);
        void onRestoreFromTrash(Component component, boolean isSucceeded);
        void onRestoreToParentInTheTrash(Component component, boolean isSucceeded);
        void onDelete(Component component, boolean isSucceeded);
        void onMoveComponent(Component component, boolean isSucceeded);
        void onSetColumnNum(int columnNum);
        void onRegisterShortcut(int componentId, boolean isSucceeded);
    }

    /**
     * Click callback with the clicked component, an adjusted time, a time interval text and an
     * enabled flag; observers join and leave it through the register and remove methods above.
     */
    public interface OnClickComponentObserver {
        void onClick(
                Component clickedComponent
                , long adjustedTimeMillis
                , String timeInterval
                , boolean enabled
        );
    }
}
