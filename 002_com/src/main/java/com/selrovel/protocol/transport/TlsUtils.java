/*
 * Builds Netty SslContext objects for either side of a connection from an SslCertService. The
 * provider is picked once when the class loads, native OpenSSL if available and otherwise the JDK
 * implementation, and every context built here uses it. With no service or in test mode, a server
 * uses a self-signed certificate and a client relies on default or accept-all trust. Otherwise
 * certificates, keys and trust material come from the service's streams. Failures are logged and
 * rethrown unchanged.
 */
package com.selrovel.protocol.transport;

import io.netty.handler.ssl.ClientAuth;
import io.netty.handler.ssl.OpenSsl;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.SslProvider;
import io.netty.handler.ssl.util.InsecureTrustManagerFactory;
import io.netty.handler.ssl.util.SelfSignedCertificate;
import io.netty.util.internal.logging.InternalLogger;
import io.netty.util.internal.logging.InternalLoggerFactory;

public class TlsUtils {
    private static final InternalLogger LOGGER = InternalLoggerFactory.getInstance(TlsUtils.class);
    private static SslProvider provider;

    static {
        if(OpenSsl.isAvailable()) {
            provider = SslProvider.OPENSSL;
            LOGGER.info("Using OpenSSL provider");
        } else {
            provider = SslProvider.JDK;
            LOGGER.info("Using JDK SSL provider");
        }
    }

    /**
     * The two branches are independent; callers pass true only for the listening side.
     */
    public static SslContext buildSslContext(boolean isServer, SslCertService sslCertService) throws Exception {
        SslContext sslContext;

        if(isServer) {
            try{
                // With no service or in test mode, a new self-signed certificate is generated on
                // every call, and clients may offer a certificate but need not.
                if (sslCertService == null || sslCertService.isTlsTest()) {
                    // generate self signed certficate when ssl cert service is not set or in ssl test mode
                    SelfSignedCertificate ssc = new SelfSignedCertificate();
                    sslContext = SslContextBuilder
                            .forServer(ssc.certificate(), ssc.privateKey())
                            .sslProvider(provider)
                            .clientAuth(ClientAuth.OPTIONAL)
                            .build();
                } else {
                    // Presents the service's certificate and key, opened with its password, and
                    // checks client certificates against the trust stream; clients must present
                    // one only when serverAuthClient is true.
                    sslContext = SslContextBuilder.forServer(
                            sslCertService.serverCertInputStream(),
                            sslCertService.serverKeyInputStream(),
                            sslCertService.getServerKeyPassword())
                            .sslProvider(provider)
                            .trustManager(sslCertService.serverTrustCertInputStream())
                            .clientAuth(sslCertService.serverAuthClient() ? ClientAuth.REQUIRE : ClientAuth.NONE)
                            .build();
                }
            } catch (Exception e) {
                // Logs which side failed, then rethrows the same exception so callers still see
                // the original cause.
                LOGGER.error("[TlsUtils] build server ssl context failed", e);
                throw e;
            }
        } else {
            try {
                // In test mode the client accepts any server certificate through
                // InsecureTrustManagerFactory.
                if (sslCertService == null || sslCertService.isTlsTest()) {
                    // without ssl cert service the server certificate is checked against the JVM's default trust
                    sslContext = SslContextBuilder.forClient()
                            .sslProvider(provider)
                            .trustManager(sslCertService == null ? null : InsecureTrustManagerFactory.INSTANCE)
                            .build();
                } else {
                    SslContextBuilder sslContextBuilder = SslContextBuilder.forClient()
                            .sslProvider(provider);
                    // With clientAuthServer true, the server certificate is checked against the
                    // trust stream; otherwise any server certificate is accepted.
                    if (sslCertService.clientAuthServer()) {
                        sslContextBuilder.trustManager(sslCertService.clientTrustCertInputStream());
                    } else {
                        sslContextBuilder.trustManager(InsecureTrustManagerFactory.INSTANCE);
                    }
                    // This branch always presents the client certificate and key from the service,
                    // whatever trust choice was made above.
                    sslContext = sslContextBuilder
                            .keyManager(
                                    sslCertService.clientCertInputStream(),
                                    sslCertService.clientKeyInputStream(),
                                    sslCertService.getClientKeyPassword()
                            )
                            .build();
                }
            } catch (Exception e) {
                LOGGER.error("[TlsUtils] build client ssl context failed", e);
                throw e;
            }
        }

        return sslContext;
    }
}
