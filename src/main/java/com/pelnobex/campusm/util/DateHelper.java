/*
 * Converts between server date strings, Calendars and epoch milliseconds. It also builds localized
 * "time ago" labels and opens the system calendar's insert screen for an event. Each method is
 * static and creates any formatter it needs per call, so no formatter state is shared between
 * threads.
 */
package com.pelnobex.campusm.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import androidx.annotation.Nullable;

import com.pelnobex.campusm.keele.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper {
	
	/**
	 * A null calendar means the current time. Only the instant from getTime is formatted, so the
	 * output is in the device's default time zone, not the calendar's own zone.
	 */
	public static String convertToServerTimestamp (@Nullable Calendar calendar) {
		/* e.g. 2017-09-20T16:31:49+01:00		Format: 	yyyy-MM-dd'T'HH:mm:ssXXX		*/
		if(calendar == null) {
			calendar = Calendar.getInstance();
		}
		
		// Remove the milliseconds as they are not included in the server's format
		SimpleDateFormat dateFormatParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);

		return dateFormatParser.format(calendar.getTime());
	}

	/**
	 * Keeps only the first 19 characters, so a trailing offset such as +01:00 is dropped and the
	 * wall time is read as device-local time. Null or empty input gives the current time and a
	 * parse failure gives null. A string shorter than 19 characters throws from substring, which
	 * the ParseException catch does not cover.
	 */
	public static Calendar getCalFromString(String dateString){
		Calendar modifiedDate;
		try{
			Date incomingDate;
			if (dateString != null && !dateString.equals("")) {
				SimpleDateFormat dateFormatParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
				dateString=dateString.substring(0,19);
				incomingDate = dateFormatParser.parse(dateString);
				modifiedDate = Calendar.getInstance();
				modifiedDate.setTime(incomingDate);
			}else{
				modifiedDate = Calendar.getInstance();
			}
			return modifiedDate;

		} catch(ParseException ex){
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Parses milliseconds and a general time zone such as GMT+01:00. It then switches the Calendar
	 * to the device zone, which keeps the instant but changes the field values. Null or empty
	 * input gives the current time and a parse failure gives null.
	 */
	public static Calendar getCalFromStringIncludeTimeZone(String dateString){
		Calendar modifiedDate;
		try{
			Date incomingDate;
			if (dateString != null && !dateString.equals("")) {
				SimpleDateFormat dateFormatParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz", Locale.getDefault());
				incomingDate = dateFormatParser.parse(dateString);
				modifiedDate = Calendar.getInstance();
				modifiedDate.setTime(incomingDate);
				modifiedDate.setTimeZone(TimeZone.getDefault());
			}else{
				modifiedDate = Calendar.getInstance();
			}
			return modifiedDate;

		} catch(ParseException ex){
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Shorthand for the event form, which prefixes the last-updated label.
	 */
	public static String getDateDiff(long timeStamp,Context context){
		return getDateDiff(timeStamp,true,context);
	}

	/**
	 * Returns the offset written in the string, in milliseconds. For wall time W and offset Z, the
	 * first parse honours the zone and gives W−Z. The second ignores the trailing zone and reads W
	 * as local time, giving W−D. Their difference is Z−D, and adding the local offset D leaves Z.
	 * For example, a GMT+01:00 suffix yields 3600000. Null, empty or unparsable input gives 0.
	 */
	public static long getOffsetFromStringIncludingTimeZone(String dateString){

		try{
			Date incomingDate;
			if (dateString != null && !dateString.equals("")) {
				SimpleDateFormat dateFormatParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz", Locale.getDefault());
				incomingDate = dateFormatParser.parse(dateString);

				SimpleDateFormat dateFormatParser2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
				Date incomingDate2 = dateFormatParser2.parse(dateString);

				long offset = incomingDate2.getTime() - incomingDate.getTime();
				offset = offset +  TimeZone.getDefault().getOffset(incomingDate.getTime());


				return offset;

			}

		} catch(ParseException ex){
			ex.printStackTrace();
		}
		return 0;
	}

	/**
	 * Describes the absolute gap between now and timeStamp, so future times read like past ones; a
	 * negative timeStamp returns the not-cached text. Integer division floors each unit: 45 s
	 * gives "45 seconds", 60 s still counts as seconds, and 5400 s gives "1 hour". From 365 days
	 * up, the text is "over a year" for one year and "over N years" beyond that.
	 */
	public static String getDateDiff(long timeStamp,boolean event,Context context) {
		if(timeStamp < 0){ //not recorded
			return DataHelper.getDatabaseString(context.getString(R.string.lp_not_cached));//LP
		}
		long now = new Date().getTime();

		long diffInSeconds = (now - timeStamp) / 1000;
		if(diffInSeconds < 0){
			diffInSeconds = diffInSeconds * -1;
		}
		String secondLP = DataHelper.getDatabaseString(context.getString(R.string.lp_second));//LP
		String secondsLP = DataHelper.getDatabaseString(context.getString(R.string.lp_seconds));//LP
		String minuteLP = DataHelper.getDatabaseString(context.getString(R.string.lp_minute));//LP
		String minutesLP = DataHelper.getDatabaseString(context.getString(R.string.lp_minutes));//LP
		String hourLP = DataHelper.getDatabaseString(context.getString(R.string.lp_hour));//LP
		String hoursLP = DataHelper.getDatabaseString(context.getString(R.string.lp_hours));//LP
		String dayLP = DataHelper.getDatabaseString(context.getString(R.string.lp_day));//LP
		String daysLP = DataHelper.getDatabaseString(context.getString(R.string.lp_days));//LP
		String yearLP = DataHelper.getDatabaseString(context.getString(R.string.lp_year));//LP
		String yearsLP = DataHelper.getDatabaseString(context.getString(R.string.lp_years));//LP

		int multi;
		String scale;

		String retval;
		if(diffInSeconds <= 60){
			multi = (int)Math.floor(diffInSeconds);
			if(multi == 1){
				scale = secondLP;
			}else{
				scale = secondsLP;
			}
			retval = multi + " " + scale;
		} else if((diffInSeconds > 60) && (diffInSeconds <= 3600)){
			multi = (int)Math.floor((diffInSeconds / 60));
			if(multi == 1){
				scale = minuteLP;
			}else{
				scale = minutesLP;
			}
			retval = multi + " " + scale;
		} else if((diffInSeconds > 3600) && (diffInSeconds <= 86400)){
			multi = (int)Math.floor((diffInSeconds / 60 / 60));
			if(multi == 1){
				scale = hourLP;
			}else{
				scale = hoursLP;
			}
			retval = multi + " " + scale;
		} else if((diffInSeconds > 86400) && (diffInSeconds < 31536000)){
			multi = (int)Math.floor((diffInSeconds / 60 / 60 / 24));
			if(multi == 1){
				scale = dayLP;
			}else{
				scale = daysLP;
			}
			retval = multi + " " + scale;
		} else {
			multi = (int)Math.floor((diffInSeconds / 60 / 60 / 24 / 365));
			if(multi > 1){
				scale = yearsLP;
				retval = DataHelper.getDatabaseString("over") + " " + multi + " " + scale;
			}else{
				scale = yearLP;
				retval = DataHelper.getDatabaseString("over a") + " " + scale;
			}
		}
		// A gap under ten seconds replaces whatever was built above with the a-moment text.
		if(diffInSeconds < 10){
			retval = DataHelper.getDatabaseString(context.getString(R.string.lp_a_moment));//LP
		}
		// The event form is the last-updated label, a colon, the gap and the ago word. Otherwise
		// only the gap and the ago word are returned.
		if(event)
			return DataHelper.getDatabaseString(context.getString(R.string.lp_last_updated)) + " : " + retval + " "
					+ DataHelper.getDatabaseString(context.getString(R.string.lp_ago));

		return new StringBuilder(retval).append(" ")
				.append(DataHelper.getDatabaseString(context.getString(R.string.lp_ago))).toString();

	}

	/**
	 * Formats with a literal .000 for milliseconds and an RFC 822 offset such as +0100, then
	 * inserts a colon before the last two characters to give +01:00. The offset comes from the
	 * device's default zone.
	 */
	public static String getTimeStamp(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000'ZZZ",Locale.UK);
		String currentDateandTime = sdf.format((new Date(time)));
		String timeZone = currentDateandTime.substring(currentDateandTime.length()-2);
		currentDateandTime = currentDateandTime.substring(0,currentDateandTime.length()-2);
		currentDateandTime +=":"+timeZone;
		return currentDateandTime;
	}


	/**
	 * Only the calendar's instant is used; its own time zone is ignored in favour of the device
	 * default.
	 */
	public static String getTimeStamp(Calendar start) {
		return getTimeStamp(start.getTimeInMillis());        
	}

	/**
	 * Opens the system calendar's insert screen, prefilled with the title, description, location
	 * and the start and end times in epoch milliseconds. Nothing is saved until the user confirms
	 * there. Failures, such as no app handling the intent, are logged rather than thrown.
	 */
	@SuppressLint("NewApi")
	public static void pushAppointmentsToCalender(Activity curActivity, String title, String addInfo, String place, long startDate, long endDate) {
		try { 
			Intent calendarIntent = new Intent(Intent.ACTION_INSERT)
			.setData(CalendarContract.Events.CONTENT_URI)
			.putExtra(CalendarContract.Events.TITLE, title)
			.putExtra(CalendarContract.Events.DESCRIPTION, addInfo)
			.putExtra(CalendarContract.Events.EVENT_LOCATION, place)
			.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate)
			.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate)
			.putExtra(CalendarContract.Events.STATUS, 1)
			.putExtra(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getDisplayName());
			curActivity.startActivity(calendarIntent);
		} catch(Exception ex){
			CodeHelpers.logError(ex,new StringBuilder(""), "DateHelper : pushAppointmentsToCalender : ");
		}
		
		
	}
}
