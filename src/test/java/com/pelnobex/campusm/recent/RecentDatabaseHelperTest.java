package com.pelnobex.campusm.recent;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecentDatabaseHelperTest {

	@Test
	public void aRecentMenuItemIsKeptOncePerProfileAndMenuCode() {
		RecentDatabaseHelper helper = new RecentDatabaseHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getWritableDatabase("");
		db.execSQL("INSERT INTO RecentMenuItem (profileID, mcode, desc) VALUES (?, ?, ?)", new Object[] {"1", "NEWS", "old"});
		db.execSQL("INSERT INTO RecentMenuItem (profileID, mcode, desc) VALUES (?, ?, ?)", new Object[] {"1", "NEWS", "new"});
		db.execSQL("INSERT INTO RecentMenuItem (profileID, mcode, desc) VALUES (?, ?, ?)", new Object[] {"2", "NEWS", "other"});
		Cursor c = db.rawQuery("SELECT desc FROM RecentMenuItem WHERE profileID = ?", new String[] {"1"});
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("new", c.getString(0));
		c.close();
	}
}
