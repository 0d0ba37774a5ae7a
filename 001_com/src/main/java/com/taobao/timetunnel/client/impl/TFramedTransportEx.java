package com.taobao.timetunnel.client.impl;

import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;

/**
 * The socket is kept so its timeout can be changed after the frame wrapper is built.
 */
public class TFramedTransportEx extends TFramedTransport implements TimeoutAware {

    TSocket socket = null;

    public TFramedTransportEx(TSocket transport) {
        super(transport);
        socket = transport;
    }

    @Override
    public void setTimeout(int timeout) {
        socket.setTimeout(timeout);
    }
    
}
