package com.selrovel.rpc.server.lwp;

/**
 * Encodes results with the "j" cast and labels them with "dt" set to "j".
 */
public class LwpResponseJsonWriter extends LwpResponsePackWriter {

    public LwpResponseJsonWriter() {
        super("j");
    }
}
