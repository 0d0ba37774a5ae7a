/*
 * Measures and logs how long each request takes. channelRead stores a record of the request's
 * headers and arrival time under its message id. When a response with the same id is written,
 * write looks up that record, computes the elapsed time and logs one line at debug level. Only a
 * final response, with code 200 or more, removes a record, so provisional responses can log
 * several lines for one request. Ping and status requests are never recorded.
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.Request;
import com.selrovel.protocol.Response;
import com.google.common.base.Strings;
import com.selrovel.protocol.headers.MessageId;
import com.selrovel.protocol.headers.Transport;

import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.util.internal.logging.InternalLogger;
import io.netty.util.internal.logging.InternalLoggerFactory;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 *
 * logs an access line for each request when its response is written
 *
 * </pre>
 */
public class LogAccessHandler extends ChannelDuplexHandler {

    @Override
    public void write(ChannelHandlerContext context, Object object, ChannelPromise promise) throws Exception {

        if (object instanceof Response) {

            Response response = (Response) object;

            MessageId mid = response.peek(Transport.MID);

            // For example, responses 100 then 200 for one id both find the record; only the 200
            // removes it, and a later response with that id passes through unlogged.
            Access access = response.startLine().code() >= 200 ?
                    pendings.remove(mid) : pendings.get(mid);

            if (access == null) {
                super.write(context, object, promise);
                return;
            }

            int code = response.startLine().code();

            if (logger.isDebugEnabled()) {

                final long current = System.currentTimeMillis();

                // Elapsed milliseconds since the Access was built on read; a read at 1000 and a
                // write at 1035 give 35.
                final long rt = current - access.timestamp;

                // SimpleDateFormat is not thread-safe, so each thread lazily gets its own
                // instance.
                SimpleDateFormat format = formatHolder.get();
                if (format == null) {
                    format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    formatHolder.set(format);
                }

                // Thirteen fields joined by double quotes: read time, path, code, elapsed time,
                // sid, uid, user agent, caller ip, real ip, edge unit, logic unit, did and message
                // id.
                logger.debug(String.format("%s\"%s\"%s\"%s\"%s\"%s\"%s\"%s\"%s\"%s\"%s\"%s\"%s",
                        format.format(access.timestamp),
                        access.path,
                        code,
                        rt, access.sid, access.uid, access.userAgent, access.callerIp, access.realip, access.edgeUnit, access.logicUnit, access.did, mid.getId()
                ));

            }

        }
        super.write(context, object, promise);
    }

    @Override
    public void channelRead(ChannelHandlerContext context, Object object) throws Exception {

        // The caller address is captured on the first read that has one and then reused for every
        // later record of this handler.
        setCaller(context.channel());

        if (object instanceof Request) {

            final Request request = (Request) object;
            final String path = request.startLine().toString();

            // Ping and status checks pass on without a record, so their responses find nothing and
            // skip logging.
            if ("/!".equals(path) || "/r/status".equals(path)) {
                super.channelRead(context, object);
                return;
            }

            final String domain = convert(request.peek("x-auth-domain"));
            final String userAgent = convert(request.peek("ua"));
            final String uid = convert(request.peek("uid"));
            final String sid = convert(request.peek("sid"));
            final String realip = convert(request.peek("real-ip"));
            final String did = convert(request.peek("did"));

            final String edgeUnit = convert(request.peek("x-unit"));
            final String logicUnit = convert(request.peek("x-logic-unit"));

            // A second request with the same id replaces the earlier record.
            pendings.put(request.peek(Transport.MID),
                    new Access(domain, sid, uid, request.startLine().toString(), userAgent, callerIp, realip, edgeUnit, logicUnit, did));

        }

        super.channelRead(context, object);
    }

    private void setCaller(Channel channel) {
        if (callerIp == null && channel != null) {
            InetSocketAddress address = ((InetSocketAddress) channel.remoteAddress());
            if (address != null) {
                callerIp = address.getAddress().getHostAddress() + ":" + address.getPort();
            }
        }
    }

    private String convert(String input) {
        // Missing or empty headers become empty strings, so absent values print as empty fields.
        if (Strings.isNullOrEmpty(input)) {
            return "";
        }
        return input;
    }

    /**
     * Outstanding requests keyed by message id; an entry stays until a final response with that id
     * is written.
     */
    final Map<MessageId, Access> pendings = new HashMap<MessageId, Access>();

    final InternalLogger logger = InternalLoggerFactory.getInstance(getClass());

    String callerIp = null;

    final ThreadLocal<SimpleDateFormat> formatHolder = new ThreadLocal<SimpleDateFormat>();

    static class Access {

        Access(String domain, String sid, String uid, String path, String userAgent, String callerIp, String realip, String edgeUnit, String logicUnit, String did) {
            this.domain = domain;
            this.sid = sid;
            this.uid = uid;
            this.path = path;
            this.timestamp = System.currentTimeMillis();
            this.userAgent = userAgent;
            this.callerIp = callerIp;
            this.realip = realip;
            this.edgeUnit = edgeUnit;
            this.logicUnit = logicUnit;
            this.did = did;
        }

        public String domain;
        public String sid;
        public String uid;
        public String path;
        public long timestamp;
        public String userAgent;
        public String callerIp;
        public String realip;
        public String edgeUnit;
        public String logicUnit;
        public String did;
    }
}
