/*
 * One operation run against a Thrift client that returns a value. reportTransportError is true
 * unless a subclass overrides it.
 */
package com.alibaba.tt.client.impl;

import com.alibaba.tt.client.TimeTunnelException;
import com.taobao.timetunnel.thrift.broker.Failure;

import java.io.IOException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public abstract class ThriftCallback<T extends TServiceClient, V> {
    public abstract V execute(T client) throws Failure, TException,
            TimeTunnelException, IOException;

    public boolean reportTransportError() {
        return true;
    }
}
