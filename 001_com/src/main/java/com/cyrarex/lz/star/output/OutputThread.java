/*
 * Runs one consumer loop that takes records from a bounded queue, hands them to a wrapped
 * LogOutput, and counts each record written. Producers call add, which blocks while the queue is
 * full. config and open just pass through to the wrapped output, and MultiThreadLogOutput calls
 * them before starting the thread.
 */
package com.cyrarex.lz.star.output;

import com.cyrarex.lz.star.StarConfig;
import com.cyrarex.lz.star.Tools;
import com.google.protobuf.GeneratedMessage;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 单个输出线程，从队列中取出log并交给LogOutput输出。
 * 
 * 
 */
public class OutputThread implements Runnable
{
    private static class Item
    {
        private byte[] data;
        private GeneratedMessage log;
        
        public Item(byte[] data, GeneratedMessage log)
        {
            this.data = data;
            this.log = log;
        }
        
        public byte[] getData()
        {
            return data;
        }
        
        public GeneratedMessage getLog()
        {
            return log;
        }
    }
    
    /**
     * Capacity is fixed at construction; ArrayBlockingQueue rejects a capacity below 1.
     */
    private ArrayBlockingQueue<Item> queue;
    private LogOutput                output;
    /**
     * volatile so that readers on other threads see the latest value; only the run thread writes
     * it.
     */
    private volatile long            count;
    
    private static Log LOG = LogFactory.getLog(MultiThreadLogOutput.class);
    
    public OutputThread(LogOutput o, int capacity)
    {
        queue = new ArrayBlockingQueue<Item>(capacity);
        output = o;
    }
    
    public void add(byte[] bytes, GeneratedMessage msg)
    {
        try
        {
            // put waits for space. If the wait is interrupted, the error is logged and the record
            // is dropped.
            queue.put(new Item(bytes, msg));
        }
        catch (InterruptedException e)
        {
            LOG.error(Tools.formatError("Queue Log Error", e));
        }
    }

    // 当出现异常的时候，直接重启，保证线程不会停止。
    @Override
    public void run()
    {
        // The loop never exits. An exception from take or from output is logged and the next
        // record is taken.
        for (;;)
        {
            try
            {
                Item item = queue.take();
                output.output(item.getData(), item.getLog());
                // Only counted once output returns without throwing, so failed records are not
                // included.
                count += 1;
            }
            catch (Exception e)
            {
                LOG.error(Tools.formatError("Write Log Error", e));
            }
        }
    }
    
    public void config(StarConfig c)
    {
        output.config(c);
    }
    
    public void open(int id)
    {
        output.open(id);
    }
    
    public long getCount()
    {
        return count;
    }
    
    public int getQueueSize()
    {
        return queue.size();
    }
    
    public void getStat(Map<String,String> map)
    {
        output.getStat(map);
    }
}
