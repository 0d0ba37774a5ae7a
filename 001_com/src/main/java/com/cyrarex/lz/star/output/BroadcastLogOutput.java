/*
 * Fans every log record out to subscribers listed as children of a ZooKeeper parent node for the
 * topology, running one SendDataThread per enabled subscriber on a shared thread pool. config
 * reads the cluster, topology, refresh interval and queue length, and must run before open. open
 * creates the pool, the thread map and the Curator client, sets a watch on the parent and starts a
 * timer. Both the watch listener and the timer call refreshConnection, which brings the thread map
 * in line with the current children. output hands each record to every running thread, and getStat
 * reports each thread's counters.
 */
package com.cyrarex.lz.star.output;

import com.cyrarex.lz.star.StarConfig;
import com.cyrarex.lz.star.Tools;
import com.cyrarex.lz.star.ZKTools;
import com.cyrarex.lz.star.output.broadcast.SendDataThread;
import com.cyrarex.lz.star.output.broadcast.SubscriberInfo;
import com.google.common.collect.Sets;
import com.google.protobuf.GeneratedMessage;
import com.netflix.curator.framework.CuratorFramework;
import com.netflix.curator.framework.api.CuratorEvent;
import com.netflix.curator.framework.api.CuratorEventType;
import com.netflix.curator.framework.api.CuratorListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;

/**
 * 把数据广播给多个接收者。
 * 
 * 
 */
public class BroadcastLogOutput implements LogOutput
{
    private static final long serialVersionUID = 397859909933671702L;
    
    private static Log LOG = LogFactory.getLog(BroadcastLogOutput.class);
    
    /**
     * ZooKeeper connection string from StormZookeeperCluster, also used to build a new client
     * after a failed refresh.
     */
    private String   cluster;
    
    /**
     * Topology name; it selects the parent node whose children are the subscribers.
     */
    private String   topo;
    
    /**
     * Transient, so it is not serialized and is only set once open runs; refreshConnection
     * replaces it after any error.
     */
    private transient CuratorFramework client;
    
    private transient ExecutorService service;
    
    /**
     * Queue bound given to each new SubscriberInfo; 0 when broadcast_queue_length is not set.
     */
    private int      _max_queue_size;
    
    /**
     * Period of the refresh timer in milliseconds, 5000 by default.
     */
    private int      refresh_interval;
    
    private StarConfig config;
    
    // 这个map加了synchronized
    private transient Map<String, SendDataThread> threadMap;
    
    @Override
    public void config(StarConfig cfg)
    {
        config = cfg;
        cluster = config.get("StormZookeeperCluster");
        topo = config.getTopoName();
        refresh_interval = config.getInt("refresh_interval", 5000);
        _max_queue_size = config.getInt("broadcast_queue_length", 0);
        
        LOG.info("subscribe parent:" + SubscriberInfo.getZKParent(topo));
    }
    
    /**
     * Closes every send thread but leaves it in the map. It is synchronized with
     * refreshConnection, the only method that changes the map, so the loop sees a stable set.
     * threadMap is null until open has run.
     */
    public synchronized void terminate()
    {
        for (SendDataThread info : threadMap.values())
        {
            info.close();
        }
    }
    
    /**
     * Returns null when no thread is running for that subscriber id.
     */
    SendDataThread getBroadcastThread(String id)
    {
        return threadMap.get(id);
    }
    
    /**
     * Closes threads whose node has gone, starts a thread for each new node that is enabled and
     * names a cluster, and closes threads whose node is now disabled. A thread for an id that is
     * still enabled is kept as it is. The method is synchronized because the timer thread and the
     * ZooKeeper event thread both call it.
     */
    private synchronized void refreshConnection()
    {
        try
        {
            String parent = SubscriberInfo.getZKParent(topo);
            // The children are copied into a set so that Sets.difference can compare them with the
            // running ids.
            Set<String> children = new HashSet<String>(
                (Collection<String>) client.getChildren().forPath(parent));
            // The keys are copied so that removing entries below does not change the set being
            // compared.
            Set<String> currentThreads = new HashSet<String>(threadMap.keySet());
            // 找出old比new多的部分，意味着有一些连接已经断开
            for (String dead : Sets.difference(currentThreads, children))
            {
                SendDataThread info = threadMap.remove(dead);
                if (info == null)
                {
                    continue;
                }
                LOG.info(String.format("%s Detect %s dead, close connection.",
                    Tools.getIdAndHost(), dead));
                info.close();
            }
            
            // 遍历每一个节点，看一下是否需要产生新连接，是否需要断开老的节点关注。
            for (String id : children)
            {
                String node = SubscriberInfo.getZKPath(topo, id);
                // Every refresh reads each child's data as UTF-8 and parses it into a new
                // SubscriberInfo, even for ids that already have a thread.
                String data = new String(client.getData().forPath(node), "UTF-8");
                SubscriberInfo info = new SubscriberInfo(topo, id);
                info.setMaxQueueSize(_max_queue_size);
                info.parse(data);
                SendDataThread oldInfo = threadMap.get(id);
                if (oldInfo == null) // 新增的节点
                {
                    // A new node that has no cluster or is disabled gets no thread. Because it is
                    // checked again on every refresh, it starts once it becomes valid.
                    if(info.getCluster() == null || !info.isEnable())
                    {
                        continue;
                    }
                    
                    SendDataThread senddata = new SendDataThread(info, config);
                    threadMap.put(id, senddata);
                    service.execute(senddata);
                }
                else
                // 老节点，判断是否配置修改
                {
                    // A disabled node is removed and closed. If it is enabled again, the next
                    // refresh treats it as new and starts a new thread.
                    if (info.isEnable() == false) // 该广播接受者被禁用
                    {
                        threadMap.remove(id);
                        oldInfo.close();
                        LOG.info(String.format("%s Detect %s disabled, close connection.",
                            Tools.getIdAndHost(), id));
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, such as a child disappearing between getChildren and getData, ends the
            // whole pass and replaces the client. Threads already started stay in place, and the
            // next timer tick tries again.
            LOG.error(Tools.formatError("BroadcastLogOutput.refresh", e));
            client.close();
            client = ZKTools.startCuratorClient(cluster);
        }
    }
    
    /**
     * 这个函数城会被系统自动调用。
     * 
     * @param id
     *            worker的标识。
     */
    @Override
    public void open(int id)
    {
        // Fixed pool of 100 threads shared by all the SendDataThreads submitted in
        // refreshConnection.
        service = Executors.newFixedThreadPool(100);
        // A synchronized map, because output and getStat read it on caller threads while
        // refreshConnection changes it.
        threadMap = Collections.synchronizedMap(new HashMap<String, SendDataThread>());
        
        final String parent = SubscriberInfo.getZKParent(topo);
        client = ZKTools.startCuratorClient(cluster);
        try
        {
            // 只对父节点进行watch，而不对子节点进行watch
            if (client.checkExists().forPath(parent) == null)
            {
                throw new IllegalStateException("No directory in Zookeeper:" + parent);
            }
            client.getChildren().watched().forPath(parent);
        }
        catch (Exception e)
        {
            LOG.error(Tools.formatError("BroadcastLogOutput.open", e));
        }
        client.getCuratorListenable().addListener(new CuratorListener() {
            
            @Override
            public void eventReceived(CuratorFramework c, CuratorEvent event)
                throws Exception
            {
                // The watch is set again after every watched event, not only after child changes,
                // because a ZooKeeper watch fires only once.
                if (event.getType() == CuratorEventType.WATCHED)
                {
                    WatchedEvent topoEvent = event.getWatchedEvent();
                    Watcher.Event.EventType type = topoEvent.getType();
                    if (type == Watcher.Event.EventType.NodeChildrenChanged)
                    {
                        refreshConnection();
                    }
                    // 由于只watch父节点，因此，一次watch过程结束之后，
                    // 需要重新设立watch
                    synchronized (BroadcastLogOutput.this)
                    {
                        client.getChildren().watched().forPath(parent);
                    }
                }
            }
        });
        
        LOG.info("Start zookeeper watch!");
        // Calls refreshConnection at once and then every refresh_interval ms, so subscribers are
        // found even when a watch event is missed.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run()
            {
                refreshConnection();
            }
        }, 0, refresh_interval);
    }
    
    @Override
    public void output(byte[] bytes, GeneratedMessage log)
    {
        // The values are copied first, so a concurrent refresh cannot disturb the loop. A thread
        // removed after the copy still gets this record.
        List<SendDataThread> threadList = new ArrayList<SendDataThread>(threadMap.values());
        for (SendDataThread info : threadList)
        {
            info.addData(bytes, log);
        }
    }
    
    @Override
    public void getStat(Map<String, String> map)
    {
        // getStat can be called before open, while threadMap is still null.
        if(threadMap == null)
        {
            return;
        }
        for (SendDataThread worker : threadMap.values())
        {
            StringBuilder sb = new StringBuilder();
            // Each subscriber's entry is three name=value lines separated by newlines, as the
            // LogOutput getStat contract requires.
            sb.append(String.format("%s=%d\n", "QueueLen", worker.getQueue().size()));
            sb.append(String.format("%s=%d\n", "SendCount", worker.getSendCount()));
            sb.append(String.format("%s=%d\n", "IgnoreCount", worker.getIgnoreCount()));
            map.put(worker.getId(), sb.toString());
        }
    }
}
