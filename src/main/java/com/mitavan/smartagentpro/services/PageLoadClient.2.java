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

/**
 * Ties WebView callbacks to the site currently being loaded by SiteLoadWaitTask.
 */
class PageLoadClient extends WebViewClient {
    long finishedAt;
    final TestScriptServiceBackground.BrowsingTest.SiteLoadWaitTask waitTask;

    PageLoadClient(TestScriptServiceBackground.BrowsingTest.SiteLoadWaitTask siteLoadWaitTask) {
        this.waitTask = siteLoadWaitTask;
    }

    public void onPageCommitVisible(WebView webView, String str) {
        super.onPageCommitVisible(webView, str);
    }

    public void onPageFinished(WebView webView, String str) {
        Log.e("ScriptServiceBackground", "onPageFinished: URL ALLA FINE = " + str);
        // Taken before the delayed post, so the 10 ms wait is not counted in the load time.
        this.finishedAt = System.currentTimeMillis();
        if (this.waitTask.browsing.running && !str.equals("about:blank")) {
            // The loading flag makes only the first finish of a load post a result, even if the
            // WebView reports finishing more than once.
            if (this.waitTask.loading) {
                this.waitTask.loading = false;
                Log.e("ScriptServiceBackground", "Finished loading URL: " + str);
                // Runs on the looper of the callback thread after 10 ms.
                new Handler().postDelayed(new PageFinishedRunnable(this, str), 10);
            }
        }
    }

    public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        Log.v("ScriptServiceBackground", "Start loading URL: " + str);
        TestScriptServiceBackground.BrowsingTest browsingTest = this.waitTask.browsing;
        browsingTest.startedSiteIndex = browsingTest.siteIndex;
    }

    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        if (this.waitTask.browsing.siteIndex < this.waitTask.browsing.siteUrls.size()) {
            String str = "Error Loading Site";
            WebSite webSite = new WebSite(this.waitTask.browsing.siteUrls.get(this.waitTask.browsing.siteIndex));
            webSite.setStatus("FAILED");
            // getErrorCode and getDescription exist only from API 23. Older devices keep the
            // generic message.
            if (Build.VERSION.SDK_INT >= 23) {
                Log.w("ScriptServiceBackground", "onReceivedError: ERROR: " + webResourceError.getErrorCode() + " - " + webResourceError.getDescription());
                str = "ERROR: " + webResourceError.getErrorCode() + " - " + webResourceError.getDescription();
            }
            webSite.setCause(str);
            this.waitTask.browsing.testData.getWebSiteList().add(webSite);
        }
    }
}
