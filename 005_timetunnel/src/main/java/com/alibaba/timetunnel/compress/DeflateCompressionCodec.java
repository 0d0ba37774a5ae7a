/*
 * Deflate codec that writes each input array as a length from IOUtils.writeInt followed by its
 * bytes, all into one deflate stream. decompress inflates that stream and reads length-prefixed
 * arrays until readInt gives a negative length. Each call creates its own Deflater or Inflater and
 * ends it in the same call, so only the level outlives a call.
 */
package com.alibaba.timetunnel.compress;

import com.alibaba.timetunnel.utils.IOUtils;
import com.google.common.collect.Lists;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * The deflate compression algorithm.
 */
public final class DeflateCompressionCodec implements CompressionCodec {

    private static final int READ_CHUNK_SIZE = 8192;

    private final int compressLevel;

    public DeflateCompressionCodec() {
        // The default level is Deflater.BEST_SPEED, which is 1.
        this(Deflater.BEST_SPEED);
    }

    public DeflateCompressionCodec(int compressLevel) {
        // Clamps the level into 1..9: for example 0 becomes 1, 12 becomes 9 and 5 stays 5.
        this.compressLevel = Math.max(Math.min(compressLevel, Deflater.BEST_COMPRESSION), Deflater.BEST_SPEED);
    }

    /***********************
     * sub class define
     ***********************/
    private static class InflaterWithoutFinalize extends Inflater {
        @Override
        protected void finalize() {}
    }

    private static class DeflaterWithoutFinalize extends Deflater {
        @Override
        protected void finalize() {}
    }

    /***********************
     * method define
     ***********************/

    public int getCompressLevel() {
        return compressLevel;
    }

    public String getName() {
        return CodecLoader.CompressNameEnum.DEFLATE.getName();
    }

    public byte[] compress(Iterator<byte[]> input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Deflater deflater = new DeflaterWithoutFinalize();
        deflater.setLevel(compressLevel);
        DeflaterOutputStream output = new DeflaterOutputStream(bytes, deflater);

        while (input.hasNext()) {
            byte[] byteArr = input.next();
            // Null arrays are skipped and write nothing, so decompress returns fewer arrays than
            // were given. An empty iterator yields a deflate stream with no records.
            if (byteArr != null) {
                IOUtils.writeInt(output, byteArr.length);
                output.write(byteArr);
            }
        }
        // Closing finishes the deflate stream, which must happen before toByteArray or the output
        // is truncated. Closing does not end a supplied Deflater, so end() is called separately.
        output.close();
        bytes.close();
        deflater.end();
        return bytes.toByteArray();
    }

    public Iterator<byte[]> decompress(byte[] input) throws TTCompressException {
        Inflater inflater = new InflaterWithoutFinalize();
        InputStream in = new InflaterInputStream(new ByteArrayInputStream(input), inflater);
        try {
            List<byte[]> bytes = Lists.newArrayList();
            // Any failure while reading, including truncated or corrupt input, is wrapped into
            // TTCompressException by the catch blocks below.
            for (int len = IOUtils.readInt(in); len >= 0; len = IOUtils.readInt(in)) {
                bytes.add(readBytes(in, len));
            }
            return bytes.iterator();
        } catch (Exception e) {
            throw new TTCompressException("Error occurs during decompression", e);
        } catch (InternalError e) {
            throw new TTCompressException("Error occurs during decompression", e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {

            }
            // InflaterInputStream does not end an Inflater it was given, so it is ended here after
            // the stream is closed.
            inflater.end();
        }
    }

    private static byte[] readBytes(InputStream in, int len) throws IOException {
        // Small records are read into an exact-size array. Larger ones are read in 8192-byte
        // chunks, so a corrupt huge length fails at end of stream instead of allocating the whole
        // array first. For example, 20000 bytes are read as 8192, 8192 and 3616.
        if (len <= READ_CHUNK_SIZE) {
            byte[] data = new byte[len];
            IOUtils.readFully(in, data);
            return data;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(READ_CHUNK_SIZE);
        byte[] buf = new byte[READ_CHUNK_SIZE];
        int remaining = len;
        while (remaining > 0) {
            // read may return fewer bytes than requested, and a negative count means the stream
            // ended early.
            int n = in.read(buf, 0, Math.min(buf.length, remaining));
            if (n < 0) {
                throw new EOFException("unexpected end of stream, " + remaining + " bytes missing");
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
}
