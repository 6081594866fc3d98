package com.valvirel.watasiha.memo2020.ui.dialog.historypicker;

/**
 * One saved history entry of a memo: the rowid in memoHistories, the time it was saved and the
 * user's comment.
 */
public class HistoryData {
    private final int historyId;
    private final long time;
    /**
     * Not final: a comment edit updates this object, and the row is redrawn from it.
     */
    private String comment;

    public HistoryData(int historyId, long time, String comment) {
        this.historyId = historyId;
        this.time = time;
        this.comment = comment;
    }

    public int getHistoryId() {
        return historyId;
    }

    public long getTime() {
        return time;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
