/*
 * Handle for one consumed message: it records the message's queue name and offset. ack completes
 * the held FutureResult with a ResultImpl built from the subscription status and that offset.
 */
package com.alibaba.tt.queue.impl;

import com.alibaba.tt.sub.Offset;
import com.alibaba.tt.sub.impl.FutureResult;
import com.alibaba.tt.sub.impl.OffsetWrapper;
import com.alibaba.tt.sub.impl.ResultImpl;
import com.alibaba.tt.sub.impl.TTSubStatus;

public class MessageKey {
    private final String queue;
    private final Offset offset;
    private final FutureResult result;
    private final TTSubStatus status;

    public MessageKey(String queue, Offset offset, TTSubStatus status, FutureResult result) {
        this.queue = queue;
        this.offset = offset;
        this.result = result;
        this.status = status;
    }
    
    public String getQueue() {
        return queue;
    }

    public Offset getOffset() {
        return offset;
    }
    
    /**
     * Each call builds a new result object; what a repeated ack does depends on FutureResult.
     */
    public void ack() {
        result.setResult(new ResultImpl(new OffsetWrapper(status, offset)));
    }
}
