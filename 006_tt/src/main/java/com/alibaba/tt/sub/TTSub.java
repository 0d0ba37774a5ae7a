/*
 * A subscription that turns a message into a wrapped message and exposes its start offset, filter,
 * id and safe-mode flag; sub may throw safe-mode or subscription-changed exceptions, and close
 * ends it, optionally bounded by a timeout.
 */
package com.alibaba.tt.sub;

import com.alibaba.tt.client.Message;
import com.alibaba.tt.exception.TTQueueSafemodeException;
import com.alibaba.tt.exception.TTSubChangedException;
import com.alibaba.tt.queue.impl.MessageWrapper;

public interface TTSub {
    public MessageWrapper sub(Message msg) throws TTQueueSafemodeException, TTSubChangedException, InterruptedException;

    public Offset getStart();

    public Filter getFilter ();

    public String getID();

    public boolean isSafemode ();

    public void close();
    public void close(long timeout);
}
