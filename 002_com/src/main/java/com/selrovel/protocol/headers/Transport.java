/*
 * Declares the typed header keys used by the transport layer. Each constant pairs a wire name with
 * a Header implementation that turns a value into a string and back. Most keys carry plain
 * strings, while KEEP_ALIVE, COMPRESS, ENCODING and VIA use the integer, boolean and URI header
 * types. MID is a custom Header that packs a MessageId's id and sequence into one
 * whitespace-joined string and parses it back.
 */
package com.selrovel.protocol.headers;

import com.selrovel.protocol.Header;
import com.selrovel.protocol.WhiteSpace;

import java.net.URI;
import java.util.Iterator;
import java.util.NoSuchElementException;

public interface Transport {

    public static final Header<Integer> KEEP_ALIVE = new Header.IntegerHeader("keep-alive");
    public static final Header<Boolean> COMPRESS = new Header.BooleanHeader("zip");

    public static final Header<Boolean> ENCODING = new Header.BooleanHeader("encoding");
    public static final Header<URI> VIA = new Header.URIHeader("via");

    public static final Header<String> TOKEN = new Header.StringHeader("token");
    public static final Header<String> X_REASON_IP = new Header.StringHeader("x-reason-ip");
    public static final Header<String> X_REASON_HOST = new Header.StringHeader("x-reason-host");
    public static final Header<String> X_EVENT_ID = new Header.StringHeader("x-event-id");
    public static final Header<String> APP_KEY = new Header.StringHeader("app-key");
    public static final Header<String> VHOST = new Header.StringHeader("vhost");
    public static final Header<String> UID = new Header.StringHeader("uid");
    public static final Header<String> SID = new Header.StringHeader("sid");
    public static final Header<String> USER_AGENT = new Header.StringHeader("ua");
    public static final Header<String> OMID = new Header.StringHeader("omid");
    public static final Header<String> STREAM = new Header.StringHeader("stream");
    public static final Header<String> STREAM_ID = new Header.StringHeader("stream-id");
    /**
     * Encodes a MessageId as two whitespace-separated fields, and decoding reverses that order: id
     * first, then sequence.
     */
    public static final Header<MessageId> MID = new Header<MessageId>("mid") {
        @Override
        public String encode(MessageId value) {
            return WhiteSpace.join(value.getId(), value.getSeq());
        }

        @Override
        public MessageId decode(String value) {
            // The first token becomes the id and the second is parsed as the int sequence. Any
            // tokens after the second are never read.
            Iterator<String> itr = WhiteSpace.split(value);
            try {
                // A non-numeric sequence throws NumberFormatException. That is itself an
                // IllegalArgumentException, so callers see one exception type for both kinds of
                // malformed input.
                return new MessageId(itr.next(), Integer.parseInt(itr.next()));
            } catch (NoSuchElementException e) {
                // Raised when the value has fewer than two tokens. The original exception is
                // dropped, and only the raw value is reported.
                throw new IllegalArgumentException("Invalid " + this + ": " + value);
            }
        }
    };

}
