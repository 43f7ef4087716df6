/*
 * Reads and writes tile component rows in the encrypted tilecomponents table for the current
 * profile. The constructor takes the application's shared database handle once.
 * getTileComponentItems builds models from the rows that match app.profileId, and
 * getTileComponentsJson turns those models into a JSON array. insertTileComponentItems replaces
 * the stored rows with a new list. Each method catches and logs its own exceptions, so callers get
 * null or an unchanged table instead of an error.
 */
package com.pelnobex.campusm.util.tileComponents;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.CodeHelpers;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

public class TileComponentDataHelper {
	cmApp app = null;
	DataHelper dataHelper = null;
	SQLiteDatabase db = null;

	/**
	 * The context's application object must be a cmApp, or this cast throws.
	 */
	public TileComponentDataHelper(Context context) {
		app = (cmApp) context.getApplicationContext();
		dataHelper = app.getDataHelper();
		db = dataHelper.getDb();
	}

	/**
	 * Returns null rather than an empty list when no row matches or the query fails, so callers
	 * must check for null.
	 */
	public ArrayList<TileComponentDataModel> getTileComponentItems() {
		ArrayList<TileComponentDataModel> itemArray = null;
		try {
			String sql = "Select * from tilecomponents where tilecomponents.profileId = ?";
			// app.profileId is bound as a string query argument, so only the current profile's
			// rows are read.
			Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(app.profileId) });
			if (cur.moveToFirst()) {
				while (!cur.isAfterLast()) {
					TileComponentDataModel newModel = new TileComponentDataModel(cur);
					if (itemArray == null) {
						itemArray = new ArrayList<TileComponentDataModel>();
					}
					itemArray.add(newModel);
					cur.moveToNext();
				}
			}

			if (!cur.isClosed()) {
				cur.close();
			}

		} catch (Exception e) {
			CodeHelpers.logError(e, new StringBuilder(""), "TileComponentDataHelper : insertItems : ");
		}
		return itemArray;
	}
	
	/**
	 * Each JSON entry carries only script, id and name, and profileId is left out. The array is
	 * created lazily, so having no stored items gives null rather than an empty array.
	 */
	public JSONArray getTileComponentsJson() {
        JSONArray tileCompArr = null;
        try {
            ArrayList<TileComponentDataModel> itemArray = getTileComponentItems();
            if (itemArray != null){
                for (int i = 0; i < itemArray.size(); i++) {
                    TileComponentDataModel tcdm = itemArray.get(i);

                    JSONObject tileCompObj = new JSONObject();
                    tileCompObj.put("script", tcdm.getTileScript());
                    tileCompObj.put("id", tcdm.getTileId());
                    tileCompObj.put("name", tcdm.getTileName());

                    if(tileCompArr == null)
                    {
                        tileCompArr = new JSONArray();
                    }
                    tileCompArr.put(tileCompObj);
                }
            }
        }
        catch(Exception e) {
            CodeHelpers.logError(e, new StringBuilder(""), "TileComponentDataHelper : getTileComponentsJson : ");
        }
        return tileCompArr;
	}

	public void insertTileComponentItems(ArrayList<TileComponentDataModel> list) {
		try {
			// A null or empty list returns at once and leaves the stored rows untouched instead of
			// clearing them.
			if (list != null && list.size() > 0) {
				// First delete all stored tile components
				dataHelper.deleteTileComponentsData();
				
				// Then insert new data from this array
				for (int i = 0; i < list.size(); i++) {
					TileComponentDataModel oModel = list.get(i);
					ContentValues tCompValues = oModel.toContentValues();
					db.insert("tilecomponents", null, tCompValues);
				}
			}
		} catch (Exception e) {
			CodeHelpers.logError(e, new StringBuilder(""), "TileComponentDataHelper : insertItems : ");
		}
	}

}
