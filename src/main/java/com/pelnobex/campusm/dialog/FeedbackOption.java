/*
 * A label shown in the feedback spinners, with either a detail text or an int value.
 */
package com.pelnobex.campusm.dialog;

final class FeedbackOption
{
	String label;
	private String detail;
	/**
	 * Stays -1 for options built from a label and detail, so only the label/value constructor sets
	 * a real value.
	 */
	int value = -1;

	public FeedbackOption(String label, String detail)
	{
		this.label         =        label;
		this.detail        =       detail;
	}

	public final String getLabel()
	{
		return this.label;
	}

	public final String getDetail()
	{
		return this.detail;
	}

	public final int getValue()
	{
		return this.value;
	}

	public FeedbackOption(String label, int value)
	{
		this.label = label;
		this.value = value;
		this.detail = "";
	}
}
