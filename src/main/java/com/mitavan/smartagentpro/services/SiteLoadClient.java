/*
 * Watches the browsing test's WebView: it stores when a page finishes, records a load error as a
 * FAILED site, and hands the first real finish of each load to PageFinishedRunnable. It shares
 * state with the wait task and its browsing object, reading running, siteIndex and siteUrls and
 * clearing the wait task's loading flag.
 */
package com.mitavan.smartagentpro.services;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitavan.smartagentpro.models.WebSite;

class SiteLoadClient extends WebViewClient {
    long finishedAt;
    final TestScriptServiceBackground.BrowsingTest.SiteLoadWaitTask waitTask;

    SiteLoadClient(TestScriptServiceBackground.BrowsingTest.SiteLoadWaitTask siteLoadWaitTask) {
        this.waitTask = siteLoadWaitTask;
    }

    public void onPageCommitVisible(WebView webView, String url) {
        super.onPageCommitVisible(webView, url);
    }

    public void onPageFinished(WebView webView, String url) {
        Log.e("ScriptServiceBackground", "onPageFinished: URL ALLA FINE = " + url);
        // finishedAt is stored before any check, so it holds the latest finish, including
        // about:blank and repeated finishes.
        this.finishedAt = System.currentTimeMillis();
        if (this.waitTask.browsing.running && !url.equals("about:blank")) {
            // Clearing loading lets only the first qualifying finish of a load post a result;
            // later calls for the same load are ignored.
            if (this.waitTask.loading) {
                this.waitTask.loading = false;
                Log.e("ScriptServiceBackground", "Finished loading URL: " + url);
                new Handler().postDelayed(new PageFinishedRunnable(this, url), 10);
            }
        }
    }

    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        Log.v("ScriptServiceBackground", "Start loading URL: " + url);
        this.waitTask.browsing.startedSiteIndex = this.waitTask.browsing.siteIndex;
    }

    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        // The index check avoids reading past the end of siteUrls when an error arrives after the
        // last site.
        if (this.waitTask.browsing.siteIndex < this.waitTask.browsing.siteUrls.size()) {
            String cause = "Error Loading Site";
            WebSite webSite = new WebSite(this.waitTask.browsing.siteUrls.get(this.waitTask.browsing.siteIndex));
            webSite.setStatus("FAILED");
            // getErrorCode and getDescription on WebResourceError exist only from API 23, so older
            // devices keep the generic cause.
            if (Build.VERSION.SDK_INT >= 23) {
                Log.w("ScriptServiceBackground", "onReceivedError: ERROR: " + webResourceError.getErrorCode() + " - " + webResourceError.getDescription());
                cause = "ERROR: " + webResourceError.getErrorCode() + " - " + webResourceError.getDescription();
            }
            webSite.setCause(cause);
            this.waitTask.browsing.testData.getWebSiteList().add(webSite);
        }
    }
}
