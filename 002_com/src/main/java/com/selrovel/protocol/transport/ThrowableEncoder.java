/*
 * Encodes a throwable as its full printed stack trace, causes included, using the platform default
 * charset.
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.Content;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class ThrowableEncoder implements Content.Encoder<Throwable> {

    public byte[] encode(Throwable value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        value.printStackTrace(new PrintStream(out, true));
        return out.toByteArray();
    }

}
