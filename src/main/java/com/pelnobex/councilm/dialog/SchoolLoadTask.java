package com.pelnobex.councilm.dialog;

import android.os.AsyncTask;
import android.view.View;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.councilm.object.LocationHelper;
import com.pelnobex.councilm.object.School;

import java.util.ArrayList;
import java.util.HashMap;

import org.dom4j.Branch;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * AsyncTask to load the list of schools using the current device location.
 */
final class SchoolLoadTask extends AsyncTask
{
	/**
	 * The instance of the dialog with which the task is associated.
	 */
	final SchoolDialog dialog;

	/**
	 * Initializes a new instance of the Task.
	 *
	 * @param dialog The instance of the dialog with which the task is associated.
	 */
	SchoolLoadTask(final SchoolDialog dialog)
	{
		super();
		this.dialog = dialog;
	}

	@Override
	protected final Object doInBackground(final Object[] params)
	{
		// Run through the raw AsyncTask, so the arguments come as an Object array.
		final Object[] parameters = params;

		if (parameters != null) {
			final SchoolDialog dialog = this.dialog;
			LocationHelper.LatLong latLong = null;

			// Stored coordinates win over both the passed address and the live location.
			if (dialog.preferences.contains("_LAT") && dialog.preferences.contains("_LON")) {
				//If the location coordinates were stored, use those
				if (cmApp.currentLocation == null) {
					latLong = new LocationHelper.LatLong(dialog.preferences.getFloat("_LAT", 0), dialog.preferences.getFloat("_LON", 0));
				} else {
					// Both keys were found by the check above, so these defaults are never used;
					// in effect this reads the same as the branch before it.
					latLong = new LocationHelper.LatLong(dialog.preferences.getFloat("_LAT", (float)cmApp.currentLocation.getLatitude()), dialog.preferences.getFloat("_LON", (float)cmApp.currentLocation.getLongitude()));
				}
			} else {
				//No stored coordinates, so use the address passed in, if any
				final String address = (String)parameters[0];

				if (address == null) {
					//There's no address and no location, so attempt to get one
					if (cmApp.currentLocation == null) {
						// If no fix arrives, the fallback below falls through to 0,0.
						dialog.app.updateCurrentLocation();
					}

					if (cmApp.currentLocation != null) {
						latLong = new LocationHelper.LatLong(cmApp.currentLocation.getLatitude(), cmApp.currentLocation.getLongitude());
					} else {
						latLong = new LocationHelper.LatLong(0.0, 0.0);
					}
				} else {
					//We have an address, so load the latitude and longitude based on it
					try {
						latLong = LocationHelper.getLatLongFromAddress(address, dialog.getActivity());

						if (latLong != null) {
							//Save the coordinates in the preferences
							dialog.handler.post(new SaveLocationTask(this, latLong));
						}
					} catch (Exception e) {
						// A failed geocode falls through to the stored preferences, and with none
						// stored that means 0,0.
						latLong = null;
					}
				}
			}

			// Reached only when the geocode fails or returns null; the default for each missing
			// key is 0.
			if (latLong == null) {
				//Use location from preferences
				latLong = new LocationHelper.LatLong(dialog.preferences.getFloat("_LAT", 0), dialog.preferences.getFloat("_LON", 0));
			}

			final Namespace namespace = new Namespace("", "http://service.example/ns");
			//Generate the request DOM
			final Document document = DocumentHelper.createDocument();
			final Branch requestBranch = document.addElement(new QName("schoolfinderRequest", namespace));
			QName qName = new QName("orgCode", Namespace.NO_NAMESPACE);
			Element orgCodeElement = requestBranch.addElement(qName);
			orgCodeElement.setText(cmApp.getOrgCode(dialog.app));

			qName = new QName("orgMobilePassword", Namespace.NO_NAMESPACE);
			Element orgPasswordElement = requestBranch.addElement(qName);
			// Written empty when the app has no organisation password, as NetworkHelper does.
			orgPasswordElement.setText(cmApp.getOrgPassword(dialog.app) == null ? "" : cmApp.getOrgPassword(dialog.app));

			qName = new QName("latitude", Namespace.NO_NAMESPACE);
			Element latitudeElement = requestBranch.addElement(qName);
			// The coordinates are written as Java's decimal string form of a double, for example
			// "53.0".
			latitudeElement.setText("" + latLong.lat);

			qName = new QName("longitude", Namespace.NO_NAMESPACE);
			final Element longitudeElement = requestBranch.addElement(qName);
			longitudeElement.setText("" + latLong.lon);


			dialog.serviceConnect.dom4jpayload = document;
			//The payload holds the organisation password, so only its root element is logged
			Dbg.d("SCHOOLS", "dom4 payload: " + dialog.serviceConnect.dom4jpayload.getRootElement().getName());
			Dbg.d("SCHOOLS", "payload: " + dialog.serviceConnect.payload);
			// Assumes the call never returns null, since size() is called on the result straight
			// away.
			final HashMap response = dialog.serviceConnect.callService();
			Dbg.d("SCHOOLS", "Resp: " + response.size());

			if (response.get("schoolfinderResponse") != null) {
				//Retrieve the list of schools from the response
				final HashMap respHash = (HashMap)response.get("schoolfinderResponse");
				final ArrayList<HashMap> schoolList;

				// One school may come back as a single map rather than a list, so it is wrapped to
				// give a list in both cases.
				if (respHash.get("schools") instanceof ArrayList) {
					schoolList = (ArrayList)respHash.get("schools");
				} else if (respHash.get("schools") instanceof HashMap) {
					schoolList = new ArrayList<>();
					schoolList.add((HashMap)respHash.get("schools"));
				} else {
					schoolList = new ArrayList<>();
				}

				for (final HashMap<String, String> item : schoolList) {
					final School school = new School(item.get("identifier"), item.get("schoolName"), null);

					//Add the coordinates and distance to the school, if they've been provided
					if (item.containsKey("latitude")) {
						// A value that is not a number throws NumberFormatException and ends the
						// background work.
						school.setLatitude(Double.parseDouble(item.get("latitude")));
					}

					if (item.containsKey("longitude")) {
						school.setLongitude(Double.parseDouble(item.get("longitude")));
					}

					if (item.containsKey("distance")) {
						school.setDistance(Double.parseDouble(item.get("distance")));
					}

					// The list is appended to, not cleared, so running the task again leaves
					// duplicates. It is also changed off the UI thread.
					dialog.items.add(school);
				}
			}
		}

		return null;
	}

	@Override
	protected final void onPostExecute(final Object o)
	{
		super.onPostExecute((Void)o);
		final SchoolDialog dialog = this.dialog;
		dialog.progressBar.setVisibility(View.GONE);
		dialog.resultList.setVisibility(View.VISIBLE);
		//Update the adapter with the newly loaded schools
		dialog.adapter.notifyDataSetInvalidated();

		// Only the unfiltered list is checked; the error stays hidden as long as any school
		// loaded.
		if (dialog.items.size() == 0) {
			//Show the fact that no schools could be found
			dialog.errorTextView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();
		final SchoolDialog dialog = this.dialog;
		dialog.progressBar.setVisibility(View.VISIBLE);
		dialog.resultList.setVisibility(View.GONE);
		dialog.errorTextView.setVisibility(View.GONE);
	}
}
