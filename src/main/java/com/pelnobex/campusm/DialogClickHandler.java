/*
 * Dialog click listener whose action is fixed by the which given at construction, not by the
 * button pressed: 0 and 1 do nothing, 2 clears WebApp.hasrun, and any other value finishes the
 * context, which must then be an NFCInboundBroker.
 */
package com.pelnobex.campusm;

import android.content.ContextWrapper;
import android.content.DialogInterface;

import com.pelnobex.campusm.fragment.WebApp;

final class DialogClickHandler
implements DialogInterface.OnClickListener {
	public final int which;
	final ContextWrapper context;

	public DialogClickHandler(ContextWrapper context, int which) {
		this.which = which;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (this.which) {
			case 0:
			case 1:
				return;
			case 2:
				WebApp.hasrun = false;
				return;
			default:
				((NFCInboundBroker) this.context).finish();
				return;
		}
	}
}
