/*
 * Checks CodecLoader's lookup by name and the codecs it returns. Deflate must give back every
 * array of a batch, in order and including empty ones, from one compressed buffer. "none" must
 * pass a single array through unchanged. Names the loader knows but cannot serve must raise the
 * not-supported exception, and unknown names, including empty and null, must raise the not-found
 * one. Bytes that are not deflate data must fail with TTCompressException.
 */
package com.alibaba.timetunnel.compress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class CodecLoaderTest {

    @Test
    public void deflateRoundTripsSeveralArrays() throws Exception {
        byte[] big = new byte[20000];
        for (int i = 0; i < big.length; i++) {
            // Multiplying by 31 varies the bytes, so the 20000-byte array is not one repeated
            // value.
            big[i] = (byte) (i * 31);
        }
        List<byte[]> input = Arrays.asList("first".getBytes(), new byte[0], big, "last".getBytes());
        CompressionCodec codec = CodecLoader.load("deflate");
        assertEquals("deflate", codec.getName());
        Iterator<byte[]> out = codec.decompress(codec.compress(input.iterator()));
        for (byte[] expected : input) {
            assertArrayEquals(expected, out.next());
        }
        assertFalse(out.hasNext());
    }

    @Test
    public void noneKeepsTheBytes() throws Exception {
        CompressionCodec codec = CodecLoader.load("none");
        byte[] data = "plain".getBytes();
        byte[] packed = codec.compress(Collections.singletonList(data).iterator());
        assertArrayEquals(data, packed);
        assertArrayEquals(data, codec.decompress(packed).next());
    }

    @Test
    public void unsupportedAndUnknownNamesFail() {
        for (String name : new String[] { "lz4", "zstd" }) {
            try {
                CodecLoader.load(name);
                fail(name);
            } catch (TTCompressNotSupportException e) {
                // A not-found exception caught here would fail the test, which keeps
                // known-but-unserved names apart from unknown ones.
                assertFalse(e instanceof TTCompressNotFoundException);
            }
        }
        for (String name : new String[] { "gzip", "", null }) {
            try {
                CodecLoader.load(name);
                fail(name);
            } catch (TTCompressNotFoundException expected) {
            } catch (TTCompressNotSupportException e) {
                fail(name);
            }
        }
    }

    @Test(expected = TTCompressException.class)
    public void corruptDeflateInputFails() throws Exception {
        // The exception is expected from decompress, not from load.
        CodecLoader.load("deflate").decompress("not deflate".getBytes());
    }
}
