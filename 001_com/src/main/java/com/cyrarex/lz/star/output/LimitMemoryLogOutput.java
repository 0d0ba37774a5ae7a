/*
 * Wraps another LogOutput, named by limitmemory_target, and drops records while the process uses
 * too much memory. config builds and configures the target and must run before open. A timer
 * started in open reads the process's VmRss every mem_check_interval ms. When VmRss is above
 * memory_limit, the timer sets ignoreLeft to ignore_count and sends an alert. output then throws
 * away that many records before it forwards again, and getStat just passes through to the target.
 */
package com.cyrarex.lz.star.output;

import com.cyrarex.lz.star.StarConfig;
import com.cyrarex.lz.star.Tools;
import com.cyrarex.lz.star.monitor.WangWangAlert;
import com.google.protobuf.GeneratedMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 限制内存输出日志类。
 * 
 * 
 */
public class LimitMemoryLogOutput implements LogOutput
{
    private static final long serialVersionUID = 358390532077833100L;

    // 具体的目标类，可以实现最终的输出。
    private LogOutput         target;
    
    private StarConfig          config;
    
    /**
     * Compared directly with the VmRss value, so it uses the same unit; the alert text calls it
     * kb.
     */
    private int               memLimit;
    
    private int               ignoreCount;
    
    // 标记当前还要丢弃多少个数据。
    private volatile int      ignoreLeft;
    
    private transient WangWangAlert   alert;
    
    protected Log             LOG = LogFactory.getLog(this.getClass());
    
    private transient Timer   timer;
    
    @Override
    public void config(StarConfig cfg)
    {
        config = cfg;
        try
        {
            // The target class needs a public no-argument constructor. Any failure to load or
            // build it is rethrown as IllegalStateException.
            String targetName = cfg.get("limitmemory_target");
            Class<?> clazz = Class.forName(targetName);
            target = (LogOutput) clazz.newInstance();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
        
        // The target gets the same config, so its settings sit beside the memory-limit settings.
        target.config(cfg);
    }
    
    @Override
    public void open(final int id)
    {
        ignoreCount = config.getInt("ignore_count");
        memLimit = config.getInt("memory_limit");
        int memCheckInterval = config.getInt("mem_check_interval");
        
        timer = new Timer();
        // The first check runs one interval after open, then once every interval.
        timer.schedule(new TimerTask() {
            @Override
            public void run()
            {
                HashMap<String, String> map = new HashMap<String, String>();
                try
                {
                    Tools.getProcessInfo(map);
                    // A missing or non-numeric VmRss makes parseLong throw. That is only logged
                    // and leaves ignoreLeft as it was.
                    long memory = Long.parseLong(map.get("VmRss"));
                    if (memory > memLimit)
                    {
                        // The counter is reset, not increased. For example, with ignore_count
                        // 1000, two over-limit checks in a row leave 1000 to drop, counted from
                        // the second check.
                        ignoreLeft = ignoreCount;
                        alert.alert("WriteToHBaseProcessor Memory Alert", String.format(
                            "%s uses memory %d kb, exceed limit %d kb, "
                                + "following %d log will be thrown away!",
                            Tools.getIdAndHost(), memory, memLimit, ignoreCount));
                    }
                    
                }
                catch (Exception e)
                {
                    LOG.error(Tools.formatError(String.format("LimitMemoryLogOutput Timer:"), e));
                }
            }
        }, memCheckInterval, memCheckInterval);
        
        // Starting at 0 means nothing is dropped until a check finds the process over the limit.
        ignoreLeft = 0;
        alert = new WangWangAlert(config.get("alert_user"));
        target.open(id);
    }
    
    @Override
    public void output(byte[] bytes, GeneratedMessage log)
    {
        // Each dropped record lowers the counter by one. At 0, records go to the target again.
        if(ignoreLeft > 0)
        {
            ignoreLeft --;
            return;
        }
        target.output(bytes, log);
    }
    
    @Override
    public void getStat(Map<String, String> map)
    {
        target.getStat(map);
    }
}
