/*
 * Stores an offset wrapper, reporting success, and loads a stored offset bean back by queue,
 * extension, subscriber id and access key.
 */
package com.alibaba.tt.sub;

import com.alibaba.tt.exception.TTQueueException;
import com.alibaba.tt.sub.impl.OffsetBean;
import com.alibaba.tt.sub.impl.OffsetWrapper;

public interface Saver {
    public boolean save (OffsetWrapper offset);

    public OffsetBean load(
            final String queuename,
            final String extention,
            final String subid,
            final String accesskey) throws TTQueueException;
}
