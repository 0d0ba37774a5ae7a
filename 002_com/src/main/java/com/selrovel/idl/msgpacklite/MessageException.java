package com.selrovel.idl.msgpacklite;

import java.io.IOException;

/**
 * A value that cannot be written, or read back as the type asked for.
 */
public class MessageException extends IOException {

    public MessageException(String message) {
        super(message);
    }
}
