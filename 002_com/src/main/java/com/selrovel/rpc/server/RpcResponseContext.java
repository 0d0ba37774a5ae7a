/*
 * The response side of one call: headers, status, output stream, the recorded exception and async
 * observer, and a link back to its request context.
 */
package com.selrovel.rpc.server;

import java.io.IOException;
import java.io.OutputStream;

public interface RpcResponseContext {

    void setHeader(String key, String value);

    void setStatus(int status);

    RpcRequestContext requestContext();

    OutputStream getOutputStream() throws IOException;

    void setException(Exception e);

    Exception getException();

    void close();

    AsyncRpcObserver getAyncObserver();

    void setAyncObserver(AsyncRpcObserver asyncRpcObserver);

    String getCaller();
}
