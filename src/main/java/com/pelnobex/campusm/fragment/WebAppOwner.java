package com.pelnobex.campusm.fragment;

/**
 * Holds the web app page that ClearStringRunnable and ForwardingActivityResultListener act on.
 */
class WebAppOwner {
    /**
     * Set once; the classes named above reach the page through it.
     */
    final WebApp webApp;

    WebAppOwner(WebApp webApp) {
        this.webApp = webApp;
    }
}
