/*
 * Static helpers that convert between queue messages and TTLogBlocks. Message2Block copies a
 * message's data, properties and key into a new block, and Messages2Blocks does this for a list
 * while acking each key. Block2Message goes the other way, compressing a block with the shared
 * default deflate codec, which is also the codec TTLogSimpleOutput starts with.
 */
package com.alibaba.tt.log.impl;

import com.alibaba.timetunnel.compress.CompressionCodec;
import com.alibaba.timetunnel.compress.DeflateCompressionCodec;
import com.alibaba.tt.client.Message;
import com.alibaba.tt.exception.TTQueueException;
import com.alibaba.tt.queue.impl.MessageWrapper;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TTLog 工具类
 * 
 * 
 */
public class TTLogUtil {
    private static final Logger            log                   = LoggerFactory.getLogger(TTLogUtil.class);

    static final CompressionCodec          DEFAULT_COMPRESSION_CODEC = new DeflateCompressionCodec();

    /**
     * 判断MessageWrapper是否为心跳数据
     * 
     * @param mw
     * @return bool
     */
    public static boolean isHeartBeat(MessageWrapper mw) {
        // A null wrapper counts as not a heartbeat; otherwise either of two message properties can
        // mark it as one.
        if (mw == null)
            return false;

        final Message msg = mw.getMessage();
        return "".equals(msg.getPropValue("heartbeat")) ||
                "heartbeat".equals(msg.getPropValue("__subtopic__"));
    }

    /**
     * 此方法为内部使用
     * 
     * @param block
     * @return Message
     */
    @Deprecated
    public static Message Block2Message(TTLogBlock block) throws TTQueueException {
        return new Message(block.getCompressedBuffer(DEFAULT_COMPRESSION_CODEC), block.getProp());
    }

    /**
     * 此方法为内部使用
     * 
     * @param mw
     * @return TTLogBlock
     */
    public static TTLogBlock Message2Block(MessageWrapper mw) {
        if (mw != null) {
            final Message msg = mw.getMessage();
            final TTLogBlock block = new TTLogBlock();
            block.setBuffer(msg.getData());
            block.setProp(msg.getProps());
            block.setKey(mw.getMessageKey());
            return block;
        }
        return null;
    }

    /**
     * 将消息集合转换为内部消息集合
     * 
     * @param mworis
     * @return List<TTLogBlock>
     */
    public static List<TTLogBlock> Messages2Blocks(List<MessageWrapper> mworis) {
        // A null list gives null, while an empty list gives an empty LinkedList.
        if (mworis != null) {
            List<TTLogBlock> blocks = new LinkedList<TTLogBlock>();
            for (MessageWrapper mw : mworis) {
                TTLogBlock block = Message2Block(mw);
                // Each key is acked during conversion, so the returned blocks are already
                // committed before the caller processes them.
                block.getKey().ack();
                blocks.add(block);
            }
            return blocks;
        }
        return null;
    }

    public static void printMessageProperties(Message msg) {
        log.info("filename : " + msg.getPropValue("file_name"));
        log.info("ctime : " + msg.getPropValue("file_ctime"));
        log.info("length : " + msg.getPropValue("file_length"));
        log.info("inode : " + msg.getPropValue("file_inode"));
        log.info("md5 : " + msg.getPropValue("file_md5sum"));
        log.info("offset : " + msg.getPropValue("message_offset"));
    }
}
