package com.selrovel.protocol.transport;

import io.netty.buffer.ByteBuf;

/**
 * Logs the bytes that pass between the TLS layer and the crypto codec handlers of a scheme.
 */
public class CryptoLoggingHandler extends WireLoggingHandler {

    private final String scheme;

    public CryptoLoggingHandler(String scheme) {
        this.scheme = scheme;
    }

    @Override
    protected String formatByteBuf(String eventName, ByteBuf buf) {
        return "[" + scheme + "] " + super.formatByteBuf(eventName, buf);
    }
}
