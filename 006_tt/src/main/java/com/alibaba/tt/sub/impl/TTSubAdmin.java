/*
 * Works out where one subscription starts reading and keeps its session state for as long as it is
 * open. The constructor picks a source. When the config key local_test is exactly "true", the
 * start comes from a configured time, or thirty minutes ago. Otherwise the start, version and
 * session id are loaded over HTTP from the queue's cluster. Both paths then build a TTSubStatus
 * that shares this object's latch, and register it with CheckPoint. close releases the latch and
 * unregisters the status. Offset and version reads and writes hold the instance lock; the queue
 * getters just forward.
 */
package com.alibaba.tt.sub.impl;

import com.alibaba.tt.exception.TTRouterException;
import com.alibaba.tt.queue.TTQueue;
import com.alibaba.tt.sub.Filter;
import com.alibaba.tt.sub.Offset;
import com.alibaba.tt.sub.Saver;
import com.alibaba.tt.util.Config;
import com.alibaba.tt.util.RowkeyUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TTSubAdmin {
    private static final Logger log = LoggerFactory.getLogger(TTSubAdmin.class);
    
    private Offset offset;
    private TTQueue queue;
    /**
     * The local-test path never sets session id or version, so both stay "-1" there.
     */
    private String sessionid = "-1";
    private String version = "-1";
    private TTSubStatus status;
    /**
     * Shared with the TTSubStatus built at init. close counts it down, which releases threads
     * blocked in TTSubStatus.await.
     */
    private final CountDownLatch count;

    public TTSubAdmin(TTQueue queue) throws ParseException, TTRouterException {
        this.queue = queue;
        this.count = new CountDownLatch(1);
        initStartOffset();
    }

    public synchronized Offset getOffset() {
        return offset;
    }

    public synchronized void setOffset(Offset offset) {
        this.offset = offset;
    }

    public String getSubID() {
        return queue.getSubid();
    }

    public String getQueue() {
        return queue.getName();
    }

    public String getExtention() {
        return queue.getQueueBean().getExtention();
    }

    public String getAccessKey() {
        return queue.getAccesskey();
    }

    public Filter getFilter() {
        return queue.getFilter();
    }

    public String getSessionid() {
        return sessionid;
    }

    public synchronized void setVersion(String version) {
        this.version = version;
    }

    public synchronized String getVersion() {
        return version;
    }
    
    TTSubStatus getStatus() {
        return status;
    }
    
    private void initStartOffset() throws ParseException, TTRouterException {
        // The match is case-sensitive: "TRUE" or any other value takes the HTTP path.
        if (Config.getWithDefault("local_test", "false").equals("true"))    initStartOffsetFromConfig();
        else                        initStartOffsetFromHttp();
    }

    private void initStartOffsetFromConfig() throws ParseException {
        String value = Config.get("sub." + queue.getSubid() + ".start");
        Date startTime = null;
        if (value == null || value.length() == 0) {
            // With no configured start, the start is now minus 30*60*1000 = 1,800,000 ms, thirty
            // minutes back.
            startTime = new Date(System.currentTimeMillis() - 30 * 60 * 1000);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The value must match "yyyy-MM-dd HH:mm:ss"; a mismatch throws ParseException out of
            // the constructor.
            startTime = sdf.parse(value);
        }
        // The time becomes a rowkey in the queue's partition, so in both paths the offset holds a
        // rowkey string.
        value = RowkeyUtil.toStringRowkey(
                RowkeyUtil.getRowkeyByTime(queue.getQueueBean().getPartition(), startTime));
        offset = new OffsetImpl(queue.getName(), queue.getQueueBean().getExtention(),
                queue.getSubid(), value);
        status = new TTSubStatus(queue, this.version, this.sessionid, count);
        CheckPoint.register(status);
    }

    private void initStartOffsetFromHttp() throws TTRouterException {
        try {
            Saver saver = new HttpSaver(queue.getCluster());
            OffsetBean httpbean = saver.load(queue.getName(), queue.getQueueBean().getExtention(),
                    queue.getSubid(), queue.getAccesskey());
            if (!isValid(httpbean)) throw new TTRouterException("TTSubAdmin init from http failed.");
            String startkey = null;
            this.version = httpbean.getData().get("version");
            this.sessionid = httpbean.getData().get("sessionId");
            // For offsetType "time" (any case), the stored offset is parsed as a long and turned
            // into a rowkey for this partition. Any other type uses the stored value as the rowkey
            // itself.
            if ("time".equalsIgnoreCase(httpbean.getData().get("offsetType")) ) {
                short pid = queue.getQueueBean().getPartition();
                long time = Long.parseLong(httpbean.getData().get("offset"));
                startkey = RowkeyUtil.toStringRowkey(RowkeyUtil.getRowkeyByTime(pid, time));
            } else {
                startkey = httpbean.getData().get("offset");
            }
            // Unlike the config path, the loaded offset is advanced with next() before it is
            // stored.
            offset = new OffsetImpl(queue.getName(), queue.getQueueBean().getExtention(),
                    queue.getSubid(), startkey).next();
        } catch (Exception e) {
            // Any failure, such as a missing key or an unparsable number, is rewrapped here and
            // leaves no status registered.
            throw new TTRouterException(e);
        }
        log.info(queue.getSubid() + "@" + queue + ": sessionid=" + sessionid + ",version=" + version);
        // The status keeps version and session id in final fields, so a later setVersion does not
        // reach it.
        status = new TTSubStatus(queue, this.version, this.sessionid, count);
        CheckPoint.register(status);
    }

    /**
     * Returns false only for a null bean. A non-OK result throws with its code and message
     * instead.
     */
    private boolean isValid(OffsetBean httpbean) throws TTRouterException {
        if (httpbean == null)   return false;
        if (httpbean.getResult() != OffsetBean.OK) {
            String errorMsg = "init from http failed. code=" + httpbean.getResult() +
                          ",message=" + httpbean.getMessage();
            log.error(errorMsg);
            throw new TTRouterException(errorMsg);
        }
        return true;
    }
    
    /**
     * The latch has a count of one, so a second close leaves it at zero; unregister still runs
     * each time.
     */
    public void close() {
        count.countDown();
        CheckPoint.unregister(status);
    }
}
