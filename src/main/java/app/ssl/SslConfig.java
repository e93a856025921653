package app.ssl;

import android.content.Context;

import com.huawei.hms.framework.network.grs.GrsApp;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import secure.BksKeyStore;
import secure.BksSocketFactory;
import verifier.HostnameVerifierImpl;

public class SslConfig {

    /**
     * One verifier instance is shared by every caller of getHostnameVerifier.
     */
    private static final HostnameVerifier hostnameVerifier = new HostnameVerifierImpl();

    public static HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    /**
     * The asset name is the brand prefix from GrsApp followed by grs_sp.bks.
     */
    public static SSLSocketFactory createSslSocketFactory(Context context) {
        try {
            InputStream bksInputStream = context.getAssets().open(
                    GrsApp.getInstance().getBrand("/") + "grs_sp.bks");
            BksKeyStore keyStore = new BksKeyStore(bksInputStream, "");
            return new BksSocketFactory(keyStore);
        } catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
            // Any load or setup failure becomes an Error, so the caller stops here instead of
            // getting null.
            throw new AssertionError(e);
        }
    }
}
