/*
 * Calls doPreSeed on the activity held by the target runnable, chosen by actionType. Mode 0 uses a
 * PreSeedProgressRunnable's owner, mode 1 a LoginConfigProgressTask's activity, and any other
 * value a MainConfigProgressTask's activity.
 */
package com.pelnobex.campusm.startup;

final class PreSeedDispatchRunnable implements Runnable {

	public final int actionType;
	final Runnable target;

	public PreSeedDispatchRunnable(Runnable target, int actionType) {
		this.actionType = actionType;
		this.target = target;
	}

	@Override
	public final void run() 
	{
		switch(this.actionType)
		{
		// target must be the type that matches the mode, or the cast throws ClassCastException.
		case 0: 
			((PreSeedProgressRunnable)target).owner.doPreSeed();
			break;
		case 1: 
			((LoginConfigProgressTask)target).activity.doPreSeed();
			break;
		default:
			((MainConfigProgressTask)target).activity.doPreSeed();
	}
}
}
