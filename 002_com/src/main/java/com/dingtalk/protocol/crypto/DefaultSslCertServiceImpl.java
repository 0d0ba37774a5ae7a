/*
 * Supplies TLS key and certificate streams for the server and client sides. The constructor reads
 * every path and both auth flags from TlsUtil once, so later changes there are not seen. The
 * setters only override those values on this instance. Private key streams go through the
 * decryption strategy, while certificate and trust certificate paths are opened as plain files.
 * Each stream method opens a new stream on every call, and the caller has to close it.
 */
package com.dingtalk.protocol.crypto;

import com.alibaba.middleware.tls.util.TlsUtil;
import com.selrovel.protocol.transport.SslCertService;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * @see SslCertService
 */
public class DefaultSslCertServiceImpl implements SslCertService {

    /**
     * Paths are taken from TlsUtil in the constructor; a null certificate path gives a null stream
     * rather than an error.
     */
    private String serverKeyPath;
    private String serverCertPath;
    private String serverTrustCertPath;
    private String clientKeyPath;
    private String clientCertPath;
    private String clientTrustCertPath;
    private boolean clientAuthServer;
    private boolean serverAuthClient;
    private boolean tlsTest;

    /**
     * The constructor does not fill these, so both passwords stay null until their setters are
     * called.
     */
    private String serverKeyPassword;
    private String clientKeyPassword;
    /**
     * Used for both private keys, which are told apart only by the client flag.
     */
    private DecryptionStrategy decryptionStrategy = new EdasDecryptionStrategy(); //default

    public DefaultSslCertServiceImpl() {
        // Reads every setting eagerly, so building an instance needs TlsUtil to be usable at that
        // point.
        tlsTest = TlsUtil.tlsTest();
        serverAuthClient = TlsUtil.serverNeedClientAuth();
        clientAuthServer = TlsUtil.clientNeedServerAuth();
        serverKeyPath = TlsUtil.serverKeyPath();
        serverCertPath = TlsUtil.serverCertPath();
        serverTrustCertPath = TlsUtil.serverTrustCertPath();
        clientKeyPath = TlsUtil.clientKeyPath();
        clientCertPath = TlsUtil.clientCertPath();
        clientTrustCertPath = TlsUtil.clientTrustCertPath();
    }

    @Override
    public boolean isTlsTest() {
        return tlsTest;
    }

    public void setTlsTest(boolean tlsTest) {
        this.tlsTest = tlsTest;
    }

    @Override
    public boolean serverAuthClient() {
        return serverAuthClient;
    }

    @Override
    public boolean clientAuthServer() {
        return clientAuthServer;
    }

    @Override
    public InputStream serverKeyInputStream() throws IOException {
        // The false flag marks this as the server key when the strategy is asked to decrypt it.
        return decryptionStrategy.decryptPrivateKey(serverKeyPath, false);
    }

    @Override
    public InputStream serverCertInputStream() throws IOException {
        return getInputStream(serverCertPath);
    }

    @Override
    public InputStream serverTrustCertInputStream() throws IOException {
        return getInputStream(serverTrustCertPath);
    }

    @Override
    public InputStream clientKeyInputStream() throws IOException {
        // Same route as the server key, but with the client flag set.
        return decryptionStrategy.decryptPrivateKey(clientKeyPath, true);
    }

    @Override
    public InputStream clientCertInputStream() throws IOException {
        return getInputStream(clientCertPath);
    }

    @Override
    public InputStream clientTrustCertInputStream() throws IOException {
        return getInputStream(clientTrustCertPath);
    }


    private InputStream getInputStream(String filePath) throws FileNotFoundException {
        // A null path gives a null stream instead of an exception; a path to a missing file still
        // throws FileNotFoundException.
        return filePath == null ? null : new FileInputStream(filePath);
    }

    public void setClientAuthServer(boolean clientAuthServer) {
        this.clientAuthServer = clientAuthServer;
    }

    public void setServerAuthClient(boolean serverAuthClient) {
        this.serverAuthClient = serverAuthClient;
    }

    @Override
    public String getServerKeyPassword() {
        return serverKeyPassword;
    }

    public void setServerKeyPassword(String serverKeyPassword) {
        this.serverKeyPassword = serverKeyPassword;
    }

    @Override
    public String getClientKeyPassword() {
        return clientKeyPassword;
    }

    public void setClientKeyPassword(String clientKeyPassword) {
        this.clientKeyPassword = clientKeyPassword;
    }
}
