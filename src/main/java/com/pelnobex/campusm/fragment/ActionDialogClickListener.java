/*
 * Dispatches a dialog click by the action code fixed at construction, and the target must be the
 * type that code expects or the cast throws. Code 0 deletes the alert of an
 * AlertDeleteClickListener target, code 1 drives a FileViewer confirmation through a
 * FileLongClickListener target, code 2 does nothing, and any other code dismisses the dialog.
 */
package com.pelnobex.campusm.fragment;

import android.content.DialogInterface;

final class ActionDialogClickListener implements DialogInterface.OnClickListener
{
	public final int action;
	final Object target;
	
	public ActionDialogClickListener(Object target, int action)
	{
		this.action = action;
		this.target = target;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// In code 1, a list-item click (which >= 0) only records the choice in dialogMode. The
		// positive button runs the handler picked by pendingAction (0, 1 or 2; other values run
		// none), and the negative button resets both fields to -1. Both buttons then dismiss and
		// null confirmDialog.
		switch (action)
		{
			case 0:
			{
				AlertsDetail target = ((AlertDeleteClickListener)this.target).detail;
				target.deleteAlert();
			} break;
			
			case 1:
			{
				FileLongClickListener handler = (FileLongClickListener)target;
				FileViewer target = handler.fileViewer;
				if (which >= 0)
				{
					target.dialogMode = which;
				}
				else if (which == DialogInterface.BUTTON_POSITIVE)
				{
					switch (target.pendingAction)
					{
						case 0:
						{
							FileViewer.confirmDelete(target, target.selectedFolder);
						} break;
						
						case 1:
						{
							FileViewer.onDeleteAction(target);
						} break;
						
						case 2:
						{
							FileViewer.onActionSelected(target);
						} break;
					}
					target.confirmDialog.dismiss();
					target.confirmDialog = null;
				}
				else if (which == DialogInterface.BUTTON_NEGATIVE)
				{
					target.pendingAction = -1;
					target.dialogMode = -1;
					target.confirmDialog.dismiss();
					target.confirmDialog = null;
				}
			} break;
			
			case 2:
			{
				// Nothing to do; the dialog is left as it is
			} break;
			
			default:
			{
			    dialog.dismiss();
			} break;
		}
	}
}
