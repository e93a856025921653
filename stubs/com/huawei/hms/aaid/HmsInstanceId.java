/*
 * Stand-in for Huawei HMS Core's HmsInstanceId (com.huawei.hms:push). The push token comes from the
 * HMS Core app on a Huawei device, which this machine is not: like the real class on a device
 * without HMS Core, getToken fails with an ApiException, which the app logs.
 */
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {

    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        throw new ApiException("HMS Core is not available on this device");
    }
}
