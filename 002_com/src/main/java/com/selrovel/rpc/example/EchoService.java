package com.selrovel.rpc.example;

import com.selrovel.idl.service.SRemote;
import com.selrovel.rpc.server.AsyncRpcObserver;

/**
 * The example service: echoes a text back, an empty text is refused with ServiceException
 * "400001".
 */
public interface EchoService extends SRemote {

    String echo(String text);

    void echoAsync(String text, AsyncRpcObserver<String> observer);
}
