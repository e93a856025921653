package net.dalverix;

import com.huawei.agconnect.datastore.annotation.DefaultCrypto;
import com.huawei.agconnect.datastore.core.SharedPrefUtil;

/**
 * reset access setting from SharedPreference.
 *
 */
public class AccessSettingLoader {
    private static AccessSettingLoader instance;
    private SharedPrefUtil sharedPrefUtil;

    private AccessSettingLoader() {
        sharedPrefUtil = SharedPrefUtil.getInstance();
    }

    /**
     * get access setting loader instance.
     *
     * @return AccessSettingLoader access setting loader instance.
     */
    public static synchronized AccessSettingLoader getInstance() {
        // Created lazily under the class lock, so concurrent first calls share one loader.
        if (instance == null) {
            instance = new AccessSettingLoader();
        }
        return instance;
    }

    /**
     * reset access setting from SharedPreference, purge AccessSetting cache.
     *
     * @param as AccessSetting.
     */
    public void loadSetting(AccessSetting as) {
        if (as != null) {
            // The current field value is passed as the default, so a missing key keeps what the
            // field already holds, which is false at first.
            as.accessNetworkEnabled = (Boolean) this.sharedPrefUtil.get(
                    "AGConnectAccessNetwork", "enableAccessNetwork",
                    Boolean.class, as.accessNetworkEnabled, DefaultCrypto.class);
        }
    }
}
