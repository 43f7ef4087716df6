/*
 * Runs one of two pieces of background work for a service, chosen by mode, then does the matching
 * clean-up on the main thread. Mode 0 requires a DownloadStudentListJobService: it requests the
 * student list for that service's eventRef, stores the students, broadcasts the outcome and then
 * finishes the job. Any other mode requires an UploadEventsJobService and uploads its pending
 * check-ins; mode 1 then stops that service. Each branch casts service, so mode and service type
 * must match.
 */
package com.pelnobex.campusm.attendanceV2.jobServices;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.attendanceV2.Database.AttendanceV2DataHelper;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.util.NetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

final class ServiceAsyncTask extends AsyncTask
{
	/**
	 * 0 selects the student-list download; 1 the pending upload followed by a service stop; any
	 * other value uploads but leaves clean-up to AsyncTask.
	 */
	public final int mode;
	final Service service;

	public ServiceAsyncTask(
			Service service,
			int mode)
	{
		super();
		this.mode = mode;
		this.service = service;
	}


	protected final void performTask()
	{
		switch(this.mode)
        {
            case 0:
                try
                {
                    ArrayList data = new ArrayList<>();

                    // With no eventRef nothing is sent and no broadcast goes out, yet
                    // onPostExecute still finishes the job.
                    if ((((DownloadStudentListJobService) service).eventRef != null) && !((DownloadStudentListJobService) service).eventRef.equals("")) {
                        Document doc = DocumentHelper.createDocument();
                        Namespace ns = new Namespace("", "http://campusm.gw.com/campusm");
                        Element retrieveLecturerStudentListServiceEl = doc.addElement(new QName("retrieveLecturerStudentListRequest", ns));
                        NetworkHelper.createdom4jElementWithContent(retrieveLecturerStudentListServiceEl, "personId", ((DownloadStudentListJobService) service).app.personId);
                        NetworkHelper.createdom4jElementWithContent(retrieveLecturerStudentListServiceEl, "password", ((DownloadStudentListJobService) service).app.password);
                        NetworkHelper.createdom4jElementWithContent(retrieveLecturerStudentListServiceEl, "eventRef", ((DownloadStudentListJobService) service).eventRef);

                        String url = ((DownloadStudentListJobService) service).app.defaults.getProperty("addonURL") + "/retrieveLecturerStudentListService";
                        ServiceConnect connector = new ServiceConnect();
                        connector.app = ((DownloadStudentListJobService) service).app;
                        connector.dom4jpayload = doc;
                        connector.url = url;
                        HashMap<String, Object> results = connector.callService();

                        // Sent as soon as the call returns, whatever the reply holds; a second one
                        // follows only after students are stored.
                        Intent downloadStudentListIntent = new Intent();
                        downloadStudentListIntent.setAction("come.pelnobex.campusm.ATTENDANCE_STUDENT_LIST_DOWNLOADED");
                        ((DownloadStudentListJobService) service).app.getApplicationContext().sendBroadcast(downloadStudentListIntent);


                        // A reply without a map under retrieveLecturerStudentListResponse gets the
                        // DOWNLOAD_ERROR broadcast and no insert.
                        if ((results.get("retrieveLecturerStudentListResponse") != null) &&
                                (results.get("retrieveLecturerStudentListResponse") instanceof HashMap)) {
                            HashMap base = (HashMap) results.get("retrieveLecturerStudentListResponse");

                            // A map under students is read for its single student value and
                            // wrapped; a list is used as it is.
                            if (  (base.get("students") != null) &&
                                    (base.get("students") instanceof HashMap)) {
                                HashMap att_record = (HashMap) base.get("students");
                                data.add(att_record.get("student"));
                            } else if (  (base.get("students") != null) &&
                                    (base.get("students") instanceof ArrayList)) {
                                data = (ArrayList) base.get("students");
                            }
                            // An empty or unrecognised students value stores nothing and sends no
                            // second broadcast.
                            if (data != null && data.size() > 0)
                            {
                                AttendanceV2DataHelper attendanceDataHelper = new AttendanceV2DataHelper(((DownloadStudentListJobService) service).app.getApplicationContext());
                                attendanceDataHelper.insertStudentsForAttendanceV2(data, ((DownloadStudentListJobService) service).eventRef);

                                Intent attendanceMonitorIntent = new Intent();
                                attendanceMonitorIntent.setAction("come.pelnobex.campusm.ATTENDANCE_STUDENT_LIST_DOWNLOADED");
                                ((DownloadStudentListJobService) service).app.getApplicationContext().sendBroadcast(attendanceMonitorIntent);
                            }

                        } else {
                            Intent downloadStudentListErrorIntent = new Intent();
                            downloadStudentListErrorIntent.setAction("come.pelnobex.campusm.ATTENDANCE_STUDENT_LIST_DOWNLOAD_ERROR");
                            ((DownloadStudentListJobService) service).app.getApplicationContext().sendBroadcast(downloadStudentListErrorIntent);
                        }
                    }
                }
                catch (Exception ex)
                {
                    // Only the message is logged; onPostExecute still finishes the job without
                    // rescheduling.
                    Dbg.i("DownloadStudentListJobService : doInBackground : ", "" + ex.getMessage());
                }

                break;
            // Every mode other than 0 lands here, and with no immediate model each pending row is
            // rebuilt from its own stored data.
            default:
                //Upload any pending check-ins.
                UploadEventsJobService.uploadPendingEvents((UploadEventsJobService) service, null);

                break;

        }
	}



	/**
	 * The result is always null; the outcome travels through the database and broadcasts.
	 */
	@Override protected final Object doInBackground(
			Object[] objects)
	{
		performTask();
		return null;
	}

	/**
	 * Runs on the main thread once performTask returns, including after a caught exception.
	 */
	@Override
	protected final void onPostExecute(
			Object object)
	{
		switch (this.mode)
		{
			// Mode 0 tells the scheduler that the download job is finished.
			case 0:

				((DownloadStudentListJobService) this.service).jobFinished(((DownloadStudentListJobService) this.service).params, false);

				break;
			case 1:

				((UploadEventsJobService) this.service).stopSelf();

				break;
			default:
				super.onPostExecute(object);
		}
	}
}
