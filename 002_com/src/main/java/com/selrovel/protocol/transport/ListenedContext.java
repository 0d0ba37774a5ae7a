/*
 * Holds one received request on a server channel and the means to answer it. reply copies onto the
 * response the request's message id, its encoding header and every header whose name starts with
 * x-, then writes it, so the peer can match the answer to its request. ask sends a new request the
 * other way inside an Ask and leaves reply matching to the outbound pipeline. Equality and hash
 * use only the channel handler context.
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.ReplyOn;
import com.selrovel.protocol.ReplyOnDriver;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.Response;
import com.google.common.base.Strings;
import com.selrovel.protocol.headers.Transport;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

public class ListenedContext extends ConnectedContext {

    private final ChannelHandlerContext ctx;
    private final Request request;

    public ListenedContext(ChannelHandlerContext ctx, Request request) {
        this.ctx = ctx;
        this.request = request;
    }

    @Override
    public Channel channel() {
        return ctx.channel();
    }

    @Override
    public String reasonIp() {
        return SocketAddressUtil.getAddress(ctx.channel().localAddress());
    }

    @Override
    public void ask(Request request, ReplyOn callback) {
        ctx.channel().writeAndFlush(
                new Ask(request, new ReplyOnDriver(callback), callback.timeout(), callback.timeunit()));
    }

    public void reply(Response response) {

        // Only codes above 200 get the reason ip, so 200 itself does not. The ip is added only
        // when neither reason header is present and the channel's LWS_ENABLE attribute is null or
        // empty.
        if (response.startLine().code() > 200) {
            if (!response.contains(Transport.X_REASON_IP) && !response.contains(Transport.X_REASON_HOST)) {
                //set reason ip
                String lwsEnable = ctx.channel().attr(TransportConstants.LWS_ENABLE).get();
                if (Strings.isNullOrEmpty(lwsEnable)) {
                    response = response.push(Transport.X_REASON_IP, LwpUtils.getLocalIpString());
                }
            }
        }

        // Headers of the same name already on the response are overwritten with the request's
        // values.
        for (Map.Entry<String, List<String>> headerEntry : request.headers().entrySet()) {
            String key = headerEntry.getKey();
            if (key.startsWith("x-")) {
                response = response.set(headerEntry.getKey(), headerEntry.getValue());
            }
        }

        if (request.contains(Transport.ENCODING)) {
            response = response.set(Transport.ENCODING, request.peek(Transport.ENCODING));
        }

        // The message id is set last, so whatever id the response carried is replaced by the
        // request's.
        ctx.channel().writeAndFlush(response.set(Transport.MID, request.peek(Transport.MID)));
    }

    public boolean isActive() {
        return ctx.channel().isActive();
    }

    public Request request() {
        return request;
    }

    public ChannelHandlerContext context() {
        return ctx;
    }

    public String getPeerAddress() {
        InetSocketAddress address = ((InetSocketAddress) ctx.channel().remoteAddress());
        // Returns an empty string when the channel has no remote address.
        if (address == null) {
            return "";
        }
        return address.getAddress().getHostAddress();
    }

    @Override
    public String toString() {
        return ctx.channel().remoteAddress().toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ListenedContext that = (ListenedContext) o;

        if (!ctx.equals(that.ctx)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return ctx.hashCode();
    }
}
