/*
 * Static logging helpers that send every message to the TrackEventsHelper event log, and for e, i
 * and wtf also to logcat when cmApp.DEBUG is set. The overloads taking a Throwable all log at
 * ERROR level with the throwable's message and stack text, whichever method is used, and e also
 * reports Exceptions through trackError.
 */
package com.pelnobex.campusm;

import android.util.Log;

import com.pelnobex.campusm.util.TrackEventsHelper;

import helpers.BundleHelper;

public class Dbg {

	/**
	 * Each frame's text is followed by a newline, so two frames give two lines with a trailing
	 * newline.
	 */
	private static String stackTraceToString(StackTraceElement[] stack) {
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement ste : stack) {
			sb.append(ste.toString());
			sb.append("\n");
		}
		return sb.toString();
	}

	// Debug, verbose and warning messages only go to the event log
	public static void d(String tag, String msg) {
		TrackEventsHelper.addEventLog(tag, msg, TrackEventsHelper.LogLevel.DEBUG);
	}

	/**
	 * Logs at ERROR, not DEBUG, and a null throwable throws NullPointerException when its message
	 * is read.
	 */
	public static void d(String tag, String msg, Throwable e) {
		TrackEventsHelper.addEventLog(tag, msg, e.getMessage(), stackTraceToString(e.getStackTrace()), TrackEventsHelper.LogLevel.ERROR);
	}

	public static void e(String tag, String msg) {
		// Logcat output only when cmApp.DEBUG is set; the event log entry is written either way.
		if (cmApp.DEBUG)
			Log.e(tag, msg);
		TrackEventsHelper.addEventLog(tag, msg, TrackEventsHelper.LogLevel.ERROR);
	}

	public static void e(String tag, String msg, Throwable e) {
		// Only an Exception is passed to trackError; an Error or other non-Exception Throwable
		// is still written to logcat and the event log.
		if (e instanceof Exception)
			TrackEventsHelper.trackError((Exception) e, tag);
		if (cmApp.DEBUG)
			Log.e(tag, msg, e);
		TrackEventsHelper.addEventLog(tag, msg, e.getMessage(), stackTraceToString(e.getStackTrace()), TrackEventsHelper.LogLevel.ERROR);
	}

	public static String getMethodTag(String className, String method) {
		return BundleHelper.concat(className, ":", method);
	}

	public static void i(String tag, String msg) {
		if (cmApp.DEBUG)
			Log.i(tag, msg);
		TrackEventsHelper.addEventLog(tag, msg, TrackEventsHelper.LogLevel.INFO);
	}

	/**
	 * Logcat gets INFO level but the event log entry is ERROR.
	 */
	public static void i(String tag, String msg, Throwable e) {
		if (cmApp.DEBUG)
			Log.i(tag, msg, e);
		TrackEventsHelper.addEventLog(tag, msg, e.getMessage(), stackTraceToString(e.getStackTrace()), TrackEventsHelper.LogLevel.ERROR);
	}

	public static void v(String tag, String msg) {
		TrackEventsHelper.addEventLog(tag, msg, TrackEventsHelper.LogLevel.DEBUG);
	}

	public static void v(String tag, String msg, Throwable e) {
		TrackEventsHelper.addEventLog(tag, msg, e.getMessage(), stackTraceToString(e.getStackTrace()), TrackEventsHelper.LogLevel.ERROR);
	}

	/**
	 * Warnings are recorded at DEBUG level in the event log.
	 */
	public static void w(String tag, String msg) {
		TrackEventsHelper.addEventLog(tag, msg, TrackEventsHelper.LogLevel.DEBUG);
	}

	public static void w(String tag, String msg, Throwable e) {
		TrackEventsHelper.addEventLog(tag, msg, e.getMessage(), stackTraceToString(e.getStackTrace()), TrackEventsHelper.LogLevel.ERROR);
	}

	public static void wtf(String tag, String msg) {
		if (cmApp.DEBUG)
			Log.wtf(tag, msg);
		TrackEventsHelper.addEventLog(tag, msg, TrackEventsHelper.LogLevel.ERROR);
	}

	public static void wtf(String tag, String msg, Throwable e) {
		if (cmApp.DEBUG)
			Log.wtf(tag, msg, e);
		TrackEventsHelper.addEventLog(tag, msg, e.getMessage(), stackTraceToString(e.getStackTrace()), TrackEventsHelper.LogLevel.ERROR);

	}

}
