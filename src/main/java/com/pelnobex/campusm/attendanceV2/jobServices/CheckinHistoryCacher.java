/*
 * Fetches the user's check-in history from the add-on server on a background thread and stores it
 * locally. doInBackground builds a namespaced XML request holding personId and password, posts it
 * through ServiceConnect, and turns the reply's checkInEntries into a list before handing it to
 * AttendanceV2DataHelper. onPostExecute then notifies data listeners on the main thread.
 */
package com.pelnobex.campusm.attendanceV2.jobServices;

import android.os.AsyncTask;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.attendanceV2.Database.AttendanceV2DataHelper;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.util.CodeHelpers;
import com.pelnobex.campusm.util.NetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public class CheckinHistoryCacher extends AsyncTask<Void, Void, Void>
{

    /**
     * Supplies the credentials, the addonURL default and the context; it is set only through the
     * constructor, before execute.
     */
    cmApp app;

    public CheckinHistoryCacher(cmApp app)
    {
        super();
        this.app = app;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override protected Void doInBackground(
            Void... params)
    {

        // Stays empty on any failure; otherwise it ends up holding one wrapped entry or the
        // server's own list of entries.
        ArrayList data = new ArrayList<>();


        try
        {
            Document doc = DocumentHelper.createDocument();
            Namespace ns = new Namespace("", "http://campusm.gw.com/campusm");
            Element eventTypesServiceEl = doc.addElement(new QName("attendanceCheckInHistoryRequest", ns));
            NetworkHelper.createdom4jElementWithContent(eventTypesServiceEl, "personId", this.app.personId);
            NetworkHelper.createdom4jElementWithContent(eventTypesServiceEl, "password", this.app.password);

            String url = this.app.defaults.getProperty("addonURL") + "/attendanceCheckInHistory";
            ServiceConnect connector = new ServiceConnect();
            connector.app = this.app;
            connector.dom4jpayload = doc;
            connector.url = url;
            HashMap<String, Object> results = connector.callService();
            if ((results.get("AttCheckInHistoryResponse") != null) &&
                    (results.get("AttCheckInHistoryResponse") instanceof HashMap))
            {
                HashMap base = (HashMap) results.get("AttCheckInHistoryResponse");

                // A map is read for its single checkInEntry value and wrapped in a list; a list is
                // used as it is; any other shape, or a missing key, leaves data empty.
                if ((base.get("checkInEntries") != null) &&
                    (base.get("checkInEntries") instanceof HashMap))
                {
                    HashMap checkInEntriesBase = (HashMap) base.get("checkInEntries");
                    data.add(checkInEntriesBase.get("checkInEntry"));
                }
               else if ((base.get("checkInEntries") != null) &&
                       (base.get("checkInEntries") instanceof ArrayList))
                {
                    data = (ArrayList) base.get("checkInEntries");
                }

            }
        }
        catch (Exception ex)
        {
            CodeHelpers.logError(ex, new StringBuilder(""), "CheckinHistoryCacher : doInBackground : ");
        }
        // Only a non-empty result is written, so a failed or empty fetch leaves the stored history
        // as it was.
        if(data != null && data.size() > 0){
            Dbg.d(this.getClass().getSimpleName() +" : doInBackground", "we have checkInEntries before calling updateCheckinHistoryData");
            AttendanceV2DataHelper dataHelper = new AttendanceV2DataHelper(app.getApplicationContext());
            dataHelper.updateCheckinHistoryData(data);
        }else{
            Dbg.d(this.getClass().getSimpleName() +" : doInBackground", "no checking data");
        }



        return null;
    }

    @Override protected void onPostExecute(
            Void aVoid)
    {
        super.onPostExecute(aVoid);

        // Runs on the main thread after doInBackground and notifies even when nothing was stored.
        AttendanceV2DataHelper dataHelper = new AttendanceV2DataHelper(this.app);
        dataHelper.notifyATM2DataUpdated(0);
    }
}
