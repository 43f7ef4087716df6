/*
 * Sets extraParams of the owner's WebApp to an empty string. Both branches of the switch do the
 * same, so kind does not change the result.
 */
package com.pelnobex.campusm.fragment;

final class ClearStringRunnable implements Runnable
{
	public final int kind;
	final WebAppOwner owner;
	
	public ClearStringRunnable(WebAppOwner owner, int kind)
	{
		this.kind = kind;
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
		switch (kind)
		{
			case 0:
			{
				WebApp target = owner.webApp;
				target.extraParams = "";
			} break;
			
			default:
			{
				WebApp target = owner.webApp;
				target.extraParams = "";
			} break;
		}
	}
}
