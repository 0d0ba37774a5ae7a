/*
 * Buffers one LWP reply: setHeader fills an ordered map, the body collects in a byte buffer, and
 * the status starts at 200. send builds a response from a copy of the headers and the buffered
 * bytes, clears the body and replies on the channel the request came in on. The headers stay, so
 * every later send repeats them. close is a send with the current status, and the pack writer's
 * partSuccess calls send directly for each stream part.
 */
package com.selrovel.rpc.server.lwp;

import com.selrovel.idl.LwpConstants;
import com.selrovel.protocol.Content;
import com.selrovel.protocol.LWP;
import com.selrovel.protocol.Response;
import com.selrovel.protocol.transport.ListenedContext;
import com.selrovel.rpc.server.AsyncRpcObserver;
import com.selrovel.rpc.server.RpcRequestContext;
import com.selrovel.rpc.server.RpcResponseContext;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Gathers the status, headers and body of a reply; close() sends it on the channel the call came
 * in on, send(status) sends what is gathered so far (a stream part).
 */
public class LwpResponseContext implements RpcResponseContext {

    private final ListenedContext context;
    private final RpcRequestContext requestContext;
    /**
     * Insertion order is kept; setting a name again replaces its value with a one-element list.
     */
    private final Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private int status = 200;
    private Exception exception;
    private AsyncRpcObserver asyncRpcObserver;

    public LwpResponseContext(ListenedContext context, RpcRequestContext requestContext) {
        this.context = context;
        this.requestContext = requestContext;
    }

    public Object getContext() {
        return context;
    }

    public synchronized void send(int status) {
        // The status is parsed from its decimal text, so 200 becomes "200". The headers are
        // copied, so a setHeader made after this call does not change the response being sent.
        Response response = LWP.response(Response.Status.parse(String.valueOf(status)),
                new LinkedHashMap<String, List<String>>(headers), Content.content(body.toByteArray()));
        // Cleared after the snapshot, so the bytes of a stream part are not sent again with the
        // next part or the final close.
        body.reset();
        LWP.reply(context, response);
    }

    @Override
    public synchronized void setHeader(String key, String value) {
        headers.put(key, Collections.singletonList(value));
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public RpcRequestContext requestContext() {
        return requestContext;
    }

    @Override
    public OutputStream getOutputStream() {
        // The buffer itself: bytes written here wait until the next send.
        return body;
    }

    @Override
    public void setException(Exception e) {
        this.exception = e;
    }

    @Override
    public Exception getException() {
        return exception;
    }

    @Override
    public void close() {
        // Each close sends again; a second close sends an empty body with the same headers.
        send(status);
    }

    @Override
    public AsyncRpcObserver getAyncObserver() {
        return asyncRpcObserver;
    }

    @Override
    public void setAyncObserver(AsyncRpcObserver asyncRpcObserver) {
        this.asyncRpcObserver = asyncRpcObserver;
    }

    /**
     * The caller's application, from the "app-name" header.
     */
    @Override
    public String getCaller() {
        // Taken from the request headers, so it is whatever the sender put there, or null when the
        // header is absent.
        return requestContext.getHeader(LwpConstants.LWP_APP_NAME);
    }
}
