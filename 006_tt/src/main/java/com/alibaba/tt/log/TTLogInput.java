package com.alibaba.tt.log;

import com.alibaba.tt.exception.TTQueueException;
import com.alibaba.tt.exception.TTQueueSafemodeException;
import com.alibaba.tt.exception.TTSubChangedException;
import com.alibaba.tt.log.impl.TTLogBlock;

/**
 * ttlog must be both in the same session, and there should be only one connection for each ttlog.
 * otherwise, unexpected exceptions will occur, e.g. unaligned position,unjmatched queue number.
 */
public interface TTLogInput
{
    /**
     * TTLogPirateInput returns null both when no message arrived and when the read was
     * interrupted.
     */
    TTLogBlock read() throws TTQueueException, TTQueueSafemodeException, IndexOutOfBoundsException, TTSubChangedException;

    /**
     * TTLogPirateInput hands seq to its cluster input, and read() uses Integer.MIN_VALUE.
     */
    TTLogBlock read(int seq) throws TTQueueException, TTQueueSafemodeException, IndexOutOfBoundsException, TTSubChangedException;

    int getQueueNumber();

    /**
     * Warning: if not call the 'close' method, the client will get duplicate messages automatically when client restart
     */
    void setAutoCommit(boolean auto);

    /**
     * after the input has been closed,the port of the tair can be relatively released immediately. it suggest invoking
     * the method;
     */
    void close();
}
