/*
 * Storm spout that drains a bounded in-memory queue of serialized log records and emits each one
 * as a two-field tuple. open builds the queue with capacity max_queue_size and hands it to the
 * LogGenerator, which fills it; nextTuple blocks on the same queue and counts each record it
 * emits. A monitor reports generator stats, queue depth and the emit count through a Curator
 * client. When emit_check_period is positive, a timer task compares the count between periods and
 * raises an alert if it has not moved. The constructor needs a config with max_queue_size, and
 * open must run before nextTuple.
 */
package com.cyrarex.lz.star.spout;

import backtype.storm.spout.SpoutOutputCollector;
import backtype.storm.task.TopologyContext;
import backtype.storm.topology.OutputFieldsDeclarer;
import backtype.storm.topology.base.BaseRichSpout;
import backtype.storm.tuple.Fields;
import backtype.storm.tuple.Values;

import com.cyrarex.lz.star.StarConfig;
import com.cyrarex.lz.star.Tools;
import com.cyrarex.lz.star.ZKTools;
import com.cyrarex.lz.star.monitor.TTMonitor;
import com.cyrarex.lz.star.monitor.WangWangAlert;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 负责从某个消息订阅器中
 * 经过TTLogBuilder转化成一致的Protobuf格式日志
 * 并发射tuple<byte[], String>
 *
 */
public class StarSpout extends BaseRichSpout {
	private static final long serialVersionUID = 6839919432321362295L;
	private LogGenerator _generator;
	private Log LOG = LogFactory.getLog(StarSpout.class);
    private BlockingQueue<byte[]> _queue;
    private SpoutOutputCollector _collector;
    private String name;
    /**
     * Read in the constructor but only used in open; ArrayBlockingQueue rejects a capacity below
     * 1, so the configured value must be at least 1 or open throws.
     */
    private int max_queue_size = 0;
    /**
     * Shared by nextTuple (increments), the monitor (reads and resets) and the timer task
     * (compares across runs); being transient, it is 0 in the deserialized spout regardless of the
     * initializer.
     */
    private transient long count = 0;
    private StarConfig config;
    /**
     * Milliseconds; open replaces the 5000 default with the configured value, and zero or less
     * disables the stall check.
     */
    private int emit_check_period = 5000;
    
    public StarSpout(LogGenerator generator, String name, StarConfig conf) {
        _generator = generator;
        this.name = name;
        this.config = conf;
        
        max_queue_size = conf.getInt("max_queue_size");
    }

    public LogGenerator getLogGenerator() {
        return _generator;
    }

    private final class TTSpoutMonitor extends TTMonitor {
		private static final long serialVersionUID = -7137025062450787763L;
		@Override
        protected void updateStat() {
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                // The generator fills the map with its own statistics, and each key/value pair is
                // published as a child entry of the monitor.
                _generator.getStat(map);
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    updateChild(entry.getKey(), entry.getValue());
                }
            }
            catch (Exception e) {
                LOG.error(Tools.formatError("StarBolt.updateStat", e));
            }
        }

        @Override
        protected int getQueueSize() {
            return _queue.size();
        }

        @Override
        protected long getLastTupleTime() {
            return _generator.getLastTupleTime();
        }
        
        @Override
        protected long getEmitCount() {
        	return count;
        }
        
		@Override
		protected void reset() {
			count = 0;
		}
    }
    
    /**
     * 检查在consume Log中topic_name的所有消息合并后的订阅者有没有发射tuple
     * 每emit_check_period判断一次，如果没有
     * 则旺旺报警
     */
    private final class CheckEmitTask extends TimerTask {
    	/**
    	 * Starts at 0, so if nothing is emitted before the first run, that first check alerts.
    	 */
    	private long last_count = 0;
    	private WangWangAlert alert;
    	
    	public CheckEmitTask(String alert_user) {
    		alert = new WangWangAlert(alert_user);
    	}
    	
		@Override
		public void run() {
			// If count has not changed since the previous run, nothing was emitted during the last
			// period, and the alert fires on every run until emission resumes. A reset of count to
			// 0 by the monitor is a change, not a stall.
			if(last_count == count) {
				alert.alert("No Log Emit On " + config.get("topic"),
						String.format("No log has been received since last %d seconds:<br>topo:%s,<br>topic:%s,<br> subsciber_id:%s,<br> host:%s", 
								emit_check_period / 1000, config.getTopoName(), config.get("topic"), config.get("subscriber"),Tools.getIdAndHost()));
			} 
			
			// Stored after the check so the next run compares against this period's value.
			last_count = count;
		}
    }

	@SuppressWarnings("rawtypes")
	public void open(Map conf, TopologyContext context, SpoutOutputCollector collector) {
        _collector = collector;
        // The only buffer between the generator and nextTuple; its capacity bounds how many
        // records can wait to be emitted.
        _queue = new ArrayBlockingQueue<byte[]>(max_queue_size);
        

        @SuppressWarnings("rawtypes")
		TTMonitor monitor = new TTSpoutMonitor();
        String zookeeperCluster = config.get("StormZookeeperCluster");

        // The monitor gets the configured stat_interval, this task's id, the topology name, the
        // spout name and a new Curator client on the configured ZooKeeper cluster.
        monitor.open(
                config.getInt("stat_interval"),
                context.getThisTaskId(), 
                config.getTopoName(),
                name,
                ZKTools.startCuratorClient(zookeeperCluster)
        );
        
        // The generator receives this same queue instance, so whatever it adds is what nextTuple
        // takes.
        _generator.open(_queue, name, context.getThisTaskId());
        
        emit_check_period = config.getInt("emit_check_period");
        
        if(emit_check_period > 0) {
        	Timer timer = new Timer();
        	
        	// First check runs one full period after open, then repeats at that period; each open
        	// starts its own Timer thread.
        	timer.schedule(new CheckEmitTask(config.get("alert_user")), emit_check_period, emit_check_period);
        }
    }

    public void nextTuple() {
        byte[] msg = null;
        try {
            // take waits until a record is available, so this call returns without emitting only
            // when the thread is interrupted.
            msg = _queue.take();
        }
        catch (InterruptedException e) {
            LOG.error(Tools.formatError("StarSpout Error", e));
            return;
        }

        if (msg == null) return;
        
        count++;
        // Values are the record bytes and an empty info string, and the message id "1" is the
        // value fail later receives.
        _collector.emit(
        		new Values(msg, ""), "1" /* MessageID*/ );
    }
    
    @Override
    public void fail(Object msgId) {
        // The record is not put back in the queue here, so a failed tuple is not emitted again by
        // this spout.
        super.fail(msgId);
        LOG.error("tuple with id "+msgId+"is failed");
    }

	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) {
		// Field order matches the values emitted in nextTuple: record bytes first, then the
		// string.
		declarer.declare(new Fields("log", "info"));
	}
}
