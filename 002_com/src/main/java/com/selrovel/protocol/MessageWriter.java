/*
 * Serializes a request or response as text lines. A request starts with the magic and a space,
 * then every message has its start line and one name:value line per header value. A non-empty body
 * adds a length line, a blank line and the raw bytes, and every message ends with a newline. A
 * lone newline serves as the heartbeat.
 */
package com.selrovel.protocol;

import io.netty.buffer.ByteBuf;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class MessageWriter {

    public static final char LF = '\n';

    public static final char COL = ':';

    public void write(Message<?, ?> message, Writable writable) throws IOException {
        if (message instanceof Request) {
            writable.write(LWP.MAGIC + " ");
        }
        writable.write(message.startLine().toString());
        writable.write(LF);

        for (Map.Entry<String, List<String>> header : message.headers().entrySet()) {
            String name = header.getKey();
            List<String> values = header.getValue();
            // A header with several values is written as repeated name:value lines.
            for (String value : values) {
                writable.write(name);
                writable.write(COL);
                writable.write(value);
                writable.write(LF);
            }
        }
        byte[] body = message.body().bytes();
        // A 3-byte body, for example, adds "len:3", a blank line and the bytes before the final
        // newline; a null or empty body writes none of these.
        if (body != null && body.length > 0) {
            writable.write(LWP.CONTENT_LENGTH_HEADER_NAME);
            writable.write(COL);
            writable.write(String.valueOf(body.length));
            writable.write(LF);

            writable.write(LF);
            writable.write(body);
        }
        writable.write(LF);
    }

    public void heartbeat(Writable writable) throws IOException {
        writable.write(LF);
    }

    public static interface Writable {

        void write(String value) throws IOException;

        void write(char value) throws IOException;

        void write(byte[] value) throws IOException;

        void write(ByteBuf value) throws IOException;
    }
}
