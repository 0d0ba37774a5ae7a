/*
 * Turns each received message into a wrapped message that carries an ack key. It refuses while the
 * subscription is in safe mode or has changed.
 */
package com.alibaba.tt.sub.impl;

import com.alibaba.tt.client.Message;
import com.alibaba.tt.exception.TTQueueSafemodeException;
import com.alibaba.tt.exception.TTRouterException;
import com.alibaba.tt.exception.TTSubChangedException;
import com.alibaba.tt.queue.TTQueue;
import com.alibaba.tt.queue.impl.MessageKey;
import com.alibaba.tt.queue.impl.MessageWrapper;
import com.alibaba.tt.sub.Filter;
import com.alibaba.tt.sub.Offset;

import java.text.ParseException;

public class TTSubSimple extends TTSubBasic {
    public TTSubSimple(TTQueue queue, String subid, Filter filter, String accesskey) throws ParseException, TTRouterException {
        super(queue, subid, filter, accesskey);
    }

    @Override
    public MessageWrapper sub(Message msg) 
            throws TTQueueSafemodeException, TTSubChangedException, InterruptedException {
        // Safe mode is checked first, so a status with both flags set throws the safemode
        // exception.
        if (admin.getStatus().isSafemode()) {
            throw new TTQueueSafemodeException("save checkpoint failed.");
        }
        if (admin.getStatus().isSubChanged()) {
            throw new TTSubChangedException("Offset or Filter of " + getID() + " changed");
        }

        FutureResult result = new FutureResult();
        
        // The offset comes from the message's "__rowkey__" property, not from the admin's stored
        // offset.
        Offset offset = new OffsetImpl(admin.getQueue(), admin.getExtention(), admin.getSubID(),
                                msg.getPropValue("__rowkey__"));
        MessageKey key = new MessageKey(queue.getName(), offset, admin.getStatus(), result);
        MessageWrapper wrapper = new MessageWrapper(msg, key);
        // Only messages that need an ack queue a check. The scheduler retries it until the result
        // is ready, then saves this offset.
        if (msg.isNeedAck()) {
            checker.check(result);
        }
        return wrapper;
    }
}
