/*
 * Runs one Report It submission off the main thread. doInBackground reads the form from the parent
 * listener's dialog, builds the dom4j request and posts it through ServiceConnect. onPostExecute,
 * back on the main thread, turns the boolean result into either the success path or the form shown
 * again with a toast. The dialog's reportEntry, items, progressBar and contentLayout are shared
 * state: this task reads them and changes only the visibility of the last two.
 */
package com.pelnobex.councilm.dialog;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.NetworkHelper;
import com.pelnobex.councilm.object.CouncilAddress;
import com.pelnobex.councilm.object.ReportItem;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Sends a filled NATIVE Report It form to its entry's link: reportItRequest{orgCode,
 * orgMobilePassword, personId, password, profileId, description, items{item*{type, title, and
 * text (DESC), photos{photo*} as base64 (PHOTO) or address{propertyId, address, postcode,
 * latitude, longitude} (ADDRESS)}}}. The thanks layout follows a reportItResponse; otherwise the
 * form comes back with an error.
 */
final class ReportSubmitTask extends AsyncTask<Void, Void, Boolean> {

	/**
	 * The dialog is reached through the listener in both phases, so each phase uses whatever
	 * dialog the listener holds when it runs.
	 */
	final ReportItDialogClickListener parent;

	ReportSubmitTask(ReportItDialogClickListener parent) {
		this.parent = parent;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		ReportItDialog dialog = parent.dialog;
		// The app supplies the org credentials and the signed-in personId, password and profileId
		// for the request.
		cmApp app = (cmApp) dialog.getActivity().getApplication();
		try {
			Document doc = DocumentHelper.createDocument();
			Element root = doc.addElement("reportItRequest");
			NetworkHelper.createdom4jElementWithContent(root, "orgCode", cmApp.getOrgCode(app));
			NetworkHelper.createdom4jElementWithContent(root, "orgMobilePassword", cmApp.getOrgPassword(app));
			NetworkHelper.createdom4jElementWithContent(root, "personId", app.personId);
			NetworkHelper.createdom4jElementWithContent(root, "password", app.password);
			NetworkHelper.createdom4jElementWithContent(root, "profileId", app.profileId);
			NetworkHelper.createdom4jElementWithContent(root, "description", dialog.reportEntry.getDescription());
			Element items = root.addElement("items");
			for (ReportItem item : dialog.items) {
				// Items with no data are left out entirely, so an unfilled field sends no item
				// element at all rather than an empty one.
				if (item.getData() == null) {
					continue;
				}
				Element element = items.addElement("item");
				NetworkHelper.createdom4jElementWithContent(element, "type", item.getType());
				NetworkHelper.createdom4jElementWithContent(element, "title", item.getTitle());
				// The element built is chosen by the runtime type of the data, not by getType(). A
				// CouncilAddress becomes address, an ArrayList becomes photos with each member
				// cast to Uri, and anything else is sent as its toString() text.
				if (item.getData() instanceof CouncilAddress) {
					CouncilAddress address = (CouncilAddress) item.getData();
					Element a = element.addElement("address");
					NetworkHelper.createdom4jElementWithContent(a, "propertyId", address.getPropertyId());
					NetworkHelper.createdom4jElementWithContent(a, "address", address.getAddress());
					NetworkHelper.createdom4jElementWithContent(a, "postcode", address.getPostcode());
					// The doubles become text by string concatenation, so for example 53.0 is sent
					// as "53.0".
					NetworkHelper.createdom4jElementWithContent(a, "latitude", "" + address.getLatitude());
					NetworkHelper.createdom4jElementWithContent(a, "longitude", "" + address.getLongitude());
				} else if (item.getData() instanceof ArrayList) {
					Element photos = element.addElement("photos");
					for (Object photo : (ArrayList) item.getData()) {
						// Each photo is read fully into memory before encoding. A Uri that can't
						// be opened or read throws, and that ends the whole send with false rather
						// than skipping that photo.
						NetworkHelper.createdom4jElementWithContent(photos, "photo", readBase64(dialog, (Uri) photo));
					}
				} else {
					NetworkHelper.createdom4jElementWithContent(element, "text", item.getData().toString());
				}
			}
			ServiceConnect connect = new ServiceConnect();
			connect.app = app;
			connect.url = dialog.reportEntry.getLink();
			connect.dom4jpayload = doc;
			// callService returns the parsed reply synchronously. Success needs only a non-null
			// reportItResponse entry, whatever it holds.
			HashMap<String, Object> reply = connect.callService();
			return reply != null && reply.get("reportItResponse") != null;
		} catch (Exception e) {
			Dbg.e("REPORTIT", "Report not sent", e);
			return false;
		}
	}

	/**
	 * Copies the stream 8192 bytes at a time until read returns -1. It then encodes the whole
	 * buffer with NO_WRAP, so the base64 text has no line breaks inside the XML element.
	 */
	private static String readBase64(ReportItDialog dialog, Uri uri) throws Exception {
		InputStream in = dialog.getActivity().getContentResolver().openInputStream(uri);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	@Override
	protected void onPostExecute(Boolean sent) {
		ReportItDialog dialog = parent.dialog;
		// If the dialog is no longer attached to an activity there is nothing to update, and the
		// Toast below would have no context.
		if (dialog.getActivity() == null) {
			return;
		}
		if (sent) {
			// run() is called directly rather than posted, since onPostExecute already runs on the
			// main thread.
			new HideProgressRunnable(parent).run();
		} else {
			// The spinner is hidden and the content layout shown again unchanged, so the user can
			// retry with what they entered.
			dialog.progressBar.setVisibility(View.GONE);
			dialog.contentLayout.setVisibility(View.VISIBLE);
			Toast.makeText(dialog.getActivity(), DataHelper.getDatabaseString(dialog.getString(R.string.lp_problem_submitting_details)), Toast.LENGTH_LONG).show();
		}
	}
}
