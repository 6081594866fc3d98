/*
 * Holds the filters for one search: folder scope, trash scope, color, case handling, title, body,
 * tags and a time range, each with a default. The dialog writes these values through the setters,
 * and the controller reads them for every block it queries.
 */
package com.valvirel.watasiha.memo2020.ui.search;

import com.valvirel.watasiha.memo2020.ui.dialog.SearchConditionsDialog;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class SearchConditions {
    /**
     * By default a search covers subfolders, leaves out the trash and ignores case.
     */
    private boolean subFolder = true;
    private boolean trash = false;
    private boolean isColorFilterOn = false;
    private boolean isCaseInsensitive = true;
    private int color = 0;
    /**
     * The default range, from 0 to Long.MAX_VALUE, puts no limit on time.
     */
    private long startTime = 0 ;
    private long endTime = Long.MAX_VALUE ;
    private String title = "";
    private String body = "";
    /**
     * Title, body and tag terms are combined with AND by default.
     */
    private boolean isTitleAnd = true;
    private boolean isBodyAnd = true;
    private boolean isTagAnd = true;
    private SearchConditionsDialog.TimeType timeType = SearchConditionsDialog.TimeType.UPDATED_TIME;
    private List<String> tags;

    public boolean isSearchInsideSubFolder() {
        return subFolder;
    }

    public boolean isSearchInsideTrash() {
        return trash;
    }

    public boolean isColorFilterOn() {
        return isColorFilterOn;
    }

    public boolean isCaseInsensitive() {
        return isCaseInsensitive;
    }

    public int getColorFilter() {
        return color;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getTitleFilter() {
        return title;
    }

    public String getBodyFilter() {
        return body;
    }

    /**
     * The tag list is created on first access, so callers never get null. An empty list means no
     * tags are set.
     */
    public List<String> getTags() {
        if(tags == null) {
            tags = new LinkedList<>();
        }
        return tags;
    }

    public void setSubFolder(boolean subFolder) {
        this.subFolder = subFolder;
    }

    public void setTrash(boolean trash) {
        this.trash = trash;
    }

    public void setColorFilterOn(boolean colorFilterOn) {
        isColorFilterOn = colorFilterOn;
    }

    public void setCaseInsensitive(boolean caseInsensitive) {
        isCaseInsensitive = caseInsensitive;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * The same list object is cleared and then refilled, so any earlier result of getTags sees the
     * new tags. Duplicates cannot come in, because the source is a Set.
     */
    public void setTags(Set<String> tagsSet) {
        getTags().clear();
        getTags().addAll(tagsSet);
    }

    public boolean isTitleAnd() {
        return isTitleAnd;
    }

    public void setTitleAnd(boolean titleAnd) {
        isTitleAnd = titleAnd;
    }

    public boolean isBodyAnd() {
        return isBodyAnd;
    }

    public void setBodyAnd(boolean bodyAnd) {
        isBodyAnd = bodyAnd;
    }

    public boolean isTagAnd() {
        return isTagAnd;
    }

    public void setTagAnd(boolean tagAnd) {
        isTagAnd = tagAnd;
    }

    public void setTimeType(SearchConditionsDialog.TimeType timeType) {
        this.timeType = timeType;
    }

    public SearchConditionsDialog.TimeType getTimeType() {
        return timeType;
    }

    public void clearTags() {
        getTags().clear();
    }
}
