/*
 * Runs a favourites job on cmApp. Type 0 reloads the profile list. Any other type fetches
 * favourites only when favouritesLastUpdated is later than lastFavouritesUpdateDate.
 */
package com.pelnobex.campusm.util;

import android.app.Activity;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.cmApp;

import java.util.Calendar;

public final class FavouritesRunnable implements Runnable
{
public final int    taskType;
final cmApp  app;
final Activity activity;
public FavouritesRunnable( int taskType, Activity activity, cmApp app )
{
	this.taskType = taskType;
	this.app = app;
	this.activity = activity;
}
@Override
public final void run()
{
	switch(this.taskType) {
		case 0: {
			this.app.doGetListProfiles(this.activity);
		} break;
		default: {
			String lastUpdate = this.app.startupData.get("lastFavouritesUpdateDate");
			String favouritesLastUpdated = this.app.startupData.get("favouritesLastUpdated");
			Dbg.d("Fav", "Last:" + lastUpdate + "==================FavLastUpdate:" + favouritesLastUpdated);
			// If either timestamp is missing, favourites are fetched without comparing. If both
			// exist but one fails to parse to a Calendar, nothing is fetched.
			if(lastUpdate != null && favouritesLastUpdated != null) {
				Calendar lastUpdateCal = DateHelper.getCalFromString(lastUpdate);
				Calendar favouritesLastUpdatedCal = DateHelper.getCalFromString(favouritesLastUpdated);
				// For example, a last update at 10:00 and favourites changed at 11:00 make before
				// true, so favourites are fetched. Equal times skip the fetch.
				if(lastUpdateCal != null && (favouritesLastUpdatedCal != null) && (lastUpdateCal.before(favouritesLastUpdatedCal))) {
					this.app.getFavourites(this.activity);
				}
			}
			else {
				this.app.getFavourites(this.activity);
			}
		} break;
	}
}
}
