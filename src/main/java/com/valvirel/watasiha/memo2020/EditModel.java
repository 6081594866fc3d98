/*
 * Holds the memo being edited and passes each read and write to myDatabase. For the counter type
 * and auto-capitalize setting, it uses myPreferences and the CharacterCounter singleton instead.
 * load must run first, because the getters, save and the current-component methods read memo,
 * which is null until then. save changes the loaded memo and writes it with a history comment.
 * saveWithoutInsertingHistory writes a separate Memo, so the loaded one keeps its earlier title
 * and body.
 */
package com.valvirel.watasiha.memo2020;

import android.content.Context;
import android.util.Pair;

import com.valvirel.watasiha.memo2020.database.myDatabase;
import com.valvirel.watasiha.memo2020.database.myPreferences;
import com.valvirel.watasiha.memo2020.ui.dialog.historypicker.HistoryData;

import java.util.List;

public class EditModel {

    private Memo memo;
    private myDatabase myDatabase;

    public EditModel(myDatabase myDatabase) {
        this.myDatabase = myDatabase;
    }

    /**
     * Besides fetching the memo, this also updates the component's opened time.
     */
    public void load(int component_id) {
        memo = myDatabase.selectMemo(component_id);
        myDatabase.updateOpenedTime(component_id);
    }

    public Component getComponent(int componentId) {
        return myDatabase.selectComponent(componentId);
    }

    /**
     * Uses the loaded memo's id, unlike the overload above that takes one.
     */
    public Component getComponent() {
        return myDatabase.selectComponent(memo.getComponentId());
    }

    int getComponentId() {
        return memo.getComponentId();
    }

    String getTitle() {
        return memo.getTitle();
    }

    String getBody() {
        return memo.getBody();
    }

    int getCursorPosition() {
        return memo.getCursorPosition();
    }

    boolean save(String title, String body, int cursorPosition, String comment) {
        // Must run before the setters below, since it compares the new values with the memo's
        // current fields. After them it would always yield false.
        memo.setTitleOrBodyUpdated(titleOrBodyUpdated(title, body));
        memo.setTitle(title);
        memo.setBody(body);
        memo.setCursorPosition(cursorPosition);
        return myDatabase.updateMemo(memo, comment);
    }

    boolean saveWithoutInsertingHistory(String title, String body, int cursorPosition) {
        // The new Memo carries only the id, the flag, the title, the body and the cursor. Its flag
        // is compared with the loaded memo, not with an earlier interval save.
        Memo next = new Memo();
        next.setComponentId(memo.getComponentId());
        next.setTitleOrBodyUpdated(titleOrBodyUpdated(title, body));
        next.setTitle(title);
        next.setBody(body);
        next.setCursorPosition(cursorPosition);
        return myDatabase.updateMemoWithoutInsertingHistory(next);
    }

    boolean isSameAsLatestHistory(String title, String body) {
        return myDatabase.isSameAsLatestHistory(memo.getComponentId(), title, body);
    }

    /**
     * Example: with the title unchanged and the body edited, the first check passes and the second
     * returns true.
     */
    private boolean titleOrBodyUpdated(String title, String body) {
        if (!memo.getTitle().equals(title)) return true;
        if (!memo.getBody().equals(body)) return true;
        return false;
    }

    public List<HistoryData> selectHistories(int componentId) {
        return myDatabase.selectHistories(componentId);
    }

    public Pair<String, String> selectHistoryTitleAndBody(int historyId) {
        return myDatabase.selectHistoryTitleAndBody(historyId);
    }

    public boolean updateHistoryComment(int historyId, String newComment) {
        return myDatabase.updateHistoryComment(historyId, newComment);
    }

    public boolean deleteHistory(int historyId) {
       return myDatabase.deleteHistory(historyId);
    }

    public boolean saveEditFontSize(int fontSize){
        return myDatabase.updateFontSizeEdit(fontSize);
    }

    public int selectEditFontSize(){
        return myDatabase.selectFontSizeEdit();
    }

    boolean isCurrentNoHistory() {
        return myDatabase.isNoHistory(getComponentId());
    }

    boolean isCurrentNoTags() {
        // True only when the component has zero tags.
        return (myDatabase.selectTags(getComponentId()).size() == 0);
    }

    boolean deleteCurrentComponent() {
        return myDatabase.deleteComponent(getComponentId());
    }

    boolean isLocked(int componentId){
        return myDatabase.isLocked(componentId);
    }

    boolean updateIsTitleVisible(boolean isVisible){
        return myDatabase.updateIsTitleVisible(isVisible);
    }

    boolean selectIsTitleVisible(){
        return myDatabase.selectIsTitleVisible();
    }

    boolean updateCharacterCountability(boolean countability){
        return myDatabase.updateCharacterCountability(countability);
    }

    boolean selectCharacterCountability(){
        return myDatabase.selectCharacterCountability();
    }

    void updateCharacterCounterType(Context context, CharacterCounter.Type type){
        // Stored by enum name, then set on the singleton so the next count uses it.
        myPreferences.getInstance().writeCharacterCounterType(context, type.name());

        CharacterCounter.getInstance().setType(type);
    }

    CharacterCounter.Type selectCharacterCounterType(){
        return CharacterCounter.getInstance().getType();
    }

    void loadCharacterCounterType(Context context){
        String name = myPreferences.getInstance().readCharacterCounterType(context);
        // Reads the stored name back and sets the singleton's type from that string.
        CharacterCounter.getInstance().setType(name);
    }

    void updateAutoCapitalize(Context context, boolean enable){
        myPreferences.getInstance().writeAutoCapitalize(context, enable);
    }

    boolean selectAutoCapitalize(Context context){
        return myPreferences.getInstance().readAutoCapitalize(context);
    }

}
