/*
 * Base subscription that pairs a TTSubAdmin, which holds the start position and status, with an
 * ack checker proxy that runs on its own thread. The constructor builds the admin, which can fail
 * on a config parse or an HTTP load, and sets the start one step past the admin's offset. It then
 * starts the checker. Subclasses supply sub. close stops the checker first, then closes the admin.
 */
package com.alibaba.tt.sub.impl;

import com.alibaba.tt.client.Message;
import com.alibaba.tt.exception.TTQueueSafemodeException;
import com.alibaba.tt.exception.TTRouterException;
import com.alibaba.tt.exception.TTSubChangedException;
import com.alibaba.tt.queue.TTQueue;
import com.alibaba.tt.queue.impl.MessageWrapper;
import com.alibaba.tt.sub.Filter;
import com.alibaba.tt.sub.Offset;
import com.alibaba.tt.sub.TTSub;

import java.text.ParseException;

public abstract class TTSubBasic implements TTSub {
    protected final String ID;
    protected final TTQueue queue;
    protected final Offset start;
    protected final TTSubAdmin admin;
    protected TTSubCheckProxy checker;
    
    public TTSubBasic(TTQueue queue, String id, Filter filter, String accesskey) throws ParseException, TTRouterException {
        this.ID = id;
        this.queue = queue;
        this.admin = new TTSubAdmin(queue);
        // start is fixed here; later setOffset calls on the admin do not change it.
        this.start = admin.getOffset().next();
        checker = TTSubCheckFactory.createTTSubCheckProxy();
        checker.start();
    }
    
    @Override
    public Offset getStart() {
        return start;
    }
    
    @Override
    public Filter getFilter() {
        return admin.getFilter();
    }

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public boolean isSafemode() {
        return admin.getStatus().isSafemode();
    }
    
    @Override
    public abstract MessageWrapper sub(Message msg) throws TTQueueSafemodeException, TTSubChangedException, InterruptedException;

    @Override
    public void close() {
        // Nulling the checker makes a repeated close skip the stop, but admin.close still runs
        // every time.
        if (checker != null) {
            checker.stop();
            checker = null;
        }
        admin.close();
    }

    @Override
    public void close(long time) {
        if (checker != null) {
            // The scheduler waits up to this many milliseconds for a full drain, then tells the
            // drain to skip.
            checker.stop(time);
            this.checker = null;
        }
        admin.close();
    }
}
