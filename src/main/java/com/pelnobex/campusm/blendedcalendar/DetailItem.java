/*
 * Holds one detail row for the event-details list: a title, a description, an optional list of
 * actions, and a type code the adapter maps to accessibility labels. Its view type is always 1.
 */
package com.pelnobex.campusm.blendedcalendar;

import java.util.ArrayList;
import java.util.List;

final class DetailItem implements DetailRow {

	private String description;
	private int type;
	private List actions;
	private String title;

	public DetailItem(String title, String description, ArrayList actions, int type) {
		this.title = title;
		this.description = description;
		// The list is stored as passed, not copied, and may be null, in which case the adapter
		// shows no buttons.
		this.actions = actions;
		this.type = type;
	}

	@Override
	public final int getViewType() {
		return 1;
	}

	public final List getActions() {
		return actions;
	}

	public final int getType() {
		return type;
	}

	public final String getDescription() {
		return description;
	}

	public final String getTitle() {
		return title;
	}

}
