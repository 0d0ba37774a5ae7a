/*
 * A Storm bolt that decodes the "log" bytes of each tuple into the configured message type. It
 * records the log's time and a count, then hands both the raw bytes and the parsed message to its
 * LogOutput. The TTMonitor opened in prepare reads those counters and the output's stats on its
 * own schedule. prepare must run before execute, because the collector and the output are only
 * opened there.
 */
package com.cyrarex.lz.star.bolt;

import backtype.storm.task.OutputCollector;
import backtype.storm.task.TopologyContext;
import backtype.storm.topology.OutputFieldsDeclarer;
import backtype.storm.topology.base.BaseRichBolt;
import backtype.storm.tuple.Tuple;

import com.cyrarex.lz.star.StarConfig;
import com.cyrarex.lz.star.Tools;
import com.cyrarex.lz.star.ZKTools;
import com.cyrarex.lz.star.monitor.TTMonitor;
import com.cyrarex.lz.star.output.LogOutput;
import com.google.protobuf.GeneratedMessage;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Hands each log to its LogOutput, which is configured before the topology is submitted and
 * opened with the task id. The output's stats go to ZooKeeper under /<topo>/<name>.
 */
public class OutputBolt extends BaseRichBolt {
	private static final long serialVersionUID = -2180345573436201512L;
	private Log LOG = LogFactory.getLog(OutputBolt.class);
	private String name;
	private LogOutput output;
	private StarConfig config;
	/**
	 * The transient fields start empty or zero on each worker after deserialization, and prepare
	 * sets the collector.
	 */
	private transient OutputCollector collector;
	private transient long count;
	private transient long lastTs;

	public OutputBolt(String name, LogOutput output, StarConfig config) {
		this.name = name;
		this.output = output;
		this.config = config;
	}

	public String getName() {
		return name;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void prepare(Map stormConf, TopologyContext context, OutputCollector collector) {
		this.collector = collector;
		TTMonitor monitor = new TTMonitor() {
			private static final long serialVersionUID = 1915337464932404069L;

			@Override
			protected void updateStat() {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					output.getStat(map);
					for (Map.Entry<String, String> entry : map.entrySet())
						updateChild(entry.getKey(), entry.getValue());
				} catch (Exception e) {
					LOG.error(Tools.formatError("OutputBolt.updateStat", e));
				}
			}

			@Override
			protected int getQueueSize() {
				// This bolt keeps no queue of its own, so it reports -1.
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
				// Only count restarts at zero here; lastTs keeps its last value.
				count = 0;
			}
		};
		// stat_interval is required, and getInt throws if it is missing. Each task opens its own
		// ZooKeeper client.
		monitor.open(config.getInt("stat_interval"), context.getThisTaskId(), config.getTopoName(), name,
				ZKTools.startCuratorClient(config.get("StormZookeeperCluster")));
		output.open(context.getThisTaskId());
	}

	@Override
	public void execute(Tuple input) {
		byte[] data = (byte[]) input.getValueByField("log");
		try {
			// A failed parse or output is only logged, and the tuple is still acked below, so it
			// is never replayed.
			GeneratedMessage log = (GeneratedMessage) StarConfig.createBuilder(config.getLogType()).mergeFrom(data).build();
			lastTs = config.getLogTime(log);
			count++;
			output.output(data, log);
		} catch (Exception e) {
			LOG.error(Tools.formatError("Log Output Error", e));
		}
		collector.ack(input);
	}

	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) {
	}
}
