package com.pelnobex.campusm.fragment;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.filemanager.FileData;
import com.pelnobex.campusm.filemanager.FolderData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Locale;

/**
 * Implementation of the general-purpose sort comparator.
 * <p>
 * This can be either:<br>
 * - The one that sorts "dd MMM yyyy" date strings, latest first.<br>
 * - The one that sorts by name or date for the file manager page.
 */
final class FileOrderComparator implements Comparator {
	/** 0 = file manager comparator, otherwise date string comparator */
	public final int sortMode;
	/**
	 * In mode 0 this must be a FileViewer.
	 */
	final Fragment fragment;

	/**
	 * Sole constructor.
	 *
	 * @param sortModeIn The comparator's kind of sort.
	 * @param fragmentIn The owning fragment.
	 */
	public FileOrderComparator(int sortModeIn, Fragment fragmentIn) {
		sortMode = sortModeIn;
		fragment = fragmentIn;
	}

	@Override
	public final int compare(final Object obj1, final Object obj2) {
		switch (sortMode) {
			case 0: {
				FileViewer viewer = (FileViewer) fragment;
				// Sort order values are 0 for name ascending, 1 for name descending, 2 for date
				// ascending, and anything else for date descending.
				if ((viewer.sortOrder == 0) || (viewer.sortOrder == 1)) {
					final String s1;
					final String s2;
					if (obj1 instanceof FileData) {
						s1 = ((FileData) obj1).getFileName();
					} else {
						s1 = ((FolderData) obj1).getName();
					}
					if (obj2 instanceof FileData) {
						s2 = ((FileData) obj2).getFileName();
					} else {
						s2 = ((FolderData) obj2).getName();
					}
					// Case is ignored, so "apple" sorts before "Banana".
					int order = s1.compareToIgnoreCase(s2);
					if (viewer.sortOrder == 0) {
						return order;
					} else { /* Reverse alphabetical order. */
					return -order;
				}
				} else { /* This is date order. */
					// Files use their modify time and folders use their create time, so mixed
					// lists compare these two times directly.
					final long m1;
					final long m2;
					if (obj1 instanceof FileData) {
						m1 = ((FileData) obj1).getFileMadifyTime();
					} else {
						m1 = ((FolderData) obj1).getFolderCreateTime();
					}
					if (obj2 instanceof FileData) {
						m2 = ((FileData) obj2).getFileMadifyTime();
					} else {
						m2 = ((FolderData) obj2).getFolderCreateTime();
					}
					int order;
					// Comparing explicitly avoids the overflow that subtracting two longs could
					// cause.
					if (m1 > m2) {
						order = 1;
					} else if (m1 == m2) {
						order = 0;
					} else {
						order = -1;
					}
					if (viewer.sortOrder == 2) {
						return order;
					} else { /* Reverse date order. */
					return -order;
				}
				}
			}
			default: {
				String s1 = (String) obj1;
				String s2 = (String) obj2;
				// Month names are parsed in the default locale, so strings written in another
				// locale fail to parse.
				DateFormat df = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
				int order = 0;
				Calendar c1 = Calendar.getInstance();
				Calendar c2 = Calendar.getInstance();
				try {
					c1.setTime(df.parse(s1));
					c2.setTime(df.parse(s2));
					// Newer dates sort first.
					if (!c1.equals(c2)) {
						if (c1.after(c2)) {
							order = -1;
						} else {
							order = 1;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return order;
			}
		}
	}
}
