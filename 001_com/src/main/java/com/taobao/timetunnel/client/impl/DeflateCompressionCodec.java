/*
 * Packs a sequence of byte arrays into one deflate stream and reads them back lazily. compress
 * writes an int length before each non-null array, passing both through a best-compression
 * Deflater. decompress returns an iterator that always holds the next length read ahead, so a
 * look-ahead of -1 ends the iteration. Each call creates its own Deflater or Inflater and ends it
 * when finished or on error.
 */
package com.taobao.timetunnel.client.impl;

import com.taobao.timetunnel.client.CompressionCodec;
import com.taobao.timetunnel.client.TimeTunnelException;
import com.alibaba.timetunnel.utils.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Iterator;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Compression codec implemented with deflate.
 */
public class DeflateCompressionCodec implements CompressionCodec {
	public String getName() {
		return "deflate";
	}

	private Deflater getDeflater() {
		Deflater result = new Deflater();
		result.setLevel(Deflater.BEST_COMPRESSION);
		return result;
	}

	private Inflater getInflater() {
		return new Inflater();
	}

	/**
	 * Compress all byte arrays in the iterator.
	 * 
	 * The output is composed of all compressed bytes.<br>
	 * The detailed format of the output is<br>
	 * list: {<br>
	 * int: byte array length<br>
	 * byte array: real bytes<br>
	 * }<br>
	 * 
	 * @param input
	 *            all byte arrays to be compressed.
	 * 
	 * @return the byte array.
	 */
	public byte[] compress(Iterator<byte[]> input) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// A fresh deflater at best compression on every call, ended once the stream is closed.
			Deflater deflater = getDeflater();
			DeflaterOutputStream output = new DeflaterOutputStream(bytes,
					deflater);

			while (input.hasNext()) {
				byte[] byteArr = input.next();
				// Null arrays are skipped, so decompress never returns them.
				if (byteArr != null) {
					IOUtils.writeInt(output, byteArr.length);
					output.write(byteArr);
				}
			}

			// Closing finishes the deflate stream, so the trailing compressed bytes are in the
			// buffer before toByteArray copies it.
			output.close();
			deflater.end();
			bytes.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new TimeTunnelException(e);
		}
	}

	public Iterator<byte[]> decompress(final byte[] input) {
		final Inflater inflater = getInflater();
		final InflaterInputStream in = new InflaterInputStream(
				new ByteArrayInputStream(input), inflater);
		return new Iterator<byte[]>() {
			// The first length is read as soon as decompress is called, so a corrupt header fails
			// before any iteration.
			int length = readBytesLengthHint();

			private int readBytesLengthHint() {
				try {
					return IOUtils.readInt(in);
				} catch (IOException e) {
					close();
					throw new TimeTunnelException(
							"Failed to decompress the bytes head, bytes length: "
									+ input.length, e);
				}
			}

			private void close() {
				try {
					in.close();
				} catch (IOException e) {
				}
				inflater.end();
			}

			public boolean hasNext() {
				if (length == -1) {
					close();
					return false;
				}
				return true;
			}

			private byte[] readBytes(int size) throws IOException {
				// Reads in chunks of at most 8192 bytes and loops, because the stream may return
				// fewer bytes than asked. For example, size 20000 takes at least three reads:
				// 8192, 8192 and 3616.
				byte[] chunk = new byte[Math.min(size, 8192)];
				ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
				int remaining = size;
				while (remaining > 0) {
					int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
					if (n < 0) {
						throw new EOFException("Unexpected end of compressed bytes");
					}
					out.write(chunk, 0, n);
					remaining -= n;
				}
				return out.toByteArray();
			}

			public byte[] next() {
				try {
					if (length < 0) {
						throw new IOException("Invalid bytes length: " + length);
					}
					byte[] arr = readBytes(length);
					// The next length is read now so that hasNext only has to test it.
					length = IOUtils.readInt(in);
					return arr;
				} catch (IOException e) {
					close();
					throw new TimeTunnelException(
							"Error occurs during decompression", e);
				}
			}

			public void remove() {
				throw new UnsupportedOperationException("Not implemented");
			}

		};
	}
}
