/*
 * Rejects a null or empty text with a client-type ServiceException; otherwise "hi" returns "echo:
 * hi".
 */
package com.selrovel.rpc.example;

import com.selrovel.common.exception.ServiceException;
import com.selrovel.common.model.ExceptionType;
import com.selrovel.rpc.server.AsyncRpcObserver;

public class EchoServiceImpl implements EchoService {

    @Override
    public String echo(String text) {
        if (text == null || text.isEmpty()) {
            ServiceException e = new ServiceException("400001", "empty text");
            e.setType(ExceptionType.CLIENT_ERROR);
            throw e;
        }
        return "echo: " + text;
    }

    @Override
    public void echoAsync(String text, AsyncRpcObserver<String> observer) {
        // Runs on the calling thread; an error thrown by echo propagates instead of reaching
        // observer.onError.
        observer.onFinished(echo(text));
    }
}
