/*
 * Receives the parsed web service result for a WebApp fragment and turns it into UI work posted to
 * the WebApp's uiHandler. mode picks between two parallel paths, 0 for SSO and any other value for
 * CMAUTH, which differ in the reauth screen they open, what setSSOUrl does and which task classes
 * they post. finishedParsingData marks serviceLoading, posts task 0, caches a root result or
 * routes other replies, and ends by posting task 4. Errors are logged and posted to the activity's
 * UI thread.
 */
package com.pelnobex.campusm.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.timetable.services.TTWebServiceListener;

import java.util.HashMap;
import java.util.Map;

final class WebAppServiceListener extends TTWebServiceListener {
    public final int mode;
    final WebApp webApp;

    public WebAppServiceListener(WebApp webApp2, int i) {
        super();
        this.mode = i;
        this.webApp = webApp2;
    }

    @Override
    public final void receiveRedirectURL(final String str) {
        // The helpers call from their own threads; the sign-in screen is opened on the main thread
        this.webApp.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                openSignInPage(str);
            }
        });
    }

    /**
     * Mode 0 hands pendingUrl, stored earlier by setSSOUrl, to the SSO reauth screen; other modes
     * hand serviceAccessId to the CMAUTH screen. Both cast the activity to FragmentHolder.
     */
    final void openSignInPage(String str) {
        int i = this.mode;
        WebApp webApp2 = this.webApp;
        switch (i) {
            case 0:
                SSOAuthoriseWebFragment.NavigateToSSOReauth((FragmentHolder) webApp2.getActivity(), str, webApp2.pendingUrl, webApp2.authListener);
                return;
            default:
                CMAUTHAuthoriseWebFragment.NavigateToCMAUTHReauth((FragmentHolder) webApp2.getActivity(), str, webApp2.serviceAccessId, webApp2.authListener);
                return;
        }
    }

    @Override
    public final void setSSOUrl(String str) {
        int i = this.mode;
        Fragment fragment = this.webApp;
        switch (i) {
            // In SSO mode the URL is only kept for openSignInPage, so it must arrive before the
            // redirect for the reauth screen to receive it.
            case 0:
                ((WebApp) fragment).pendingUrl = str;
                return;
            default:
                super.setSSOUrl(str);
                return;
        }
    }

    @Override
    public final void finishedParsingData(Map map, Bundle bundle) {
        int i = this.mode;
        WebApp webApp2 = this.webApp;
        switch (i) {
            case 0:
                // serviceLoading is set before any reply is handled, and task 0 is posted first.
                webApp2.serviceLoading = true;
                webApp2.uiHandler.post(new WebAppLoadTask(this, 0));
                try {
                    String str2 = "WEBAPP";
                    // A null map with inurl set posts task 1, the not-connected page; when both
                    // are null, containsKey throws and the catch below logs it.
                    if (webApp2.inurl == null || map != null) {
                        // Keys are tested in order root, returnStatus, loadErrorPage, faultstring,
                        // fault, so a map with both root and fault is handled as content.
                        if (map.containsKey("root")) {
                            Dbg.v(str2, "LoadHTML - content good");
                            String str3 = (String) ((HashMap) map.get("root")).get("view_id");
                            // The stored time is seconds since the epoch, plus 30,000,000 (about
                            // 347 days) when caching is on: at 1,000 seconds it would be
                            // 30,001,000, otherwise 1,000.
                            if (webApp2.cacheEnabled) {
                                ((cmApp) webApp2.getContext().getApplicationContext()).getDataHelper().insertWebCache(webApp2.inurl, DataHelper.stringFromHashMap(map), Long.toString((System.currentTimeMillis() / 1000) + 30000000), str3);
                            } else {
                                ((cmApp) webApp2.getContext().getApplicationContext()).getDataHelper().insertWebCache(webApp2.inurl, DataHelper.stringFromHashMap(map), Long.toString(System.currentTimeMillis() / 1000), str3);
                            }
                            // processAssets errors are caught on their own, so the cache write and
                            // the redirect domains already stored stay in place.
                            webApp2.storeAuthRedirectDomains(map);
                            try {
                                webApp2.processAssets(webApp2.inurl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (map.containsKey("returnStatus")) {
                            webApp2.uiHandler.post(new AuthStatusHandler(this, map));
                        } else if (map.containsKey("loadErrorPage")) {
                            webApp2.uiHandler.post(new WebAppLoadTask(this, 2));
                        } else if (map.containsKey("faultstring")) {
                            // A faultstring reply only looks up the cached entry for inurl and
                            // logs its url; no page task is posted.
                            HashMap webCache = webApp2.app.getDataHelper().getWebCache(webApp2.inurl);
                            if (webCache != null) {
                                Dbg.d(str2, "Got item: " + ((String) webCache.get("url")));
                            }
                        } else if (map.containsKey("fault")) {
                            webApp2.uiHandler.post(new ShowFaultDialogRunnable2(this, map));
                        } else {
                            // Any other reply posts task 3.
                            webApp2.uiHandler.post(new WebAppLoadTask(this, 3));
                        }
                    } else {
                        webApp2.uiHandler.post(new WebAppLoadTask(this, 1));
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // Task 4 is posted after the try, so it runs even when parsing threw, and after
                // every task posted above since the handler runs posts in order.
                webApp2.uiHandler.post(new WebAppLoadTask(this, 4));
                return;
            default:
                webApp2.serviceLoading = true;
                // Same flow as mode 0 with the CMAUTH task classes; here task 0 shows the loading
                // bar and task 4 at the end hides it, while task 3 for an unrecognised reply does
                // nothing.
                webApp2.uiHandler.post(new WebAppLoadRunnable(this, 0));
                try {
                    String str5 = "WEBAPP";
                    if (webApp2.inurl == null || map != null) {
                        if (map.containsKey("root")) {
                            Dbg.v(str5, "LoadHTML - content good");
                            String str6 = (String) ((HashMap) map.get("root")).get("view_id");
                            if (webApp2.cacheEnabled) {
                                ((cmApp) webApp2.getContext().getApplicationContext()).getDataHelper().insertWebCache(webApp2.inurl, DataHelper.stringFromHashMap(map), Long.toString((System.currentTimeMillis() / 1000) + 30000000), str6);
                            } else {
                                ((cmApp) webApp2.getContext().getApplicationContext()).getDataHelper().insertWebCache(webApp2.inurl, DataHelper.stringFromHashMap(map), Long.toString(System.currentTimeMillis() / 1000), str6);
                            }
                            webApp2.storeAuthRedirectDomains(map);
                            try {
                                webApp2.processAssets(webApp2.inurl);
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                        } else if (map.containsKey("returnStatus")) {
                            webApp2.uiHandler.post(new AuthResponseRunnable(this, map));
                        } else if (map.containsKey("loadErrorPage")) {
                            // Task 2 prepares the error page and reloads inurl.
                            webApp2.uiHandler.post(new WebAppLoadRunnable(this, 2));
                        } else if (map.containsKey("faultstring")) {
                            HashMap webCache2 = webApp2.app.getDataHelper().getWebCache(webApp2.inurl);
                            if (webCache2 != null) {
                                Dbg.d(str5, "Got item: " + ((String) webCache2.get("url")));
                            }
                        } else if (map.containsKey("fault")) {
                            webApp2.uiHandler.post(new FaultDialogRunnable2(this, map));
                        } else {
                            webApp2.uiHandler.post(new WebAppLoadRunnable(this, 3));
                        }
                    } else {
                        // Task 1 loads the not-connected message as HTML against baseUrl.
                        webApp2.uiHandler.post(new WebAppLoadRunnable(this, 1));
                    }
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
                webApp2.uiHandler.post(new WebAppLoadRunnable(this, 4));
                return;
        }
    }

    @Override
    public final void handleError(String str, String str2) {
        int i = this.mode;
        Fragment fragment = this.webApp;
        switch (i) {
            case 0:
                // Errors are logged under the mode's tag, SSO or CMAUTH, and posted with dispatch
                // 12 or 13 respectively.
                Dbg.v("SSO", str);
                try {
                    // Both the SSO and CMAUTH paths guard against a detached fragment, where the
                    // activity is null.
                    fragment.getActivity().runOnUiThread(new DispatchRunnable2(12, this, str));
                    return;
                } catch (Exception e) {
                    Dbg.e("SSO", e.toString());
                    return;
                }
            default:
                Dbg.v("CMAUTH", str);
                try {
                    fragment.getActivity().runOnUiThread(new DispatchRunnable2(13, this, str));
                } catch (Exception e) {
                    Dbg.e("CMAUTH", e.toString());
                }
                return;
        }
    }
}
