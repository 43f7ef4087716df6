/*
 * Orders search results by menu code, read as an integer, in ascending order.
 */
package com.pelnobex.campusm.localSearch;

import java.util.Comparator;

final class SearchResultMenuCodeComparator implements Comparator {
    public final int compare(Object obj1, Object obj2) {
        cmSearchResultData ds1 = (cmSearchResultData) obj1;
        cmSearchResultData ds2 = (cmSearchResultData) obj2;
        int order1 = 0;
        try {

            int code1 = Integer.parseInt( ds1.getMenuCode());
            int code2 = Integer.parseInt(ds2.getMenuCode());

            // If either code is null or not an integer, parseInt throws, and the pair compares
            // equal (0) after the stack trace is printed.
            order1 = code1 - code2;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return order1;
    }
}
