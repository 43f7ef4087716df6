/*
 * Holds one tile component's profile id, tile id, name and script as strings, filled either
 * through setters or from a database cursor row. toContentValues writes the four fields under the
 * same column names that the cursor constructor reads. A model therefore keeps the same values
 * after being stored in and loaded back from the tilecomponents table.
 */
package com.pelnobex.campusm.util.tileComponents;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelnobex.campusm.util.CodeHelpers;

public class TileComponentDataModel {
	
	String profileId = null;
	String tileId = null;
	String tileName = null;
	String tileScript = null;
	
	public TileComponentDataModel(){
		
	}
	
	public String getTileId() {
		return tileId;
	}

	public String getTileName() {
		return tileName;
	}

	public String getTileScript() {
		return tileScript;
	}
	
	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public void setTileId(String tileId) {
		this.tileId = tileId;
	}

	public void setTileName(String tileName) {
		this.tileName = tileName;
	}

	public void setTileScript(String tileScript) {
		this.tileScript = tileScript;
	}

	public ContentValues toContentValues() {
		ContentValues oKey = null;
		oKey = new ContentValues();
		oKey.put("profileId", profileId);
		oKey.put("tileId", tileId);
		oKey.put("tileName", tileName);
		oKey.put("tileScript", tileScript);
		return oKey;
	}

	/**
	 * Columns are read in field order. If reading one column raises an exception, the exception is
	 * logged and that field and every field after it stay null.
	 */
	public TileComponentDataModel(Cursor from) {
		try {
			profileId = from.getString(from.getColumnIndex("profileId"));
			tileId = from.getString(from.getColumnIndex("tileId"));
			tileName = from.getString(from.getColumnIndex("tileName"));
			tileScript = from.getString(from.getColumnIndex("tileScript"));
		} catch (Exception e) {
			CodeHelpers.logError(e, new StringBuilder(""), "TileComponentDataModel : TileComponentDataModel(Cursor cursor) : ");
		}
	}

}
