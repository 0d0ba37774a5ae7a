/*
 * Packs a sequence of byte arrays into one deflate-compressed block and unpacks it lazily. Each
 * array is written as an int length followed by its bytes, all through a single
 * DeflaterOutputStream at best compression. decompress returns an iterator that reads one length
 * ahead, so hasNext only checks the pending length and next reads the body plus the following
 * length. The inflater stream is closed when the iterator reports no more items or when a read
 * fails.
 */
package com.taobao.timetunnel.client.impl;

import com.taobao.timetunnel.client.CompressionCodec;
import com.taobao.timetunnel.client.TimeTunnelException;
import com.alibaba.timetunnel.utils.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class PureDeflateCompressionCodec implements CompressionCodec {

    @Override
    public String getName() {
        return "deflate";
    }


    /**
     * A new Deflater per call, since each instance holds its own stream state and compress uses it
     * for one output.
     */
    private Deflater getDeflater() {
        Deflater deflater = new Deflater();
        deflater.setLevel(Deflater.BEST_COMPRESSION);
        return deflater;
    }

    private Inflater getInflater() {
        return new Inflater();
    }


    @Override
    public byte[] compress(Iterator<byte[]> input) {
        ByteArrayOutputStream bytes;
        try {
            bytes = new ByteArrayOutputStream();
            DeflaterOutputStream output = new DeflaterOutputStream(bytes, getDeflater());
            while (input.hasNext()) {
                byte[] byteArr = input.next();
                // Null entries are skipped and leave no record, so decompress yields only the
                // non-null arrays.
                if (byteArr != null) {
                    IOUtils.writeInt(output, byteArr.length);
                    output.write(byteArr);
                }
            }
            // Closing finishes the deflate stream; without it the trailing compressed data would
            // be missing from toByteArray.
            output.close();
            bytes.close();
        } catch (IOException e) {
            throw new TimeTunnelException(e);
        }
        return bytes.toByteArray();
    }

    @Override
    public Iterator<byte[]> decompress(final byte[] input) {
            final InflaterInputStream inflaterInputStream = new InflaterInputStream(new ByteArrayInputStream(input), getInflater());
            return new Iterator<byte[]>() {
                // The first length is read when the iterator is built, so a corrupt header throws
                // from decompress itself rather than from hasNext.
                int nextLength = readBytesLengthHint();

                private int readBytesLengthHint() {
                    try {
                        return IOUtils.readInt(inflaterInputStream);
                    } catch (IOException e) {
                        close();
                        throw new TimeTunnelException("Failed to decompress the bytes head, bytes length: " + input.length, e);
                    }
                }

                private void close() {
                    try {
                        inflaterInputStream.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }

                @Override
                public boolean hasNext() {
                    // A pending length of -1 marks the end, and the stream is closed at that
                    // point.
                    if (nextLength == -1) {
                        close();
                        return false;
                    }
                    else {
                        return true;
                    }
                }

                @Override
                public byte[] next() {
                    // Reads a body sized by the pending length, then the next length, so hasNext
                    // never has to read.
                    byte[] arr = new byte[nextLength];
                    try {
                        IOUtils.readFully(inflaterInputStream, arr);
                        nextLength = IOUtils.readInt(inflaterInputStream);
                    } catch (IOException e) {
                        close();
                        throw new TimeTunnelException("Error occurs during decompression", e);
                    }
                    return arr;
                }

                @Override
                public void remove() {
                    throw new UnsupportedOperationException("Not implemented");
                }
            };
    }

}
