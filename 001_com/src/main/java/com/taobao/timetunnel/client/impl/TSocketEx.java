/*
 * TSocket typed as TimeoutAware; TSocket's own public setTimeout(int) fulfils the interface.
 */
package com.taobao.timetunnel.client.impl;

import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransportException;

public class TSocketEx extends TSocket implements TimeoutAware {

    public TSocketEx(String host, int port, int timeout) throws TTransportException {
        super(host, port, timeout);
    }
    

}
