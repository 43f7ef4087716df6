/*
 * Runnable that does nothing when run; the constructor ignores its type argument.
 */
package com.pelnobex.campusm.util;

final class EmptyRunnable implements Runnable
{
public EmptyRunnable( int type )
{
}
@Override
public final void run()
{
	// No-op task.
}
}
