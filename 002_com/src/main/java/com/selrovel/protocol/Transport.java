/*
 * Sends requests and replies over connections. ask addresses a peer by URI, optionally with a pool
 * size, or by an existing Context; connect, bind and borrowConnect take a Callable that creates
 * the Listen.
 */
package com.selrovel.protocol;

import java.net.URI;
import java.util.concurrent.Callable;

/**
 * The transport behind the LWP facade.
 */
public interface Transport {

    void ask(URI uri, Request request, ReplyOn callback);

    void ask(URI uri, Request request, ReplyOn callback, int poolSize);

    void ask(Context context, Request request, ReplyOn callback);

    void reply(Context context, Response response);

    void connect(Iterable<URI> uris, Callable<? extends Listen> listenCreator);

    void bind(Iterable<URI> uris, Callable<? extends Listen> listenCreator);

    Context borrowConnect(URI uri, Callable<? extends Listen> listenCreator, int poolSize);

    void close();
}
