/*
 * Turns one finished page load into a recorded result, reading the service's start counters and
 * the client's finish time. Size is the change in the global received-byte counter since the load
 * began. If the load has valid time, size and RTT, it updates the running averages and the
 * per-index result lists and adds a COMPLETED entry. Otherwise it adds a FAILED entry listing each
 * bad value. In both cases it then marks the task's page as loaded.
 */
package com.mitavan.smartagentpro.services;

import com.mitavan.smartagentpro.models.SpeedInfo;
import com.mitavan.smartagentpro.models.WebSite;

class PageResultTask implements Runnable {
    final PageLoadClient client;
    final String url;

    @Override
    public void run() {
        long pageEndRxBytes = NetSpeedService.totalRxBytes;
        long pageSizePageRxBytes = pageEndRxBytes - this.client.task.service.pageStartRxBytes;
        // Milliseconds to seconds: a start of 1000 ms and a finish of 3500 ms give 2.5.
        double pageLoadTime = ((double) (this.client.pageFinishedTime - this.client.task.service.pageStartTime)) / 1000.0d;
        // bytes received while loading, in megabytes
        double pageSize = ((double) pageSizePageRxBytes) / 1048576.0d;
        // Runs only when the list has no more entries than websiteIndex. For example, index 2 with
        // 2 entries records a result, but 3 entries (an error already added for this site) records
        // nothing.
        if (this.client.task.service.browsingData.getWebSiteList().size() <= this.client.task.service.websiteIndex) {
            if (pageLoadTime > 0.0d && pageSize > 0.0d && this.client.task.service.lastRttMs > 0) {
                BackgroundTestService service = this.client.task.service;
                service.pageCounter = service.pageCounter + 1;
                // Receives the raw elapsed milliseconds and byte count, not the converted seconds
                // and megabytes.
                SpeedInfo speedResult = SpeedInfo.calculate(
                        (double) (this.client.pageFinishedTime - this.client.task.service.pageStartTime), (double) pageSizePageRxBytes);
                double dlMegabits = speedResult.megabits;
                // loadedPageCount holds the running sum of RTTs. The integer division below
                // floors, so RTTs of 40 and 55 give 95 / 2 = 47.
                service.loadedPageCount += this.client.task.service.lastRttMs;
                int avgRtt = this.client.task.service.loadedPageCount / this.client.task.service.pageCounter;
                this.client.task.service.browsingData.setAvgRtt(String.valueOf(avgRtt));
                service.pageTimeTotal += pageLoadTime;
                double avgLoadingTime = this.client.task.service.pageTimeTotal / ((double) this.client.task.service.pageCounter);
                // pageSizeTotal sums each page's megabit speed, so the stored download speed is
                // the mean of the per-page speeds.
                service.pageSizeTotal += dlMegabits;
                // The replacements turn a locale decimal comma into a dot and show a non-numeric
                // average as -1.
                this.client.task.service.browsingData.setAvgDownloadSpeed(String.format("%.2f",
                        this.client.task.service.pageSizeTotal / ((double) this.client.task.service.pageCounter)
                ).replaceAll(",", ".").replaceAll("NaN", "-1"));
                this.client.task.service.browsingData.setAvgLoadingTime(String.format("%.3f",
                        avgLoadingTime).replaceAll(",", ".").replaceAll("NaN", "-1"));
                WebSite result = new WebSite(this.client.task.service.websiteUrls.get(this.client.task.service.websiteIndex));
                result.setStatus("COMPLETED");
                result.setLoadingSpeed(String.format("%.2f", dlMegabits).replaceAll(",", ".").replaceAll("NaN", "-1"));
                result.setLoadingTime(String.format("%.3f", pageLoadTime).replaceAll(",", ".").replaceAll("NaN", "-1"));
                result.setSize(String.format("%.2f", pageSize).replaceAll(",", ".").replaceAll("NaN", "-1"));
                result.setRtt(String.valueOf(this.client.task.service.lastRttMs));
                // Only URLs that start a host with "m." are flagged mobile. Otherwise
                // result.getMobile() is stored as it is below.
                if (this.url.contains("https://m.") || this.url.contains("http://m.")) {
                    result.setMobile("Yes");
                }
                // set() expects these lists to already hold an element at websiteIndex. Otherwise
                // it throws instead of adding.
                this.client.task.service.timeResults.set(this.client.task.service.websiteIndex, this.client.task.service.decimalFormat.format(pageLoadTime));
                this.client.task.service.sizeResults.set(this.client.task.service.websiteIndex, this.client.task.service.decimalFormat.format(pageSize));
                this.client.task.service.statusResults.set(this.client.task.service.websiteIndex, String.valueOf(this.client.task.service.lastRttMs));
                this.client.task.service.speedResults.set(this.client.task.service.websiteIndex, this.client.task.service.decimalFormat.format(dlMegabits));
                this.client.task.service.loadResults.set(this.client.task.service.websiteIndex, result.getMobile());
                this.client.task.service.browsingData.getWebSiteList().add(result);
            } else {
                WebSite result2 = new WebSite(this.client.task.service.websiteUrls.get(this.client.task.service.websiteIndex));
                result2.setStatus("FAILED");
                String cause = "";
                // The checks are not exclusive, so one cause string can list several failures,
                // each ending in "; ".
                if (pageLoadTime <= 0.0d) {
                    cause = cause + "Error calculating loading time; ";
                }
                if (pageSize <= 0.0d) {
                    cause = cause + "Error calculating page size, no data received; ";
                }
                if (this.client.task.service.lastRttMs <= 0) {
                    cause = cause + "Error calculating RTT; ";
                }
                result2.setCause(cause);
                this.client.task.service.browsingData.getWebSiteList().add(result2);
            }
        }
        // Set on every path, including when nothing was recorded.
        this.client.task.pageLoaded = true;
    }

    PageResultTask(PageLoadClient client, String url) {
        this.client = client;
        this.url = url;
    }
}
