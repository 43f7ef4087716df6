/*
 * Gives each details-list row a view type that the adapter uses to choose its layout.
 */
package com.pelnobex.campusm.blendedcalendar;

interface DetailRow {

	int getViewType();
}
