package secure;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts the certificates of a BKS (Bouncy Castle) key store read from a stream, and only those.
 */
public class BksKeyStore implements X509TrustManager {

    private final X509TrustManager trustManager;

    /**
     * Reads the whole store and closes the stream. A store that cannot be read as BKS, or holds no
     * usable certificate, throws KeyManagementException.
     */
    public BksKeyStore(InputStream bks, String password) throws IOException, NoSuchAlgorithmException,
            KeyManagementException {
        try {
            KeyStore keyStore = KeyStore.getInstance("BKS");
            keyStore.load(bks, password.toCharArray());
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            X509TrustManager found = null;
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    found = (X509TrustManager) manager;
                    break;
                }
            }
            if (found == null) {
                throw new KeyManagementException("No X509 trust manager for the BKS store");
            }
            trustManager = found;
        } catch (KeyStoreException | CertificateException e) {
            throw new KeyManagementException(e);
        } finally {
            bks.close();
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        trustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        trustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return trustManager.getAcceptedIssuers();
    }
}
