/*
 * Holds one subscription's queue, version and session id, plus two flags and a latch shared with
 * its owner. Other threads can mark safe mode or a change, and can block until the subscription
 * closes. The identity fields are fixed at construction; the flags are atomic and can be set
 * either way.
 */
package com.alibaba.tt.sub.impl;

import com.alibaba.tt.queue.TTQueue;
import com.google.common.base.Objects;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class TTSubStatus {
    private final TTQueue queue;
    private final String version;
    private final String sessionid;
    private AtomicBoolean safemode = new AtomicBoolean(false);
    private AtomicBoolean subChanged = new AtomicBoolean(false);

    /**
     * Owned by TTSubAdmin, which counts it down on close. From then on, await returns at once.
     */
    private final CountDownLatch count;

    public TTSubStatus(TTQueue q, String version, String sessionid, CountDownLatch count) {
        this.queue = q;
        this.version = version;
        this.sessionid = sessionid;
        this.count = count;
    }

    public TTQueue getQueue() {
        return queue;
    }

    public String getVersion() {
        return version;
    }

    public String getSessionid() {
        return sessionid;
    }

    public boolean isSafemode() {
        return safemode.get();
    }

    public void setSafemode(boolean safemode) {
        this.safemode.set(safemode);
    }

    public boolean isSubChanged() {
        return subChanged.get();
    }

    public void setSubChanged(boolean subChanged) {
        this.subChanged.set(subChanged);
    }

    public void await() throws InterruptedException {
        count.await();
    }

    /**
     * The boolean from CountDownLatch.await is dropped, so a caller cannot tell a timeout from a
     * close.
     */
    public void await(long timeout, TimeUnit unit) throws InterruptedException {
        count.await(timeout, unit);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if(!(o instanceof TTSubStatus)) return false;

        TTSubStatus that= (TTSubStatus) o;
        // Each instance makes its own AtomicBoolean flags, and AtomicBoolean compares by identity.
        // In effect, two distinct statuses are never equal.
        return Objects.equal(queue, that.queue)
            && Objects.equal(version, that.version)
            && Objects.equal(sessionid, that.sessionid)
            && Objects.equal(safemode, that.safemode)
            && Objects.equal(subChanged, that.subChanged)
            && Objects.equal(count, that.count);
    }

    @Override
    public int hashCode() {
        // The hash uses the flag objects, not their values, so it stays the same when safe mode or
        // subChanged flips.
        return Objects.hashCode(queue, version, sessionid, safemode, subChanged, count);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
            .add("count", count)
            .add("queue", queue)
            .add("version", version)
            .add("sessionid", sessionid)
            .add("safemode", safemode)
            .add("subChanged", subChanged)
            .toString();
    }
}
