/*
 * A Thrift TSocket marked TimeoutAware. Its setTimeout(int) is inherited from TSocket, so the
 * class needs no body.
 */
package com.alibaba.tt.client.impl;

import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransportException;

public class TSocketEx extends TSocket implements TimeoutAware {
    public TSocketEx(String host, int port, int timeout) throws TTransportException {
        super(host, port, timeout);
    }
}
