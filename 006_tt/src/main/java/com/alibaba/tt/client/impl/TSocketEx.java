package com.alibaba.tt.client.impl;

import org.apache.thrift.transport.TSocket;

/**
 * TSocket already provides setTimeout(int), which is what satisfies TimeoutAware here.
 */
public class TSocketEx extends TSocket implements TimeoutAware {
    public TSocketEx(String host, int port, int timeout) {
        super(host, port, timeout);
    }
}
