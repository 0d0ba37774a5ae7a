package com.alibaba.tt.client;

import java.util.concurrent.TimeUnit;

/**
 * 消息发送接口。
 * 
 */
public interface MessageProducer {

    /**
     * 发送一条消息
     * @throws TimeTunnelClientException
     * @throws TimeTunnelInvalidParamException
     * @throws TimeTunnelException
     */
    public void send(Message msg) throws TimeTunnelClientException,
                  TimeTunnelInvalidParamException, TimeTunnelException;

    /**
     * 发送一条message
     * @throws TimeTunnelClientException
     * @throws TimeTunnelInvalidParamException
     * @throws TimeTunnelException
     */
    public void send(Message msg, long timeout, TimeUnit timeUnit) throws TimeTunnelClientException,
                  TimeTunnelInvalidParamException, TimeTunnelException;

    /**
     * 获取该Topic对应的分区总数
     * @return the number of partition
     */
    public int getQueuePartitionAmount();

    /**
     * 释放该producer
     */
    public void close();

    /**
     * 增加Producer的引用计数
     */
    void addReferenceCount();
}
