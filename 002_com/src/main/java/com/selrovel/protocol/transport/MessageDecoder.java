package com.selrovel.protocol.transport;

import com.selrovel.protocol.Content;
import com.selrovel.protocol.LWP;
import com.selrovel.protocol.MessageWriter;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.Response;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;
import io.netty.util.CharsetUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 *
 * LWP message decoder for Netty pipeline: reads what MessageWriter writes. A request starts with
 * "LWP path", a response with its status line "code reason"; then name:value header lines, and
 * with a body "len:N", an empty line, N bytes and a closing LF; a message without a body ends at
 * the empty line. Stray LFs between messages (heartbeats) are skipped. The len header is not kept.
 *
 * </pre>
 */
public class MessageDecoder extends ByteToMessageDecoder {

    private static final String REQUEST_PREFIX = "LWP ";

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
        while (in.isReadable() && in.getByte(in.readerIndex()) == MessageWriter.LF) {
            in.skipBytes(1);
        }
        // An incomplete message is read again from its start once more bytes arrive.
        int start = in.readerIndex();
        String startLine = readLine(in);
        if (startLine == null) {
            return;
        }
        Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
        int len = 0;
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int col = line.indexOf(MessageWriter.COL);
            if (col < 0) {
                throw new CorruptedFrameException("Invalid header line: " + line);
            }
            String name = line.substring(0, col);
            String value = line.substring(col + 1);
            if ("len".equals(name)) {
                len = Integer.parseInt(value.trim());
                continue;
            }
            List<String> values = headers.get(name);
            if (values == null) {
                values = new ArrayList<String>();
                headers.put(name, values);
            }
            values.add(value);
        }
        if (line == null || len > 0 && in.readableBytes() < len + 1) {
            in.readerIndex(start);
            return;
        }
        Content content = Content.NO_CONTENT;
        if (len > 0) {
            byte[] body = new byte[len];
            in.readBytes(body);
            if (in.readByte() != MessageWriter.LF) {
                throw new CorruptedFrameException("Body of " + startLine + " is not followed by LF");
            }
            content = Content.content(body);
        }
        if (startLine.startsWith(REQUEST_PREFIX)) {
            out.add(LWP.request(new Request.Path(startLine.substring(REQUEST_PREFIX.length())), headers, content));
        } else {
            out.add(LWP.response(Response.Status.parse(startLine), headers, content));
        }
    }

    /**
     * The next line without its LF, or null when no whole line is buffered yet.
     */
    private static String readLine(ByteBuf in) {
        int lf = in.indexOf(in.readerIndex(), in.writerIndex(), (byte) MessageWriter.LF);
        if (lf < 0) {
            return null;
        }
        String line = in.toString(in.readerIndex(), lf - in.readerIndex(), CharsetUtil.UTF_8);
        in.readerIndex(lf + 1);
        return line;
    }
}
