/*
 * An immutable offset within one subscription, identified by queue, extension and subscriber id,
 * whose value is a row key string. Ordering compares only the value strings lexicographically and
 * ignores the other fields. next builds a new offset with the row key from
 * RowkeyUtil.getNextRowkey and the same identity.
 */
package com.alibaba.tt.sub.impl;

import com.alibaba.tt.sub.Offset;
import com.alibaba.tt.util.RowkeyUtil;

import javax.annotation.Nonnull;

public class OffsetImpl implements Offset {
    private final String value;
    private final String extension;
    private final String queue;
    private final String subID;

    public OffsetImpl (String queue, String extension, String subID, String offset) {
        this.value = offset;

        this.queue = queue;
        this.subID = subID;
        this.extension = extension;
    }

    public int compareTo( @Nonnull Offset other) {
        return value.compareTo(other.getValue());
    }

    public Offset next () {
        String nextkey = RowkeyUtil.getNextRowkey (value);

        return new OffsetImpl(queue, extension, subID, nextkey);
    }

    public String getValue () {
        return value;
    }
    public String getQueue() {return queue;}
    public String getSubID () {return subID;}
    public String getExtension () {return extension;}
}
