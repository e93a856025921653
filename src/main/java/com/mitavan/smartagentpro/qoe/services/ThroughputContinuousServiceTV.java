package com.mitavan.smartagentpro.qoe.services;

import com.mitavan.smartagentpro.qoe.models.ThroughputContinuous;

/**
 * ThroughputContinuousService on TV boxes: the samples also carry the NAS data that
 * ThroughputServiceTV looked up.
 */
public class ThroughputContinuousServiceTV extends ThroughputContinuousService {

    /**
     * 0 while the service is not running.
     */
    public static long startTimeMillis;

    @Override
    protected void markStarted(long millis) {
        startTimeMillis = millis;
    }

    @Override
    protected void addIpInfo(ThroughputContinuous sample) {
        sample.setISP(ThroughputService.ispName);
        sample.setPublicIP(ThroughputServiceTV.publicIp);
        sample.setNasName(ThroughputServiceTV.nasName);
        sample.setNasIp(ThroughputServiceTV.nasIp);
        sample.setNasStatusResponseCode(ThroughputServiceTV.nasStatusResponseCode);
        sample.setTguNumber(ThroughputServiceTV.tguNumber);
        sample.setServiceTypeName(ThroughputServiceTV.serviceTypeName);
    }
}
