/*
 * Runnable whose kind picks one of two actions on target: rebuilding an options menu or closing
 * the callback activity.
 */
package com.pelnobex.campusm.activity;

final class MenuOrFinishRunnable implements Runnable {
    public final int kind;
    final Object target;
    // 0 = AlertUpdateHandler->onAlertUpdate
    // 1 = OAuthCallbackActivity

    public MenuOrFinishRunnable(Object target, int kind)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run()
    {
        switch (kind) {
            case 0:
                ((AlertUpdateHandler) target).holder.supportInvalidateOptionsMenu();
                break;

            default:
                // Any kind other than 0 casts target to OAuthCallbackActivity and finishes it only
                // once authStarted is set.
                if (((OAuthCallbackActivity) target).authStarted) {
                    ((OAuthCallbackActivity) target).finish();
                }
                break;
        }
    }
}
