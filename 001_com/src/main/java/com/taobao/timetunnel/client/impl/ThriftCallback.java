/*
 * Unit of work run against a Thrift client; reportTransportError defaults to true, and subclasses
 * may override it.
 */
package com.taobao.timetunnel.client.impl;

import com.taobao.timetunnel.thrift.broker.Failure;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public abstract class ThriftCallback<T extends TServiceClient> {

    public abstract Object execute(T client) throws Failure, TException;

    public boolean reportTransportError() {
        return true;
    }
}
