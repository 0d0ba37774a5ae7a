/*
 * Immutable holder that bundles an outbound request with the driver that will handle its reply and
 * how long to wait for it. ConnectedContext.Reality.ask writes one of these to a channel.
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.ReplyOnDriver;
import com.selrovel.protocol.Request;

import java.util.concurrent.TimeUnit;

public class Ask {

    private final Request request;
    private final ReplyOnDriver replyOnDriver;
    /**
     * Counted in timeunit, so the two values only have meaning as a pair. The value is copied from
     * the ReplyOn callback.
     */
    private final long timeout;
    private final TimeUnit timeunit;

    public Ask(Request request, ReplyOnDriver replyOnDriver, long timeout, TimeUnit timeunit) {
        this.request = request;
        this.replyOnDriver = replyOnDriver;
        this.timeout = timeout;
        this.timeunit = timeunit;
    }

    public Request getRequest() {
        return request;
    }

    public ReplyOnDriver getReplyOnDriver() {
        return replyOnDriver;
    }

    public long getTimeout() {
        return timeout;
    }

    public TimeUnit getTimeunit() {
        return timeunit;
    }

}
