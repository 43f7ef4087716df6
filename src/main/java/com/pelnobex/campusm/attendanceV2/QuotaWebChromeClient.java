/*
 * Raises a page's web database quota whenever the page exceeds it.
 */
package com.pelnobex.campusm.attendanceV2;

import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

final class QuotaWebChromeClient extends WebChromeClient {
    QuotaWebChromeClient() {
        super();
    }

    @Override
    public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // 5 * 1024 * 1024 is 5,242,880 bytes, that is 5 MiB, whatever the current or estimated
        // size.
        quotaUpdater.updateQuota(5 * (1024 * 1024));
    }
}
