/*
 * Stand-in for Huawei HMS Core's GrsApp (com.huawei.hms:network-grs), which no registry this build
 * reaches serves. Only what the app calls: the brand folder under which the app's assets keep the
 * GRS files. This build has a single brand, so the folder is empty and the files sit at the assets
 * root.
 */
package com.huawei.hms.framework.network.grs;

public class GrsApp {

    private static final GrsApp INSTANCE = new GrsApp();

    private GrsApp() {
    }

    public static GrsApp getInstance() {
        return INSTANCE;
    }

    /**
     * The brand folder followed by separator, or "" when there is no brand folder.
     */
    public String getBrand(String separator) {
        return "";
    }
}
