/*
 * Consumer loop that turns messages from a MessageConsumer into protobuf logs and puts their
 * serialized bytes on a shared blocking queue. The constructor loads the builder class named by
 * log_builder through reflection and configures it. run then loops forever: it gets an iterator,
 * builds zero or more logs per message, records per-destination-type counts and log times, and
 * blocks on the queue when it is full. getStatus and getLastTupleTime read that recorded state for
 * monitoring.
 */
package com.cyrarex.lz.star.spout;

import com.cyrarex.lz.star.StarConfig;
import com.cyrarex.lz.star.Tools;
import com.cyrarex.lz.star.monitor.StatInfo;
import com.google.protobuf.GeneratedMessage;
import com.taobao.timetunnel.client.Message;
import com.taobao.timetunnel.client.MessageConsumer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 从常规消息系统中读取数据，转化为一致的protobuf格式后
 * 放入到消息队列中
 *
 */
public class TTLogReader implements Runnable {
	private Log LOG = LogFactory.getLog(TTLogGenerator.class);
	private transient MessageConsumer consumer;
	public static final byte TIMETUNNEL_DELIMITER = (byte) '\n';
	/**
	 * Keyed by the destination type the config derives from each log; an entry is created the
	 * first time a type appears and is never removed.
	 */
	private Map<String, StatInfo> receiveCountMap;
	private BlockingQueue<byte[]> queue;
	
	private TTLogBuilder logBuilder;
	private StarConfig starConfig;

	/**
	 * Log time of the most recently queued log, from starConfig.getLogTime; 0 until the first log
	 * is read.
	 */
	private long lastTs;
	
	@SuppressWarnings("unchecked")
	public TTLogReader(BlockingQueue<byte[]> queue,
			MessageConsumer consumer, StarConfig starConfig) {
		this.queue = queue;
		this.consumer = consumer;
		this.receiveCountMap = new HashMap<String, StatInfo>();
		
		this.starConfig = starConfig;
		//通过反射构造LogBuilder
        String logBuilderClass = starConfig.get("log_builder");
        if(logBuilderClass == null) {
        	throw new IllegalStateException("Missing log_builder config");
        }
        
        try {
        	// The class needs an accessible no-argument constructor; any failure to load, create
        	// or cast it is rethrown as IllegalStateException, so construction fails.
        	logBuilder = ((Class<? extends TTLogBuilder>)Class.forName(logBuilderClass)).newInstance();
        	
        	LOG.info("TTLogBuilder " + logBuilderClass);
        } catch(Exception e) {
            throw new IllegalStateException(e);        	
        }
        
        logBuilder.config(starConfig);
	}

	public Map<String, StatInfo> getReceiveCountMap() {
		return receiveCountMap;
	}

	public void run() {
		while (true) {
			Iterator<Message> iterator = null;
			try {
				iterator = consumer.iterator();
			} catch (Exception e) {
				// Waits 100 ms and retries without limit; an interrupt during the wait is ignored.
				LOG.error("TT consumer.iterator() failed:" + e.getMessage());
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
				}
				continue;
			}

			// Once the iterator is exhausted, the outer loop asks the consumer for a new one.
			while (iterator != null && iterator.hasNext()) {
				Message msg = iterator.next();

				List<GeneratedMessage> messages = null;
				try {
					// If build throws anything, errors included, the message is logged and skipped
					// and the rest of the iterator is still read.
					messages = logBuilder.build(msg.getTag(), msg.getData());
				} catch (Throwable e) {
					LOG.error(Tools.formatError("Parse TT Log:", e));
					continue;
				}
				
				for (GeneratedMessage log : messages) {
					String destType = starConfig.getDestType(log);
					StatInfo l = receiveCountMap.get(destType);
					if (l == null) {
						l = new StatInfo();
						receiveCountMap.put(destType, l);
					}

					l.update();	
					// Follows arrival order rather than keeping the largest time, so a late log
					// moves it backwards.
					lastTs = starConfig.getLogTime(log);
					l.setLastReceivedLogTime(lastTs);

					try {
						byte[] result = log.toByteArray();
						// put blocks while the queue is full, which pauses reading from the
						// consumer until the spout drains it; on interrupt this log is dropped and
						// the loop goes on.
						this.queue.put(result);
					} catch (InterruptedException e) {
						LOG.error(Tools.formatError("TTLogReader", e));
					}
				}
			}
			

		}
	}

	/**
	 * One "key = value" line each for the builder's error count and last error message, then, for
	 * each destination type X, an X_count line and an X_last_time line with the formatted time.
	 */
	public String getStatus() {
		StringBuilder sb = new StringBuilder();
		sb.append("error_count = ");
		sb.append(logBuilder.getErrorCount());
		sb.append("\n");
		
		sb.append("error_msg = ");
		sb.append(logBuilder.getLastErrorMsg());
		sb.append("\n");

		for (Map.Entry<String, StatInfo> entry : this.receiveCountMap
				.entrySet()) {
			StatInfo statInfo = entry.getValue();

			sb.append(entry.getKey());
			sb.append("_count");
			sb.append(" = ");
			sb.append(statInfo.getCount());
			sb.append("\n");
			
			sb.append(entry.getKey());
			sb.append("_last_time");
			sb.append(" = ");
			sb.append(Tools.formatTime(statInfo.getLastReceivedLogTime()));
			sb.append("\n");
		}
		
		return sb.toString();
	}

    public long getLastTupleTime() {
        return lastTs;
    }
}
