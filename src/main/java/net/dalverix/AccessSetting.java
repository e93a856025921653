package net.dalverix;

import com.huawei.agconnect.datastore.annotation.SharedPreference;

/**
 * Access switch setting.
 *
 */
public class AccessSetting {

    private static AccessSetting instance = new AccessSetting();

    private AccessSetting() {
    }

    /**
     * obtain access switch setting.
     *
     * @return AccessSetting.
     */
    public static AccessSetting getInstance() {
        return instance;
    }

    /**
     * Defaults to false. The annotation names the same file and key that AccessSettingLoader
     * reads.
     */
    @SharedPreference(fileName = "AGConnectAccessNetwork", key = "enableAccessNetwork")
    boolean accessNetworkEnabled = false;

    /**
     * check whether access network enabled, reloading the value from SharedPreference.
     *
     * @return network ready.
     */
    public boolean isAccessNetworkEnabled() {
        // Reloads from preferences on every call, so a newly stored value is seen at once.
        AccessSettingLoader.getInstance().loadSetting(instance);
        return accessNetworkEnabled;
    }
}
