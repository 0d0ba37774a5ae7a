/*
 * Wraps a message producer that sends messages to the partition of one writable queue. The
 * constructor checks that the queue allows writing. It then gets a producer from TTClientFactory,
 * using the queue bean's highway, router, user and password. Each put stamps the bean's partition
 * on the message and sends it within the configured RPC timeout. Client errors sleep for a random
 * pause and are rethrown, permit and remote-checksum failures sleep and return false, and close
 * releases the producer so that later puts fail at once.
 */
package com.alibaba.tt.queue.impl;

import com.alibaba.tt.client.Message;
import com.alibaba.tt.client.MessageProducer;
import com.alibaba.tt.client.PermitFailedException;
import com.alibaba.tt.client.RemoteChecksumFailException;
import com.alibaba.tt.client.TimeTunnelClientException;
import com.alibaba.tt.client.TimeTunnelException;
import com.alibaba.tt.exception.TTQueueException;
import com.alibaba.tt.log.TTLog;
import com.alibaba.tt.queue.TTQueue;
import com.alibaba.tt.queue.TTQueueOutput;
import com.alibaba.tt.util.Config;

import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TTQueueSimpleOutput implements TTQueueOutput {
    private static final Logger log = LoggerFactory.getLogger(TTQueueSimpleOutput.class);
    private final TTQueue queue; // the queue puts data to.
    private final TTLog ttLog;
    /**
     * Read once from Config.getRPCTimeout() at construction and applied in milliseconds to every
     * send.
     */
    private final long timeout;
    /**
     * Null until init succeeds and null again after close; put checks it before sending.
     */
    private MessageProducer writer;
    private final Random random = new Random();
    /**
     * Holds the TickTimer time of the latest put attempt, failed ones included, so it can lag the
     * real clock by about a second.
     */
    private AtomicLong accesstime = new AtomicLong();

    public TTQueueSimpleOutput(TTQueue queueWithMetaData, TTLog ttLog) throws TTQueueException {
        this.queue = queueWithMetaData;
        timeout = Config.getRPCTimeout();
        this.ttLog = ttLog;
        init();
    }

    @Override
    public boolean put(String mes) throws TTQueueException, InterruptedException, TimeTunnelException {
        // getBytes() encodes the text with the platform default charset before wrapping it.
        return put(new Message(mes.getBytes()));
    }

    @Override
    public boolean put(byte[] mes) throws TTQueueException, InterruptedException, TimeTunnelException {
        return put(new Message(mes));
    }

    @Override
    public boolean put(Message message) throws TTQueueException, InterruptedException, TimeTunnelException {
        if (writer == null) {
            throw new TTQueueException("writer not inited!");
        }
        log.debug("TTQueueSimpleOutput#put message start");
        try {
            // Set before the send, so a put that throws still counts as an access.
            accesstime.set(TickTimer.currentTimeMillis());
            message.setPid(queue.getQueueBean().getPartition());
            writer.send(message, timeout, TimeUnit.MILLISECONDS);
            return true;
        } catch (TimeTunnelClientException e) {
            // The pause is random in [0, baseSleep): with the default "1000" it is 0 to 999 ms. A
            // value of 0 or less skips the sleep, and a non-numeric value throws
            // NumberFormatException.
            int baseSleep = Integer.valueOf(Config.getWithDefault("max_sleep_when_exception_millis", "1000"));
            if (baseSleep > 0) {
                int sleep = random.nextInt(baseSleep);
                log.warn("TimeTunnelClientException will sleep: " + sleep, e);
                Thread.sleep(sleep);
            }
            // If the sleep is interrupted, InterruptedException propagates instead of this wrapped
            // exception.
            throw new TTQueueException(e);
        } catch (PermitFailedException pe) {
            int baseSleep = Integer.valueOf(Config.getWithDefault("max_sleep_when_forbid_millis", "200"));
            if (baseSleep > 0) {
                int sleep = random.nextInt(baseSleep);
                log.warn(pe.getMessage() + " will sleep: " + sleep);
                Thread.sleep(sleep);
            }
            // False tells the caller that the message was not sent and may be offered again; the
            // default pause here is 0 to 199 ms.
            return false;
        } catch (RemoteChecksumFailException re) {
            int baseSleep = Integer.valueOf(Config.getWithDefault("max_sleep_when_exception_millis", "1000"));
            if (baseSleep > 0) {
                int sleep = random.nextInt(baseSleep);
                log.warn(queue.getName() + " remote checksum fail: " + re.getMessage() + " , will sleep: " + sleep);
                Thread.sleep(sleep);
            } else {
                log.warn(queue.getName() + " remote checksum fail: " + re.getMessage());
            }
            // The checksum is reset so that the same Message object can be resent with a freshly
            // computed one.
            message.resetCheckSum();
            return false;
        } finally {
            log.debug("TTQueueSimpleOutput#put message end");
        }
    }

    @Override
    public TTQueue getQueue() {
        return queue;
    }

    @Override
    public synchronized void close() {
        if (writer != null) {
            writer.close();
            // Clearing the field makes later put calls throw "writer not inited!" instead of using
            // a closed producer.
            writer = null;
        }
    }

    @Override
    public long getAccessTime() {
        return accesstime.get();
    }

    private void init() throws TTQueueException {
        // Read-subscription queues carry type R, so only queues built for writing pass this check.
        if (queue.getType() != AccessType.W) {
            throw new TTQueueException("Permission denied,queue is read only");
        }
        TTQueueBean bean = queue.getQueueBean();
        try {
            writer =
                    TTClientFactory.getProducer(bean.getHighway(),
                            bean.getRouter(),
                            bean.getTtUser(),
                            bean.getTtPwd(),
                            ttLog);
        } catch (TimeTunnelClientException e) {
            throw new TTQueueException(e);
        }
    }
}
