/*
 * Records the outcome of each page load in a background site test, acting as the WebView callback
 * for the current entry in the service's URL list. A load error adds a FAILED entry for the site
 * at websiteIndex. The first real page finish (not about:blank) while the task is running and
 * testing is on clears the running flag, stores the finish time and posts a PageResultTask to
 * compute the metrics.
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

class PageLoadClient extends WebViewClient {
    final BackgroundTestService.PageLoadTask task;
    long pageFinishedTime;

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Guards the websiteUrls lookup, so an error that arrives after the index has passed the
        // last URL records nothing.
        if (this.task.service.websiteIndex < this.task.service.websiteUrls.size()) {
            WebSite result = new WebSite(this.task.service.websiteUrls.get(this.task.service.websiteIndex));
            result.setStatus("FAILED");
            // WebResourceError's code and description need API 23, so older devices get a fixed
            // cause text.
            if (Build.VERSION.SDK_INT >= 23) {
                String cause = "ERROR: " + error.getErrorCode() + " - " + error.getDescription();
                Log.w("BackgroundTestService", "onReceivedError: " + cause);
                result.setCause(cause);
            } else {
                result.setCause("Error Loading Site");
            }
            this.task.service.browsingData.getWebSiteList().add(result);
        }
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The finish time is stored on every call, including about:blank, so the result task reads
        // the time of the most recent finish.
        Log.e("BackgroundTestService", "onPageFinished: URL ALLA FINE = " + url);
        this.pageFinishedTime = System.currentTimeMillis();
        // Clearing running lets only the first qualifying finish of a task schedule a result, even
        // if WebView reports several finishes for one load.
        if (BackgroundTestService.isTesting && !url.equals("about:blank") && this.task.running) {
            this.task.running = false;
            Log.e("BackgroundTestService", "Finished loading URL: " + url);
            // A Handler created with no arguments uses this thread's looper, so the result task
            // runs on the same thread about 10 ms later.
            new Handler().postDelayed(new PageResultTask(this, url), 10);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.v("BackgroundTestService", "Start loading URL: " + url);
        // Sets retryCount to the current site index each time a load starts.
        this.task.service.retryCount = this.task.service.websiteIndex;
    }

    PageLoadClient(BackgroundTestService.PageLoadTask task) {
        this.task = task;
    }
}
