package com.pelnobex.campusm.fragment.map;

import com.pelnobex.campusm.control.TextView;

/**
 * CampusMap Catalog Item Holder: holder pattern for catalog items
 */
final class CatalogItemHolder
{
  /**
   * The view showing the item's description
   */
  public TextView detailView;
}
