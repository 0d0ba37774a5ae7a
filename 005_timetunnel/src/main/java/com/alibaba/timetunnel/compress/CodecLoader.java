/*
 * Maps a codec name string to a CompressionCodec. load rejects a null or empty name, scans the
 * enum constants for one whose name string equals it, and returns that constant's codec. deflate
 * builds a new codec on each call, none returns one shared raw instance, and lz4 and zstd throw
 * instead.
 */
package com.alibaba.timetunnel.compress;

import com.google.common.base.Strings;

public class CodecLoader {

    public enum CompressNameEnum {

        DEFLATE("deflate") {
            public CompressionCodec getCodec() throws TTCompressNotSupportException {
                return new DeflateCompressionCodec();
            }
        },
        LZ4("lz4") {
            public CompressionCodec getCodec() throws TTCompressNotSupportException {
                throw new TTCompressNotSupportException("not support lz4 now");
            }
        },
        ZSTD("zstd") {
            public CompressionCodec getCodec() throws TTCompressNotSupportException {
                throw new TTCompressNotSupportException("not support zstd now");
            }
        },
        NONE("none") {
            public CompressionCodec getCodec() throws TTCompressNotSupportException {
                return RawCompressionCodec.getInstance();
            }
        };

        private final String name;

        private CompressNameEnum(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public abstract CompressionCodec getCodec() throws TTCompressNotSupportException;
    }

    /**
     * 根据名称获取压缩
     */
    public static CompressionCodec load(String name) throws TTCompressNotSupportException {
        // A null or empty name throws TTCompressNotFoundException, which callers can also catch as
        // TTCompressNotSupportException because it extends that class.
        if (Strings.isNullOrEmpty(name)) { throw new TTCompressNotFoundException("compress name can't be null or empty"); }

        CompressNameEnum[] compressNames = CompressNameEnum.class.getEnumConstants();
        for (CompressNameEnum compressName : compressNames) {
            // The match is case-sensitive, so "Deflate" is not found, and a matched lz4 or zstd
            // still throws from getCodec.
            if (compressName.getName().equals(name)) { return compressName.getCodec(); }
        }
        throw new TTCompressNotFoundException("not support compress (" + name + ")");
    }
}
