/*
 * Writes TTLogBlocks to a TTLog opened for writing through a TTQueueClusterSimpleOutput created in
 * the constructor. Every write path goes through createMessage, which compresses the block with
 * the current codec, rejects results over the configured size limit and tags the message with the
 * log name. The message is then put on a queue chosen by the cluster, on one picked from a hash
 * key, or on every queue. The codec can be swapped with setCompression or setCompressionLevel, and
 * once close has run each write method throws instead of writing.
 */
package com.alibaba.tt.log.impl;

import com.alibaba.timetunnel.compress.CodecLoader;
import com.alibaba.timetunnel.compress.CompressionCodec;
import com.alibaba.timetunnel.compress.DeflateCompressionCodec;
import com.alibaba.timetunnel.compress.RawCompressionCodec;
import com.alibaba.timetunnel.compress.TTCompressNotSupportException;
import com.alibaba.tt.client.Message;
import com.alibaba.tt.exception.TTQueueException;
import com.alibaba.tt.log.TTLog;
import com.alibaba.tt.log.TTLogOutput;
import com.alibaba.tt.queue.impl.AccessType;
import com.alibaba.tt.queue.impl.TTQueueClusterSimpleOutput;
import com.alibaba.tt.util.Config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 非线程安全的TTLogOutput实现
 * 
 * 
 */
public class TTLogSimpleOutput implements TTLogOutput {

    private static final Logger logger = LoggerFactory.getLogger(TTLogSimpleOutput.class);

    /**
     * Default upper bound in bytes for a compressed message, used when the config key
     * max_compressed_size is not set; 1024 * 1024 = 1048576.
     */
    public static final int MAX_COMPRESSED_SIZE = 1024 * 1024;

    private final TTLog log;

    private TTQueueClusterSimpleOutput out;

    private CompressionCodec compressionCodec = TTLogUtil.DEFAULT_COMPRESSION_CODEC;

    /**
     * Volatile so a close() on one thread is seen by the closed checks of writes on another.
     */
    private volatile boolean isClosed = false;

    public TTLogSimpleOutput(TTLog log) throws TTQueueException {
        this.log = log;
        if (log.getType() != AccessType.W) {
            throw new TTQueueException("Permission denied,log is read only");
        }
        this.out = new TTQueueClusterSimpleOutput(log);
        logger.info(String.format("TTLogSimpleOutput(%s) construct success.", log.getName()));
    }

    public int getCompressionLevel() {
        return compressionCodec.getCompressLevel();
    }

    /**
     * The mode name is resolved by CodecLoader; an unsupported mode is rethrown as
     * TTQueueException and the previous codec stays in place. Returns this so calls can be
     * chained.
     */
    public TTLogSimpleOutput setCompression(String mode) throws TTQueueException {
        try {
            this.compressionCodec = CodecLoader.load(mode);
        }
        catch (TTCompressNotSupportException e) {
            throw new TTQueueException(e);
        }
        return this;
    }

    @Deprecated
    public TTLogSimpleOutput setCompressionLevel(int level) {
        // Any negative level switches to the raw codec; zero and above build a deflate codec with
        // that level.
        if (level < 0) {
            this.compressionCodec = RawCompressionCodec.getInstance();
        }
        else {
            this.compressionCodec = new DeflateCompressionCodec(level);
        }

        return this;
    }

    @Override
    public boolean write(TTLogBlock block) throws TTQueueException {
        logger.debug("TTLogSimpleOutput#write block");

        if (this.isClosed) {
            throw new TTQueueException(String.format("TTLogSimpleOutput(%s) has closed. pls re init.",
                this.log.getName()));
        }

        boolean ret;
        try {
            // No queue index is given, so the cluster output picks the queue.
            ret = this.out.put(createMessage(block));
        }
        catch (InterruptedException e) {
            logger.warn("log {} is interrupted during write", this.log);
            Thread.interrupted();
            // On interrupt the whole output is closed, so later writes throw until a new instance
            // is made; the interrupt status is restored for the caller.
            close();
            Thread.currentThread().interrupt();
            return false;
        }
        return ret;
    }

    @Override
    public boolean write(TTLogBlock block, int hashkey) throws TTQueueException {
        logger.debug("TTLogSimpleOutput#write block #{}", hashkey);

        if (this.isClosed) {
            throw new TTQueueException(String.format("TTLogSimpleOutput(%s) has closed. pls re init.",
                this.log.getName()));
        }

        boolean ret;
        try {
            // abs after the remainder so Integer.MIN_VALUE still maps to a valid queue index
            ret = this.out.put(Math.abs(hashkey % this.out.getQueueNumber()), createMessage(block));
        }
        catch (InterruptedException e) {
            logger.warn("log {} is interrupted during write", this.log);
            Thread.interrupted();
            close();
            Thread.currentThread().interrupt();
            return false;
        }
        return ret;
    }

    @Override
    public boolean broadcast(TTLogBlock block) throws TTQueueException {
        if (this.isClosed) {
            throw new TTQueueException(String.format("TTLogSimpleOutput(%s) has closed. pls re init.",
                this.log.getName()));
        }

        boolean ret = true;
        for (int i = 0; i < out.getQueueNumber(); i++) {
            try {
                // Because && short-circuits, once any put returns false the later queues are
                // skipped and false is returned; each queue that is written gets its own freshly
                // built message.
                ret = ret && this.out.put(i, createMessage(block));
            }
            catch (InterruptedException e) {
                logger.warn("log {} is interrupted during broadcast", this.log);
                Thread.interrupted();
                close();
                Thread.currentThread().interrupt();
                return false;
            }
        }

        return ret;
    }

    @Override
    public synchronized void close() {
        // The flag is set before the output is closed; a second close finds out null and only sets
        // the flag again.
        this.isClosed = true;
        if (this.out != null) {
            out.close();
            this.out = null;
            logger.info(String.format("TTLogSimpleOutput(%s) close success.", this.log.getName()));
        }
    }

    private Message createMessage(TTLogBlock block) throws TTQueueException {
        Message ret;

        logger.debug("createMessage start");
        ret = new Message(block.getCompressedBuffer(compressionCodec), block);
        logger.debug("createMessage end");
        // The limit is read from Config on every message and compared with the compressed length,
        // so under the default 1048576 bytes passes while 1048577 throws.
        if (ret.getData().length > Integer.valueOf(Config.getWithDefault("max_compressed_size",
            String.valueOf(MAX_COMPRESSED_SIZE)))) {
            throw new TTQueueException("message size too large");
        }

        ret.setTag(this.log.getName());
        return ret;
    }
}
