/*
 * Holds one around-here result: the location title, the category subtitle, a distance the adapter
 * treats as metres, and a link the search task builds from the position code. It has plain getters
 * and setters with no checks.
 */
package com.pelnobex.campusm.fragment.map;

final class AroundHereItem {
  private String title;
  private float distance;
  private String subtitle;
  private String link;

  public final String getLink() {
    return link;
  }
  public final String getSubtitle() {
    return subtitle;
  }
  public final float getDistance() {
    return distance;
  }
  public final String getTitle() {
    return title;
  }
  public final void setLink(String link) {
    this.link = link;
  }
  public final void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }
  public final void setDistance(float distance) {
    this.distance = distance;
  }
  public final void setTitle(String title) {
    this.title = title;
  }
}
