/*
 * A Storm bolt that decodes each tuple's "log" bytes into a protobuf builder of the configured log
 * type. It passes the builder through its processors in order and emits the re-encoded log, with
 * an empty "info" value, anchored to the input tuple. prepare starts a TTMonitor that reports
 * counts, the last log time and each processor's stats to ZooKeeper under "filling_bolt". It then
 * opens the processors with the task id. Every input is acked. When decoding or processing fails,
 * the error is logged and nothing is emitted.
 */
package com.cyrarex.lz.star.bolt;

import backtype.storm.task.OutputCollector;
import backtype.storm.task.TopologyContext;
import backtype.storm.topology.OutputFieldsDeclarer;
import backtype.storm.topology.base.BaseRichBolt;
import backtype.storm.tuple.Fields;
import backtype.storm.tuple.Tuple;
import backtype.storm.tuple.Values;

import com.cyrarex.lz.star.StarConfig;
import com.cyrarex.lz.star.Tools;
import com.cyrarex.lz.star.ZKTools;
import com.cyrarex.lz.star.monitor.TTMonitor;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StarBolt extends BaseRichBolt {
    public static final String ZK_OUTPUT_DIR = "filling_bolt";

	private static final long serialVersionUID = 2025379444267408417L;
	private Log LOG = LogFactory.getLog(StarBolt.class);
    /**
     * Processors run in insertion order and are serialized with the bolt. They must therefore be
     * added before the topology is submitted.
     */
    private List<LogProcessor> _processors;
    private String _logType;
    private transient OutputCollector _collector;
    private StarConfig config;
    /**
     * Both are read by the monitor's timer thread. count includes logs that decoded but were later
     * dropped by a failing processor.
     */
    private transient long count;
    private transient long lastTs;
    public StarBolt(String logType, StarConfig config) {
        _logType = logType;
        this.config = config;
        LOG.info(_logType);
        _processors = new ArrayList<LogProcessor>();
    }

    public void addProcessor(LogProcessor p) {
        _processors.add(p);
    }

    public int getProcessorCount() {
        return _processors.size();
    }

    public LogProcessor getProcessorInfo(int i) {
        return _processors.get(i);
    }

    @Override
    public void declareOutputFields(OutputFieldsDeclarer declarer) {
        declarer.declare(new Fields("log", "info"));
    }

    @Override
    public void prepare(Map stormConf, TopologyContext context, OutputCollector collector) {
        _collector = collector;
        count = 0;
        lastTs = 0;
        TTMonitor monitor = new TTMonitor() {
			private static final long serialVersionUID = -7137025062450787763L;

		@Override
            protected void updateStat() {
               // Each stat key is prefixed with the processor's simple class name, for example
               // "RegExprProcessor_url".
               for (LogProcessor processor : _processors) {
                    try {
                        HashMap<String, String> map = new HashMap<String, String>();
                        processor.getStat(map);
                        for(Map.Entry<String, String> entry : map.entrySet()) {
                           updateChild(processor.getClass().getSimpleName() + "_" + entry.getKey(), entry.getValue());
                        }
                    } catch (Exception e) {
                        LOG.error(Tools.formatError("StarBolt.updateStat", e));
                    }
                }
            }

            @Override
            protected int getQueueSize() {
                // A negative size tells the monitor to leave QueueSize out of the report.
                return -1;
            }

            @Override
            protected long getLastTupleTime() {
                return lastTs;
            }

            @Override
            protected long getEmitCount() {
                return count;
            }

            @Override
            protected void reset() {
                // Called by the monitor when the weekday changes, so count starts again each day.
                count = 0;
            }
        };
        String zookeeperCluster = config.get("StormZookeeperCluster");
        // "stat_interval" serves as both the first delay and the period in milliseconds of the
        // monitor's timer.
        monitor.open(config.getInt("stat_interval"), context.getThisTaskId(), config.getTopoName(), ZK_OUTPUT_DIR, ZKTools.startCuratorClient(zookeeperCluster));
        for (LogProcessor p : _processors) {
        	p.open(context.getThisTaskId());
        }
    }
    protected void process(GeneratedMessage.Builder builder) {
         for (LogProcessor p : _processors) {
            // Processors share one builder, so each one sees the fields set by the processors
            // before it.
            if (!p.accept(builder))
                continue;
            p.process(builder);
        }
    }
    private void process(Tuple input) {
        byte [] data = (byte[]) input.getValueByField("log");
        GeneratedMessage.Builder builder = StarConfig.createBuilder(_logType);
        try {
            builder.mergeFrom(data);
        } catch (InvalidProtocolBufferException e) {
            LOG.error(Tools.formatError("Log Process Error", e));
            return;
        }
        // lastTs comes from the log's own timestamp, not the wall clock.
        lastTs = config.getLogTime(builder);
        count++;
        try {
            process(builder);
        } catch (Throwable e) {
            LOG.error(Tools.formatError("Log Process Error", e));
            return;
        }
        byte [] output = builder.build().toByteArray();
        _collector.emit(input, new Values(output, ""));
    }
    @Override
    public void execute(Tuple input) {
        process(input);
        // Acked even when nothing was emitted, so failed logs are not replayed.
        _collector.ack(input);
    }
}
