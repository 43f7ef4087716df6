package com.pelnobex.campusm.object.queue;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A row of table uploadQueue: an item of type queueType (1 = attendance, row queueId of
 * uploadAttendance) waiting for UploadQueueService. An id below zero marks an item not stored yet.
 */
public class QueueItem {
    /**
     * Stays -1 until the item is read from a row; toContentValues leaves _id out while it is below
     * zero, so an insert never sets _id itself.
     */
    private int id = -1;
    private int queueType;
    private int queueId;
    private long addedDate;

    public QueueItem(int queueType, int queueId, long addedDate) {
        this.queueType = queueType;
        this.queueId = queueId;
        this.addedDate = addedDate;
    }

    /**
     * Reads the cursor's current row by column name.
     */
    public QueueItem(Cursor dbCursor) {
        // Column names must match the uploadQueue table; getColumnIndex returns -1 for a missing
        // column.
        id = dbCursor.getInt(dbCursor.getColumnIndex("_id"));
        queueType = dbCursor.getInt(dbCursor.getColumnIndex("_uploadType"));
        queueId = dbCursor.getInt(dbCursor.getColumnIndex("_queueId"));
        addedDate = dbCursor.getLong(dbCursor.getColumnIndex("_addedDate"));
    }

    public int getId() {
        return id;
    }

    public int getQueueType() {
        return queueType;
    }

    public int getQueueId() {
        return queueId;
    }

    public ContentValues toContentValues() {
        ContentValues vals = new ContentValues();
        if (id >= 0) {
            vals.put("_id", id);
        }
        vals.put("_uploadType", queueType);
        vals.put("_queueId", queueId);
        vals.put("_addedDate", addedDate);
        return vals;
    }
}
