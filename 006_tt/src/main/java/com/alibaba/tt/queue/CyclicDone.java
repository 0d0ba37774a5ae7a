/*
 * Service contract for reporting a queue's done mark and reading the current one.
 */
package com.alibaba.tt.queue;

import com.alibaba.tt.service.Service;

public interface CyclicDone extends Service {
    public boolean reportDone(TTQueue queue, long done);
    public long getDone();
}
