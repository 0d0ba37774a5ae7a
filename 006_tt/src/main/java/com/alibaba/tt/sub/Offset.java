/*
 * A comparable position in a subscribed queue that can produce its successor.
 */
package com.alibaba.tt.sub;

public interface Offset extends Comparable<Offset>{
    public String getQueue();

    public String getExtension ();

    public String getSubID ();

    public Offset next ();

    public String getValue ();
}
