package com.pelnobex.campusm.util;

/**
 * Kinds of feedback the user can send. The ordinal travels in bundles, so the order is fixed.
 */
public enum FeedbackType {
	/**
	 * Add new kinds at the end; reordering shifts the ordinals already sent.
	 */
	FEEDBACK,
	ERROR,
	PRESELECT,
	IDEAS
}
