/*
 * Turns one finished page load of the browsing test into a WebSite result and updates the running
 * totals kept on the browsing object. It reads the finish time stored by SiteLoadClient, the
 * received-byte counter of NetSpeedService and per-site values already set on the browsing object.
 * It then records either a COMPLETED site with speed, time and size, or a FAILED site with its
 * causes. In every case it ends by setting the wait task's pageFinished flag.
 */
package com.mitavan.smartagentpro.services;

import com.mitavan.smartagentpro.models.SpeedInfo;
import com.mitavan.smartagentpro.models.WebSite;

class PageFinishedRunnable implements Runnable {
    final SiteLoadClient client;
    final String url;

    PageFinishedRunnable(SiteLoadClient siteLoadClient, String url) {
        this.client = siteLoadClient;
        this.url = url;
    }

    public void run() {
        // Bytes received since the baseline stored in elapsedTime. The page size is in MiB:
        // 2,097,152 bytes gives 2.00 MiB.
        long receivedBytes = NetSpeedService.totalRxBytes - this.client.waitTask.browsing.elapsedTime;
        // Load time runs from testStartTime to the onPageFinished moment; for example 1500 ms
        // gives 1.5 s.
        double loadTimeMs = this.client.finishedAt - this.client.waitTask.browsing.testStartTime;
        double loadTimeSeconds = loadTimeMs / 1000.0d;
        double pageSizeMiB = ((double) receivedBytes) / 1048576.0d;
        double avgLoadingTime;
        double avgDownloadSpeed;
        // A result is added only while the site list holds no more entries than siteIndex, so a
        // site that already has an entry, such as a FAILED one from onReceivedError, is not
        // recorded again.
        if (this.client.waitTask.browsing.testData.getWebSiteList().size() <= this.client.waitTask.browsing.siteIndex) {
            if (loadTimeSeconds > 0.0d && pageSizeMiB > 0.0d && this.client.waitTask.browsing.repeatCount > 0) {
                // loadedCount is raised before any division, so every divisor below is at least 1.
                this.client.waitTask.browsing.loadedCount = this.client.waitTask.browsing.loadedCount + 1;
                SpeedInfo calculate = SpeedInfo.calculate(loadTimeMs, receivedBytes);
                this.client.waitTask.browsing.errorCount = this.client.waitTask.browsing.errorCount + this.client.waitTask.browsing.repeatCount;
                // errorCount sums repeatCount over loaded sites and integer division truncates: a
                // sum of 250 over 3 sites gives 83.
                int avgRtt = this.client.waitTask.browsing.errorCount / this.client.waitTask.browsing.loadedCount;
                this.client.waitTask.browsing.testData.setAvgRtt(String.valueOf(avgRtt));
                this.client.waitTask.browsing.dnsTime = this.client.waitTask.browsing.dnsTime + this.client.waitTask.browsing.pingTime;
                long avgDnsResponse = this.client.waitTask.browsing.dnsTime / ((long) this.client.waitTask.browsing.loadedCount);
                this.client.waitTask.browsing.testData.setAvgDnsResponse(String.valueOf(avgDnsResponse));
                // latencyAverage and jitter hold running sums, not averages; loads of 1.5 s and
                // 2.5 s give 4.0 / 2 = 2.0, stored as "2.000".
                this.client.waitTask.browsing.latencyAverage += loadTimeSeconds;
                avgLoadingTime = this.client.waitTask.browsing.latencyAverage / ((double) this.client.waitTask.browsing.loadedCount);
                this.client.waitTask.browsing.jitter += calculate.megabits;
                avgDownloadSpeed = this.client.waitTask.browsing.jitter / ((double) this.client.waitTask.browsing.loadedCount);
                this.client.waitTask.browsing.decimalFormat.format(avgLoadingTime);
                this.client.waitTask.browsing.decimalFormat.format(avgDownloadSpeed);
                // Replacing commas keeps a dot as the decimal mark when the default locale formats
                // with a comma, and a NaN result is stored as -1.
                this.client.waitTask.browsing.testData.setAvgDownloadSpeed(String.format("%.2f", avgDownloadSpeed).replaceAll(",", ".").replaceAll("NaN", "-1"));
                this.client.waitTask.browsing.testData.setAvgLoadingTime(String.format("%.3f", avgLoadingTime).replaceAll(",", ".").replaceAll("NaN", "-1"));
                WebSite webSite = new WebSite(this.client.waitTask.browsing.siteUrls.get(this.client.waitTask.browsing.siteIndex));
                webSite.setStatus("COMPLETED");
                webSite.setLoadingSpeed(String.format("%.2f", calculate.megabits).replaceAll(",", ".").replaceAll("NaN", "-1"));
                webSite.setLoadingTime(String.format("%.3f", loadTimeSeconds).replaceAll(",", ".").replaceAll("NaN", "-1"));
                webSite.setSize(String.format("%.2f", pageSizeMiB).replaceAll(",", ".").replaceAll("NaN", "-1"));
                webSite.setRtt(String.valueOf(this.client.waitTask.browsing.repeatCount));
                webSite.setDnsResponse(String.valueOf(this.client.waitTask.browsing.pingTime));
                if (this.url.contains("https://m.") || this.url.contains("http://m.")) {
                    webSite.setMobile("Yes");
                }
                this.client.waitTask.browsing.testData.getWebSiteList().add(webSite);
            } else {
                // Each failed check appends its own cause, so a page with no time and no bytes
                // gets both messages in one string.
                String cause = "";
                WebSite webSite2 = new WebSite(this.client.waitTask.browsing.siteUrls.get(this.client.waitTask.browsing.siteIndex));
                webSite2.setStatus("FAILED");
                if (loadTimeSeconds <= 0.0d) {
                    cause = "Error calculating loading time; ";
                }
                if (pageSizeMiB <= 0.0d) {
                    cause = cause + "Error calculating page size, no data received; ";
                }
                if (this.client.waitTask.browsing.repeatCount <= 0) {
                    cause = cause + "Error calculating RTT; ";
                }
                webSite2.setCause(this.client.waitTask.browsing.pingTime <= 0 ? cause + "Error calculating DNS response; " : cause);
                this.client.waitTask.browsing.testData.getWebSiteList().add(webSite2);
            }
        }
        // Set on both branches and also when no result is added, so the waiting task is released
        // after every load.
        this.client.waitTask.pageFinished = true;
    }
}
