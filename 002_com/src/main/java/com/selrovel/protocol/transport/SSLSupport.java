package com.selrovel.protocol.transport;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Loads JKS key and trust stores from the classpath for SSLContextFactory.
 */
final class SSLSupport {

    static KeyStore loadKeystore(String resource, String password) throws Exception {
        try (InputStream in = SSLSupport.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new FileNotFoundException(resource);
            }
            KeyStore keyStore = KeyStore.getInstance("JKS");
            keyStore.load(in, password.toCharArray());
            return keyStore;
        }
    }

    /**
     * Trust managers over the certificates of the store; the same for either side.
     */
    static TrustManager[] loadTrustManager(boolean client, String resource, String password) throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(loadKeystore(resource, password));
        return factory.getTrustManagers();
    }

    private SSLSupport() {
    }
}
