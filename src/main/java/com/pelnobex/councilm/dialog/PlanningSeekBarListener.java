package com.pelnobex.councilm.dialog;

import android.widget.SeekBar;

/**
 * OnSeekBarChangeListener for the seek-bar within {@link PlanningApplicationDialog}.
 */
final class PlanningSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	/**
	 * The object to which this object is a sub-object.
	 */
	final PlanningApplicationDialog dialog;

	/**
	 * Initializes a new instance of the Listener.
	 *
	 * @param dialog The object to which this object is a sub-object.
	 */
	PlanningSeekBarListener(final PlanningApplicationDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
	{
		//Scale the seek-bar progress to the circle radius
		final int value = progress * 20;

		//Update the map circle with our new value
		this.dialog.mapFragment.setMapCircle(value);

		//Update the subtitle with the new radius
		PlanningApplicationDialog.updateSubtitle(this.dialog, value + "");
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar)
	{
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar)
	{
	}
}
