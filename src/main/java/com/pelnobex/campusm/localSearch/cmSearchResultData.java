/*
 * Holds the fields of one search result as plain properties, each with a getter and a setter.
 * Nothing is validated or defaulted, so any string never set stays null and dataType reads 0 until
 * a caller sets it.
 */
package com.pelnobex.campusm.localSearch;

/**
 * One row of the local search results (cmSearchManager): its texts, its icon, the menu it belongs to,
 * the campusm:// action it opens, and its kind (dataType).
 */
public class cmSearchResultData {
    private String desc;
    private String detail;
    private String subTitle;
    private String sectionTitle;
    private String iconURL;
    private String menuCode;
    private String parentId;
    private String actions;
    /**
     * A plain int with no range check, so whatever kind value a caller sets is kept as given.
     */
    private int dataType;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public String getMenuCode() {
        return menuCode;
    }

    public void setMenuCode(String menuCode) {
        this.menuCode = menuCode;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }
}
