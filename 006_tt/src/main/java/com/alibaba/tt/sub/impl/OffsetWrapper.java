/*
 * Pairs a subscription status with its latest offset and a saved flag that starts false.
 * CheckPoint records the pair, and a saver reads both parts when writing. setOffset may replace
 * the offset afterwards.
 */
package com.alibaba.tt.sub.impl;

import com.alibaba.tt.sub.Offset;

import java.util.concurrent.atomic.AtomicBoolean;

public class OffsetWrapper {
    private Offset offset;
    private final TTSubStatus status;

    private AtomicBoolean saved = new AtomicBoolean(false);

    public OffsetWrapper (TTSubStatus status, Offset offset) {
        this.offset = offset;
        this.status = status;
    }

    public void setOffset (Offset offset) {
        this.offset = offset;
    }

    public Offset getOffset () {
        return this.offset;
    }

    public TTSubStatus getSatus() {
        return this.status;
    }

    public boolean isSaved() {
        return saved.get();
    }

    /**
     * Set by CheckPoint after a successful save; no method clears it.
     */
    public void setSaved() {
        saved.set(true);
    }
}
