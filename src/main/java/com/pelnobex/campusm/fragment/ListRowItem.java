/*
 * A list row that reports its view type and builds its own view or reuses the one passed in.
 */
package com.pelnobex.campusm.fragment;

import android.view.LayoutInflater;
import android.view.View;

interface ListRowItem
{
	public int getViewType();
	public View getView(LayoutInflater inflater, View convertView);
}
