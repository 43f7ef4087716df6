/*
 * Sorts ProductsDataModel objects by ascending instance id, using the difference of the two ids.
 * Other element types fail the cast.
 */
package com.pelnobex.campusm.iaap;

import java.util.Comparator;

final class ProductInstanceIdComparator implements Comparator
{
    @Override
    public final int compare(final Object o1, final Object o2)
    {
        final ProductsDataModel p1 = (ProductsDataModel)o1;
        final ProductsDataModel p2 = (ProductsDataModel)o2;
        return p1.getProductInstanceId() - p2.getProductInstanceId();
    }
}
