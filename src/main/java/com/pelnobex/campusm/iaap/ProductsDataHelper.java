/*
 * Writes and reads product instance rows for the current profile through the encrypted database
 * handle that the app's DataHelper holds. insertProductDetails first clears the stored products,
 * then inserts one row per model tagged with app.profileId. After that it updates MyProfileManager
 * and the attendance V2 settings from the matching models it saw. Both readers go through one
 * private query that rebuilds models from rows and returns null, not an empty list, when nothing
 * matches. Errors are logged and swallowed, so callers get a partial write or a null result
 * instead of an exception.
 */
package com.pelnobex.campusm.iaap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelnobex.campusm.attendanceV2.AttendanceConfigurationParameters;
import com.pelnobex.campusm.attendanceV2.AttendanceV2SettingsManager;
import com.pelnobex.campusm.attendanceV2.Database.AttendanceV2DataHelper;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.util.CodeHelpers;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.MyProfileManager;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The web products' instances of the current profile (table iaap_product_details), as the startup
 * sync delivers them (ProductsXMLParser).
 */
public class ProductsDataHelper {
    cmApp app;
    DataHelper dataHelper;
    SQLiteDatabase db;

    public ProductsDataHelper(Context context) {
        app = (cmApp) context.getApplicationContext();
        dataHelper = app.getDataHelper();
        // The handle is taken once here, and every later insert and query in this helper uses it.
        db = dataHelper.getDb();
    }

    /**
     * Replaces the stored instances with these. The MyProfile instance becomes the one the settings
     * open; an attendance instance hands its config to Attendance V2, none turns it off.
     */
    public void insertProductDetails(ArrayList<ProductsDataModel> list) {
        try {
            // Deleting first makes the call a replacement. If an insert throws part way, the rows
            // written so far stay, and the MyProfile and attendance steps below are skipped.
            dataHelper.deleteProductsData();
            ProductsDataModel attendance = null;
            ProductsDataModel myProfile = null;
            if (list != null) {
                // When several models carry the attendance or MyProfile name, the last one in the
                // list wins, because each match overwrites the variable.
                for (ProductsDataModel model : list) {
                    ContentValues values = new ContentValues();
                    values.put("profileId", app.profileId);
                    values.put("product_json_config", model.getProductConfig());
                    values.put("product_instance", String.valueOf(model.getProductInstanceId()));
                    values.put("product_name", model.getProductName());
                    values.put("product_enabled", model.getIsproductEnabled());
                    db.insert("iaap_product_details", null, values);
                    if (AttendanceConfigurationParameters.attendanceProductName.equals(model.getProductName())) {
                        attendance = model;
                    }
                    if (MyProfileManager.MyProfileProductName.equals(model.getProductName())) {
                        myProfile = model;
                    }
                }
            }
            // A null or empty list still reaches this point, so the MyProfile instance is cleared
            // and, if attendance V2 is on, its data is cleared too.
            if (myProfile != null) {
                MyProfileManager.INSTANCE.saveMyProfileInstanceId(app, myProfile.getProductInstanceId());
            } else {
                MyProfileManager.INSTANCE.clear(app);
            }
            // The attendance instance id goes to cmPrefs under ATM2_PRODUCT_ID as a string before
            // its config is handed to AttendanceV2SettingsManager.
            if (attendance != null) {
                app.getSharedPreferences("cmPrefs", Context.MODE_PRIVATE).edit()
                        .putString("ATM2_PRODUCT_ID", String.valueOf(attendance.getProductInstanceId())).apply();
                AttendanceV2SettingsManager.setAttendanceV2Data(app, new AttendanceV2DataHelper(app), attendance.getProductConfig());
            } else if (app.ATM2_ENABLED) {
                AttendanceV2SettingsManager.disableAndClearAttendanceV2Data(app);
            }
        } catch (Exception e) {
            CodeHelpers.logError(e, new StringBuilder(""), "ProductsDataHelper : insertProductDetails : ");
        }
    }

    /** The current profile's instances, or null when there are none. */
    public ArrayList<ProductsDataModel> getAllProductDetails() {
        return getProductDetails("profileId = ?", new String[] { app.profileId });
    }

    /** The current profile's instance with this id, or null. */
    public ProductsDataModel getProductDetails(String instanceId) {
        ArrayList<ProductsDataModel> list = getProductDetails("profileId = ? AND product_instance = ?", new String[] { app.profileId, instanceId });
        // A non-null list always holds at least one model, so get(0) cannot fail. If several rows
        // share the id, the query sets no order and the first one returned is used.
        return list == null ? null : list.get(0);
    }

    private ArrayList<ProductsDataModel> getProductDetails(String selection, String[] args) {
        ArrayList<ProductsDataModel> list = null;
        Cursor cur = null;
        try {
            cur = db.query("iaap_product_details", new String[] { "product_instance", "product_name", "product_json_config", "product_enabled" },
                    selection, args, null, null, null);
            // The list is created at the first row, which is why no rows gives null.
            while (cur.moveToNext()) {
                ProductsDataModel model = new ProductsDataModel();
                // A product_instance that is not a number throws here. The catch logs it and the
                // models read before that row are still returned.
                model.setProductInstanceId(Integer.parseInt(cur.getString(0)));
                model.setProductName(cur.getString(1));
                model.setProductConfig(cur.getString(2));
                model.setIsproductEnabled(cur.getString(3));
                if (list == null) {
                    list = new ArrayList<ProductsDataModel>();
                }
                list.add(model);
            }
        } catch (Exception e) {
            CodeHelpers.logError(e, new StringBuilder(""), "ProductsDataHelper : getProductDetails : ");
        } finally {
            // The cursor is closed on both the normal and the failing path.
            if (cur != null) {
                cur.close();
            }
        }
        return list;
    }
}
