/*
 * Holds one alert and converts it between three sources and a database row. It can be built from
 * explicit values, from a Cursor read by column position, or from a map whose keys note, message,
 * code, action, read, dt and direction fill the matching fields. toContentValues writes the fields
 * back under column names prefixed with an underscore.
 */
package com.pelnobex.campusm.object;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelnobex.campusm.util.DateHelper;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;

public class Alert implements Serializable {

    private static final long serialVersionUID = -663959232184956173L;
    /**
     * -1 marks an alert without a database id; toContentValues leaves _id out in that case.
     */
    private int dbId = -1;
    private String  title;
    private String  message;
    private String  code;
    private String  action;
    private boolean read = false;
    private long    date;
    private String  formattedDate;
    /**
     * Stays "ltr" only when the map constructor finds no direction key; the other constructors
     * always overwrite it.
     */
    private String direction="ltr";

    public Alert(int dbId, String title, final String message, String code, boolean read, long date, String formattedDate, String action, String direction) {
        this.dbId = dbId;
        this.title = title;
        this.message = message;
        this.code = code;
        this.read = read;
        this.date = date;
        this.formattedDate = formattedDate;
        this.action = action;
        this.direction = direction;
    }

    /**
     * Expects the columns in the order id, note, message, code, read, date, formatted date,
     * action, direction; any nonzero read value counts as read.
     */
    public Alert(Cursor sqlData) {
        dbId = sqlData.getInt(0);
        title = sqlData.getString(1);
        message = sqlData.getString(2);
        code = sqlData.getString(3);
        if(sqlData.getInt(4) == 0)
            read = false;
        else
            read = true; 

        date = sqlData.getLong(5);
        formattedDate = sqlData.getString(6);
        action = sqlData.getString(7);
        direction = sqlData.getString(8);
    }

    /**
     * Keys absent from the map leave their fields null, and a null map leaves every field at its
     * default.
     */
    public Alert(HashMap<String, Object> alert_data) {
        if(alert_data != null) {
            if(alert_data.containsKey("note"))
                title = (String)alert_data.get("note");

            if(alert_data.containsKey("message"))
                message = (String)alert_data.get("message");

            if(alert_data.containsKey("code"))
                code = (String)alert_data.get("code");

            if(alert_data.containsKey("action"))
                action = (String)alert_data.get("action");

            // Only the exact string "Y" marks the alert read; any other value, or no key at all,
            // leaves it unread.
            if(alert_data.containsKey("read") && ((String)alert_data.get("read")).equals("Y"))
                read = true;

            // Keeps the raw dt text for display and stores its parsed Calendar time, in
            // milliseconds, in date.
            if(alert_data.containsKey("dt")) {
                formattedDate = (String) alert_data.get("dt");
                Calendar cal = DateHelper.getCalFromString((String) alert_data.get("dt"));
                date = cal.getTimeInMillis();
            }
            
            if(alert_data.containsKey("direction")) {
                direction=(String) alert_data.get("direction");
            }
        }
    }

    public String getAction() {
        return action;
    }

    public String getCode() {
        return code;
    }

    public long getDate() {
        return date;
    }
    
    public int getDbId() {
        return dbId;
    }
    
    public String getDirection () {
        return direction;
    }

    public String getFormattedDate () {
        return formattedDate;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRead() {
        return read;
    }
    
    public void setAction(String action) {
        this.action = action;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }
    
    public void setDirection(String dir) {
        this.direction = dir;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The numeric date is not written; only formattedDate goes out, as _origdate.
     */
    public ContentValues toContentValues() {
        ContentValues map = new ContentValues();
        if(dbId >= 0) {
            map.put("_id", dbId);
        }
        map.put("_note", title);
        map.put("_message", message);
        map.put("_code", code);
        map.put("_action", action);
        map.put("_read", read);
        map.put("_origdate", formattedDate);
        map.put("_direction",direction);
        return map;
    }
}
