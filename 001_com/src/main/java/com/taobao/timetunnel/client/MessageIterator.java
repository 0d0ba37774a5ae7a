package com.taobao.timetunnel.client;

/**
 * This is not a java.util.Iterator. MessageConsumer hands out java.util.Iterator instead.
 */
public interface MessageIterator <E extends Object>{

    /**
     * Return the next element in the iteration
     * @return
     */
    E next();

    /**
     * has next element?
     * @return
     */
    boolean hasNext();
    
    void remove();
}
