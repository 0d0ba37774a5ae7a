/*
 * Netty duplex handler that keeps the Via path of requests so that responses can carry it back. An
 * inbound request records its Via list, or the remote address if it has none, under its MID id;
 * the first final response written with that id takes the list out and sets it as the response's
 * Via. Outbound requests get the local address pushed onto Via, and inbound responses have Via
 * removed before they pass on. viaMap and local are per-instance state, filled by channelActive
 * and channelRead and read by write.
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.Request;
import com.selrovel.protocol.Response;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.net.InetAddresses;
import com.selrovel.protocol.headers.Transport;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Via Handler
 */
public class ViaHandler extends ChannelDuplexHandler {

    /**
     * Keyed by the MID id; an entry lives from the inbound request until a final response with
     * that id is written, and a duplicate id overwrites the earlier path.
     */
    private final Map<String, List<URI>> viaMap;

    private final String scheme;

    /**
     * Set in channelActive from the channel's local address and pushed onto every outbound
     * request.
     */
    private URI local;

    public ViaHandler(String scheme) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(scheme), "Scheme should not be null or empty");
        this.scheme = scheme;
        viaMap = new HashMap<String, List<URI>>();
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        this.local = toUri(ctx.channel().localAddress());
        super.channelActive(ctx);
    }

    private URI toUri(SocketAddress addr) {
        String sAddr;
        if (addr instanceof InetSocketAddress) {
            InetSocketAddress iAddr = (InetSocketAddress) addr;
            sAddr = InetAddresses.getCoercedIPv4Address(iAddr.getAddress()).getHostAddress() + ':' + iAddr.getPort();
        } else {
            sAddr = addr.toString();
        }
        return URI.create(scheme + "://" + sAddr);
    }


    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        if (msg instanceof Response) {
            Response response = (Response) msg;
            // Via is stripped from the inbound response, and the object that remove returns is
            // forwarded in place of the original.
            super.channelRead(ctx, response.remove(Transport.VIA));
            return;
        } else if (msg instanceof Request) {
            Request req = (Request) msg;
            if (req.contains(Transport.VIA)) {
                // Stores the whole Via list as received.
                viaMap.put(req.peek(Transport.MID).getId(), req.get(Transport.VIA));
            } else {
                // no via header: use the remote address as the via path
                viaMap.put(req.peek(Transport.MID).getId(), Arrays.asList(new URI[]{toUri(ctx.channel().remoteAddress())}));
            }
        }
        super.channelRead(ctx, msg);
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        // Via handling is on only while the forbidden attribute is absent or empty.
        boolean viaEnable = Strings.isNullOrEmpty(ctx.channel().attr(TransportConstants.LWP_VIA_FORBIDDEN).get());
        if (msg instanceof Request && viaEnable) {
            // Without the LWS attribute, the local URI is pushed onto the existing Via; with it,
            // the existing Via is removed first, so only the local URI is pushed.
            if (Strings.isNullOrEmpty(ctx.channel().attr(TransportConstants.LWS_ENABLE).get())) {
                super.write(ctx, ((Request) msg).push(Transport.VIA, local), promise);
            } else {
                super.write(ctx, ((Request) msg).remove(Transport.VIA).push(Transport.VIA, local), promise);
            }
            return;
        } else if (msg instanceof Response) {
            Response response = (Response) msg;
            // Only final responses (code >= 200) release the entry, and take the stored path unless
            // via is forbidden. Provisional ones pass through unchanged, so a later final response
            // can still find the path.
            if (response.startLine().code() >= 200) {
                // The entry is removed even when via is forbidden, so the map does not keep it; if
                // no entry exists, via is null.
                List<URI> via = viaMap.remove(response.peek(Transport.MID).getId());
                if (viaEnable) {
                    super.write(ctx, response.set(Transport.VIA, via), promise);
                    return;
                }
            }
        }
        super.write(ctx, msg, promise);
    }
}
