/*
 * Supplies certificates, keys, passwords and switches to TlsUtils: the server methods feed a
 * server context and the client methods a client context. When isTlsTest is true, TlsUtils uses a
 * self-signed server certificate and a client that accepts any server. The dotted tls.* strings
 * are not read by any method shown.
 */
package com.selrovel.protocol.transport;

import java.io.IOException;
import java.io.InputStream;

public interface SslCertService {
    String TLS_TEST = "tls.test";
    String SERVER_KEY_PASSWORD = "tls.server.key.password";
    String CLIENT_KEY_PASSWORD = "tls.client.key.password";

    String SERVER_KEY_PATH = "tls.server.keyPath";
    String SERVER_CERT_PATH = "tls.server.certPath";
    String SERVER_AUTH_CLIENT = "tls.server.authClient";
    String SERVER_TRUST_CERT_PATH = "tls.server.trustCertPath";

    String CLIENT_KEY_PATH = "tls.client.keyPath";
    String CLIENT_CERT_PATH = "tls.client.certPath";
    String CLIENT_TRUST_CERT_PATH = "tls.client.trustCertPath";
    String CLIENT_AUTH_SERVER = "tls.client.authServer";

    InputStream serverCertInputStream() throws IOException;

    InputStream serverKeyInputStream() throws IOException;

    InputStream serverTrustCertInputStream()  throws IOException;

    InputStream clientKeyInputStream() throws IOException;

    InputStream clientCertInputStream() throws IOException;

    InputStream clientTrustCertInputStream() throws IOException;

    /**
     * TlsUtils checks this first; when it is true, none of the stream or password methods are
     * called.
     */
    boolean isTlsTest();

    /**
     * TlsUtils picks ClientAuth.REQUIRE when this is true and NONE when it is false.
     */
    boolean serverAuthClient();

    /**
     * When false, the client accepts any server certificate and clientTrustCertInputStream is
     * never read.
     */
    boolean clientAuthServer();

    String getServerKeyPassword();

    String getClientKeyPassword();
}
