/*
 * Tests the text wire format through EmbeddedChannels: MessageDecoder turns bytes into Request or
 * Response objects, and MessageEncoder writes them back as one ByteBuf. A frame is a start line,
 * then name:value header lines and an empty line. When len is present, that many body bytes
 * follow, then a line feed. A request begins with LWP and a path, a response with a status code
 * and reason.
 */
package com.selrovel.protocol.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.selrovel.protocol.Content;
import com.selrovel.protocol.LWP;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.Response;
import com.selrovel.protocol.headers.MessageId;
import com.selrovel.protocol.headers.Transport;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.DecoderException;
import io.netty.util.CharsetUtil;

import java.net.URI;
import java.util.Arrays;

import org.junit.Test;

/**
 * The wire form: what MessageEncoder writes, MessageDecoder reads back.
 */
public class MessageCodecTest {

    @Test
    public void decodesFramesSplitAnywhereBetweenStrayLineFeeds() {
        // Line feeds before each frame are skipped, and the second frame has no len header, so it
        // decodes with an empty body.
        String wire = "\n\nLWP /a\nmid:m 1\nvia:tcp://10.0.0.1:5\nvia:tcp://10.0.0.2:6\nk:v:w\nlen:3\n\nabc\n"
                + "\n408 Request Timeout\nmid:m 2\n\n";
        EmbeddedChannel channel = new EmbeddedChannel(new MessageDecoder());
        // Feeding one byte per write makes the decoder keep partial frames across calls.
        for (byte b : wire.getBytes(CharsetUtil.UTF_8)) {
            channel.writeInbound(Unpooled.wrappedBuffer(new byte[]{b}));
        }
        Request request = channel.readInbound();
        assertEquals("/a", request.startLine().toString());
        assertEquals(new MessageId("m", 1), request.peek(Transport.MID));
        assertEquals(Arrays.asList(URI.create("tcp://10.0.0.1:5"), URI.create("tcp://10.0.0.2:6")), request.get(Transport.VIA));
        // Only the first colon splits name from value, so k:v:w gives k = v:w.
        assertEquals("v:w", request.peek("k"));
        // len is used for framing and is not kept as a header.
        assertNull(request.peek("len"));
        assertEquals("abc", new String(request.body().bytes(), CharsetUtil.UTF_8));
        Response response = channel.readInbound();
        // A known status decodes to the shared REQUEST_TIMEOUT constant, so identity holds.
        assertSame(com.selrovel.protocol.status.Transport.REQUEST_TIMEOUT, response.startLine());
        assertEquals(0, response.body().len());
        assertNull(channel.readInbound());
    }

    @Test
    public void encodedMessagesDecodeToWhatWasSent() {
        // The body holds a zero byte and a line feed, which len-based framing must carry
        // unchanged. 299 has no standard reason, so the reason text must travel on the wire.
        Response sent = LWP.response(new Response.Status(299, "Custom Reason"), Content.content(new byte[]{0, '\n', 1}))
                .set(Transport.MID, new MessageId("id", 7)).set(Transport.COMPRESS, false);
        EmbeddedChannel out = new EmbeddedChannel(new MessageEncoder());
        out.writeOutbound(sent);
        ByteBuf wire = out.readOutbound();
        EmbeddedChannel in = new EmbeddedChannel(new MessageDecoder());
        in.writeInbound(wire);
        Response got = in.readInbound();
        assertEquals(299, got.startLine().code());
        assertEquals("Custom Reason", got.startLine().reason());
        assertEquals(sent.headers(), got.headers());
        assertArrayEquals(sent.body().bytes(), got.body().bytes());
    }

    @Test
    public void bodyNotEndedByLineFeedIsRejected() {
        EmbeddedChannel channel = new EmbeddedChannel(new MessageDecoder());
        try {
            // len:2 is followed by three bytes, so the byte after the body is c rather than a line
            // feed, and the frame is rejected.
            channel.writeInbound(Unpooled.copiedBuffer("LWP /a\nlen:2\n\nabc\n", CharsetUtil.UTF_8));
            fail("decoded a corrupted frame");
        } catch (DecoderException expected) {
        }
    }

    @Test
    public void settersLeaveTheSharedRequestAlone() {
        // The heartbeat request is a shared constant, so set and push must return new messages and
        // leave it unchanged.
        Request ping = TransportConstants.DEFAULT_HEARTBEAT_REQ;
        Request withMid = ping.set(Transport.MID, new MessageId("x")).push(Transport.VIA, URI.create("tcp://h:1"));
        assertFalse(ping.contains(Transport.MID));
        assertFalse(ping.contains(Transport.VIA));
        // A MessageId built from only an id prints with sequence 0.
        assertEquals("x 0", withMid.peek("mid"));
        // Setting null removes the header.
        assertFalse(withMid.set(Transport.MID, (MessageId) null).contains(Transport.MID));
    }
}
