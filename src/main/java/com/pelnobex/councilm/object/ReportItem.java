package com.pelnobex.councilm.object;

/**
 * One field of an open Report It form: the option it comes from and what the user has given for
 * it (a CharSequence for DESC, a list of photo Uris for PHOTO, a CouncilAddress for ADDRESS), or
 * null while empty.
 */
public class ReportItem {
	private ReportItOption option;
	/**
	 * Null until the user fills the field. Its class depends on getType.
	 */
	private Object data;

	/**
	 * option is not checked. Every getter below calls it.
	 */
	public ReportItem(ReportItOption option) {
		this.option = option;
	}

	public String getType() {
		return option.getType();
	}

	public String getTitle() {
		return option.getDescription();
	}

	public boolean isMandatory() {
		return option.isMandatory();
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
