/*
 * Frames Thrift messages over a TSocket, capping a frame at maxLength bytes, and keeps that socket
 * so setTimeout can change its timeout after construction.
 */
package com.alibaba.tt.client.impl;

import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransportException;
import org.apache.thrift.transport.layered.TFramedTransport;

public class TFramedTransportEx extends TFramedTransport implements TimeoutAware {

    TSocket socket = null;

    public TFramedTransportEx(TSocket transport, int maxLength) throws TTransportException {
        super(transport, maxLength);
        socket = transport;
    }

    @Override
    public void setTimeout(int timeout) {
        socket.setTimeout(timeout);
    }

}
