/*
 * Receives per-client events keyed by socket address: connects and disconnects, raw and lws byte
 * counts in each direction, and hello ids received and answered.
 */
package com.selrovel.protocol.transport;

import java.net.InetSocketAddress;

public interface Tracker {
    void clientConnected(InetSocketAddress address);
    void clientDisconnected(InetSocketAddress address);

    void bytesReceivedFromClient(InetSocketAddress address, int bytesReceived);
    void lwsDataReceivedFromClient(InetSocketAddress address, int bytesReceived);
    void bytesSentToClient(InetSocketAddress address, int bytesSent);
    void lwsDataSentToClient(InetSocketAddress address, int bytesSent);
    void lwsHelloReceived(InetSocketAddress address, int helloId);
    void lwsHelloRepsoneSent(InetSocketAddress address, int helloId);
}
