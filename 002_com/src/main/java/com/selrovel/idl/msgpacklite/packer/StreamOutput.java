package com.selrovel.idl.msgpacklite.packer;

import java.io.DataOutputStream;

/**
 * The big-endian stream a MessagePackPacker writes to; closing it closes the wrapped stream.
 */
public class StreamOutput extends DataOutputStream {

    public StreamOutput(DataOutputStream out) {
        super(out);
    }
}
