/*
 * Stand-in for the middleware TLS settings (com.alibaba.middleware.tls.util.TlsUtil), which no public registry
 * serves: every setting is read from a system property, under the keys that SslCertService names.
 */
package com.alibaba.middleware.tls.util;

public class TlsUtil {

    /** -Dtls.test=true: self-signed server certificate, client trusts any server. */
    public static boolean tlsTest() {
        return Boolean.getBoolean("tls.test");
    }

    public static boolean clientNeedServerAuth() {
        return Boolean.getBoolean("tls.client.authServer");
    }

    public static boolean serverNeedClientAuth() {
        return Boolean.getBoolean("tls.server.authClient");
    }

    public static String serverKeyPath() {
        return System.getProperty("tls.server.keyPath");
    }

    public static String serverCertPath() {
        return System.getProperty("tls.server.certPath");
    }

    public static String serverTrustCertPath() {
        return System.getProperty("tls.server.trustCertPath");
    }

    public static String clientKeyPath() {
        return System.getProperty("tls.client.keyPath");
    }

    public static String clientCertPath() {
        return System.getProperty("tls.client.certPath");
    }

    public static String clientTrustCertPath() {
        return System.getProperty("tls.client.trustCertPath");
    }
}
