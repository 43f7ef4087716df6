package com.pelnobex.campusm.util;

/**
 * Debug aid: prints where it was called from.
 */
public class DebugHelper {

	public static void printStackTrace() {
		// The trace goes to standard error, and nothing is thrown.
		new Throwable().printStackTrace();
	}
}
