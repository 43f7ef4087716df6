/*
 * Runnable that tells the helper's login listener a token request failed, passing the helper's
 * service access id, and does nothing when no listener is set.
 */
package com.pelnobex.campusm.util;

final class OAuthTokenFailedTask implements Runnable {
    final OAuthTokenRunnable outer;

    OAuthTokenFailedTask(OAuthTokenRunnable runnable) {
        this.outer = runnable;
    }

    @Override
    public final void run() {
        OAuthHelper helper = this.outer.helper;
        OAuthHelper.OAuthLoginListener loginListener = helper.loginListener;
        if (loginListener != null)
            loginListener.oAuthTokenFailed(helper.serviceAccessId);
    }
}
