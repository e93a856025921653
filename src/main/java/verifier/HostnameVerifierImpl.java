package verifier;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

/**
 * Strict hostname check: the host must be among the server certificate's subject alternative
 * names (DNS names, or IP addresses for an IP host). A wildcard stands for exactly one leftmost
 * label, so *.example.com matches www.example.com but neither example.com nor a.b.example.com.
 */
public class HostnameVerifierImpl implements HostnameVerifier {

    private static final int SAN_DNS_NAME = 2;
    private static final int SAN_IP_ADDRESS = 7;

    @Override
    public boolean verify(String host, SSLSession session) {
        if (host == null || session == null) {
            return false;
        }
        try {
            Certificate[] certificates = session.getPeerCertificates();
            if (certificates.length == 0 || !(certificates[0] instanceof X509Certificate)) {
                return false;
            }
            return matches(host, (X509Certificate) certificates[0]);
        } catch (SSLException e) {
            return false;
        }
    }

    private static boolean matches(String host, X509Certificate certificate) {
        Collection<List<?>> names;
        try {
            names = certificate.getSubjectAlternativeNames();
        } catch (CertificateParsingException e) {
            return false;
        }
        if (names == null) {
            return false;
        }
        boolean ipHost = isIpAddress(host);
        String hostName = host.toLowerCase(Locale.US);
        if (hostName.endsWith(".")) {
            hostName = hostName.substring(0, hostName.length() - 1);
        }
        for (List<?> entry : names) {
            if (entry == null || entry.size() < 2 || !(entry.get(0) instanceof Integer)
                    || !(entry.get(1) instanceof String)) {
                continue;
            }
            int type = (Integer) entry.get(0);
            String name = (String) entry.get(1);
            if (ipHost && type == SAN_IP_ADDRESS && sameIpAddress(host, name)) {
                return true;
            }
            if (!ipHost && type == SAN_DNS_NAME && dnsNameMatches(hostName, name.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }

    private static boolean dnsNameMatches(String host, String pattern) {
        if (pattern.endsWith(".")) {
            pattern = pattern.substring(0, pattern.length() - 1);
        }
        if (pattern.isEmpty()) {
            return false;
        }
        if (!pattern.startsWith("*.")) {
            return !pattern.contains("*") && host.equals(pattern);
        }
        // The wildcard label is the only one allowed, and it must not span a dot.
        String suffix = pattern.substring(1);
        if (suffix.contains("*") || !host.endsWith(suffix)) {
            return false;
        }
        String label = host.substring(0, host.length() - suffix.length());
        return !label.isEmpty() && !label.contains(".");
    }

    private static boolean isIpAddress(String host) {
        return host.contains(":") || host.matches("[0-9]{1,3}(\\.[0-9]{1,3}){3}");
    }

    private static boolean sameIpAddress(String host, String name) {
        try {
            // Both are literals, so no name lookup takes place.
            return InetAddress.getByName(stripBrackets(host))
                    .equals(InetAddress.getByName(stripBrackets(name)));
        } catch (UnknownHostException e) {
            return false;
        }
    }

    private static String stripBrackets(String address) {
        return address.startsWith("[") && address.endsWith("]")
                ? address.substring(1, address.length() - 1) : address;
    }
}
