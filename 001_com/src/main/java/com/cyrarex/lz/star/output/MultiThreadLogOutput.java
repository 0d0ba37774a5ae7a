/*
 * Spreads output over output_threads workers. Each worker is an OutputThread that owns its own
 * instance of the multithread_target class and a queue of queue_size records. open builds,
 * configures and opens each instance, then starts one plain Thread per worker. output puts each
 * record on the worker whose queue is shortest at that moment. getStat merges each worker's queue
 * size, count and wrapped statistics under the worker's index.
 */
package com.cyrarex.lz.star.output;

import com.cyrarex.lz.star.StarConfig;
import com.google.protobuf.GeneratedMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * 多线程LogOutput的封装。本类可以把log输出工作放到多个线程中进行。
 * 
 * 主要配置参数包括：
 * multithread_target : 实现了LogOutput接口的类的具体名称。
 * output_threads : 线程打开的数量。
 * 
 * 
 */
public class MultiThreadLogOutput implements LogOutput
{
    private static final long serialVersionUID = -3487560888293832161L;
    private StarConfig config;
    /**
     * One entry per worker; null until open runs.
     */
    private OutputThread[] runner;
    
    @Override
    public void config(StarConfig cfg)
    {
        config = cfg;
    }
    
    @Override
    public void open(int id)
    {
        // output starts its search from runner[0], so at least one thread is needed.
        int threads = config.getInt("output_threads");
        int capacity = config.getInt("queue_size");
        try
        {
            String targetName = config.get("multithread_target");
            Class<?> clazz = Class.forName(targetName);
            runner = new OutputThread[threads];
            for (int i = 0; i < threads; ++i)
            {
                runner[i] = new OutputThread((LogOutput) clazz.newInstance(), capacity);
                runner[i].config(config);
                // Each instance is opened with its index i, not the id given to this open. For
                // example, a WriteToFileProcessor whose path contains %d writes one file per
                // index.
                runner[i].open(i);
                (new Thread(runner[i])).start();
            }
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }
    
    @Override
    public void output(byte[] bytes, GeneratedMessage msg)
    {
        int i = 0;
        // Linear search for the shortest queue, where ties keep the lowest index. Sizes 3, 1, 1
        // choose index 1.
        for (int j = 1; j < runner.length; j += 1)
        {
            if (runner[j].getQueueSize() < runner[i].getQueueSize())
            {
                i = j;
            }
        }
        // add blocks while the chosen queue is full, which holds up the caller.
        runner[i].add(bytes, msg);
    }
    
    @Override
    public void getStat(Map<String, String> map)
    {
        for(int i = 0; i < runner.length; ++i)
        {
            StringBuilder value = new StringBuilder();
            value.append("QueueSize = ");
            value.append(runner[i].getQueueSize());
            value.append("\nCount = ");
            value.append(runner[i].getCount());
            Map<String, String> lmap = new HashMap<String, String>();
            runner[i].getStat(lmap);
            for(Map.Entry<String, String> entry : lmap.entrySet())
            {
                // Each inner stat line is prefixed with its key, so key a with line QueueLen=2
                // becomes a_QueueLen=2.
                for(String s : entry.getValue().split("\n"))
                {
                    value.append("\n");
                    value.append(entry.getKey() + "_" + s);
                }
            }
            map.put(String.valueOf(i), value.toString());
        }
    }
    
    /**
     * This accessor and the two below need open to have run.
     */
    public int getThreads()
    {
        return runner.length;
    }
    
    public int getQueueSize(int i)
    {
        return runner[i].getQueueSize();
    }
    
    public long getWriteCount(int i)
    {
        return runner[i].getCount();
    }
}
