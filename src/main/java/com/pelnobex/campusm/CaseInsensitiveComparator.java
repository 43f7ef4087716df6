/*
 * Orders objects as strings, ignoring case, through compareToIgnoreCase; any non-String argument
 * throws ClassCastException.
 */
package com.pelnobex.campusm;

import java.util.Comparator;

final class CaseInsensitiveComparator implements Comparator {
    CaseInsensitiveComparator() {
    }

    @Override
    public final int compare(Object o1, Object o2) {
        String s1 = (String) o1;
        String s2 = (String) o2;
        return s1.compareToIgnoreCase(s2);
    }
}
