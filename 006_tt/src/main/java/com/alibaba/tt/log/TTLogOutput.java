package com.alibaba.tt.log;

import com.alibaba.tt.exception.TTQueueException;
import com.alibaba.tt.log.impl.TTLogBlock;

/**
 * broadcast may send one block to several queues. TTLogBlock rebuilds its compressed bytes
 * whenever the codec differs from the last send, so one block can be reused across sends.
 */
public interface TTLogOutput
{
    /**
     * 指定一个值(>=0),TTQueueClusterOutput会按照此值选择要写入的队列进行发送, 的队列号 (注意,当队列个数变化,写入口与读入口对同一个值的定位不同)
     * 这里检查并没有进行,请自己保证.因为队列的个数可能明天是单月单日1个而双月双日2个,但是如果该值对两个队列个数取模时不同,则同一个subid就会读出2次,请保证不出现此类情况
     * 在使用此方法时,请注意保证送入数据源的顺序性(比如某字段单调增长的时候,写入2次,顺序会被打乱) 对于log类型，总是能够成功
     * 
     * @param block
     * @param queuenumber
     * @return true if success, false otherwise.
     * @throws TTQueueException at least on queue send failed.
     */
    public boolean write(final TTLogBlock block, int queuenumber) throws TTQueueException;

    /**
     * 如果不想写入本地,请给出一个不存在的queuenamekey
     * 
     * @param block send to a specific queue,determined by the hash result of the package key.
     * @return true if success, false otherwise
     * @throws TTQueueException at least on queue send failed.
     */
    public boolean write(final TTLogBlock block) throws TTQueueException;

    /**
     * 多写
     * 
     * @param block buffer
     * @return if this call sent to all of corresponding queues successfully, returns true. otherwise returns false
     * @throws TTQueueException if fails to sent to all of corresponding queues
     */
    public boolean broadcast(final TTLogBlock block) throws TTQueueException;

    /**
     * TTLogImpl.reInit builds a fresh write-mode cluster, because a closed writer cannot itself be
     * reinitialised.
     */
    public void close();
}
