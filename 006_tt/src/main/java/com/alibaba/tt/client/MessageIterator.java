package com.alibaba.tt.client;

/**
 * 消费消息的迭代器接口
 * 
 * @param <E>  Message
 */
public interface MessageIterator<E> {

    /**
     * 判断是否有下一条消息
     */
    boolean hasNext();
    
    /**
     * 获得一条消息
     */
    E next();
    
    /**
     * 类似于Iterator.remove()操作
     */
    void remove();
}
