package verifier;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.SSLSession;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The strict hostname check against real certificates made with the JDK's keytool: one with DNS
 * (a wildcard among them) and IP subject alternative names, one with only a common name.
 */
public class HostnameVerifierImplTest {

    private static SSLSession withSans;
    private static SSLSession commonNameOnly;

    @BeforeClass
    public static void makeCertificates() throws Exception {
        File store = new File(Files.createTempDirectory("hostnames").toFile(), "certs.p12");
        keytool(store, "sans", "CN=www.example.com", "san=dns:*.example.com,dns:Host.Test,ip:10.1.2.3,ip:::1");
        keytool(store, "cn", "CN=www.example.com", null);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        withSans = session(keyStore.getCertificate("sans"));
        commonNameOnly = session(keyStore.getCertificate("cn"));
    }

    private static void keytool(File store, String alias, String dname, String ext) throws Exception {
        ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "changeit",
                "-alias", alias, "-keyalg", "EC", "-dname", dname);
        if (ext != null) {
            builder.command().add("-ext");
            builder.command().add(ext);
        }
        Process process = builder.redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("keytool failed for " + alias);
        }
    }

    private static SSLSession session(Certificate certificate) {
        return (SSLSession) Proxy.newProxyInstance(SSLSession.class.getClassLoader(), new Class<?>[] {SSLSession.class},
                (proxy, method, args) -> "getPeerCertificates".equals(method.getName())
                        ? new Certificate[] {certificate} : null);
    }

    @Test
    public void hostInTheCertificateIsAccepted() {
        assertTrue(new HostnameVerifierImpl().verify("www.example.com", withSans));
    }

    @Test
    public void wildcardCoversExactlyOneLabel() {
        HostnameVerifierImpl verifier = new HostnameVerifierImpl();
        assertTrue(verifier.verify("API.Example.COM.", withSans));
        assertFalse(verifier.verify("example.com", withSans));
        assertFalse(verifier.verify("a.b.example.com", withSans));
        assertFalse(verifier.verify("www.example.com.evil", withSans));
        assertTrue(verifier.verify("host.test", withSans));
        assertFalse(verifier.verify("www.host.test", withSans));
    }

    @Test
    public void ipHostsMatchOnlyIpNames() {
        HostnameVerifierImpl verifier = new HostnameVerifierImpl();
        assertTrue(verifier.verify("10.1.2.3", withSans));
        assertFalse(verifier.verify("10.1.2.4", withSans));
        assertTrue(verifier.verify("[::1]", withSans));
        assertTrue(verifier.verify("0:0::1", withSans));
        assertFalse(verifier.verify("::2", withSans));
    }

    @Test
    public void commonNameAloneOrMissingInputIsRefused() {
        HostnameVerifierImpl verifier = new HostnameVerifierImpl();
        assertFalse(verifier.verify("www.example.com", commonNameOnly));
        assertFalse(verifier.verify(null, withSans));
        assertFalse(verifier.verify("www.example.com", null));
    }
}
