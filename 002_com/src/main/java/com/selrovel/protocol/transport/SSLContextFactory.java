/*
 * Builds JDK SSLContext objects for TLSv1.2 from keystore files loaded through SSLSupport. Server
 * contexts carry a key manager from the server keystore plus a trust manager, and client contexts
 * carry only a trust manager. One password constant opens every store and the key entries. Any
 * failure is rethrown as an Exception naming which side failed, with the cause attached.
 */
package com.selrovel.protocol.transport;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * 负责创建SSLContext
 */
public final class SSLContextFactory {
    private static final String PWD = "<keystore-password>";
    private static final String STORE_SERVER = "keystore.jks";
    private static final String TRUST_STORE_SERVER = "serverTruststore.JKS";

    private static final String TRUST_STORE_CLIENT = "truststore.jks";
    private static final String PROTOCOL = "TLSv1.2";

    public static SSLContext server() throws Exception {
        try {
            // Sets a JVM-wide system property on every call, so it applies to every SSL engine in
            // the process, not only this context.
            System.setProperty("sun.security.ssl.allowUnsafeRenegotiation", "false");
            KeyStore ks = SSLSupport.loadKeystore(STORE_SERVER, PWD);

            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PWD.toCharArray());

            SSLContext serverContext = SSLContext.getInstance(PROTOCOL);
            serverContext.init(kmf.getKeyManagers(), SSLSupport.loadTrustManager(false, TRUST_STORE_SERVER, PWD), null);
            // Caches up to 10000 server sessions and expires each after 60 * 60 = 3600 seconds.
            serverContext.getServerSessionContext().setSessionCacheSize(10000);
            serverContext.getServerSessionContext().setSessionTimeout(60 * 60);
            return serverContext;
        } catch (Exception e) {
            throw new Exception("Failed to initialize the server-side SSLContext", e);
        }
    }

    public static SSLContext client() throws Exception {
        try {
            SSLContext clientContext = SSLContext.getInstance(PROTOCOL);
            // No key managers are given, so the client presents no certificate to the server.
            clientContext.init(null, SSLSupport.loadTrustManager(true, TRUST_STORE_CLIENT, PWD), new SecureRandom());
            return clientContext;
        } catch (Exception e) {
            throw new Exception("Failed to initialize the client-side SSLContext", e);
        }
    }

    /**
     * Static methods only; no instances.
     */
    private SSLContextFactory() {
    }
}
