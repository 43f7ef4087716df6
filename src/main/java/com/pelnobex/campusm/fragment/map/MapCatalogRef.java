/*
 * Holds a map catalog's code and description, both fixed at construction; the code becomes a
 * CatalogListFragment argument.
 */
package com.pelnobex.campusm.fragment.map;

final class MapCatalogRef {
  private String code;
  private String desc;

  public MapCatalogRef(String code, String desc) {
    this.code = code;
    this.desc = desc;
  }

  public final String getCode() {
    return code;
  }

  public final String getDesc() {
    return desc;
  }
}
