/*
 * Chrome client that answers every Web SQL database quota overflow by granting a fixed quota.
 */
package com.pelnobex.campusm.fragment;

import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

final class QuotaWebChromeClient extends WebChromeClient {
  QuotaWebChromeClient() {
  }

  @Override
  public final void onExceededDatabaseQuota( String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater ) {
    // Grant a quota of 5 MB
    byte megabytes = 5;
    // 5 * 1024 * 1024 = 5,242,880 bytes, computed in int and widened to long. The requested
    // estimate and the total quota are ignored.
    quotaUpdater.updateQuota( ( long )( megabytes * 1024 * 1024 ) );
  }
}
