/*
 * Write side of a queue cluster: one TTQueueSimpleOutput per cluster queue, created in init, which
 * rejects read clusters. A put without an index goes to the next queue in round-robin order,
 * starting from a random position so that several processes spread their writes. When "heartbeat"
 * is positive, a single-thread timer checks every second and sends a tagged empty message to any
 * queue left idle longer than that many milliseconds. close stops the timer, then closes each
 * output.
 */
package com.alibaba.tt.queue.impl;

import com.alibaba.tt.client.Message;
import com.alibaba.tt.client.TimeTunnelException;
import com.alibaba.tt.exception.TTQueueException;
import com.alibaba.tt.log.TTLog;
import com.alibaba.tt.queue.TTQueue;
import com.alibaba.tt.queue.TTQueueCluster;
import com.alibaba.tt.queue.TTQueueClusterOutput;
import com.alibaba.tt.queue.TTQueueOutput;
import com.alibaba.tt.util.Config;
import com.alibaba.tt.util.Util;

import java.lang.management.ManagementFactory;
import java.security.SecureRandom;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TTQueueClusterSimpleOutput implements TTQueueClusterOutput{
	private static final Logger log = LoggerFactory.getLogger(TTQueueClusterSimpleOutput.class);

	
    private final TTLog ttlog;
    private TTQueueOutput[] outs;
    /**
     * Round-robin counter, advanced only inside the synchronized getSeq.
     */
    private int w = 0;

    private ScheduledExecutorService heartbeattimer = null;
    /**
     * Idle threshold in milliseconds, from config "heartbeat" (default 300000); zero or less
     * starts no timer.
     */
    private long heartbeat;

    public TTQueueClusterSimpleOutput(TTLog log) throws TTQueueException {
        ttlog = log;
        init();
        // A random start spreads producers in different processes across queues instead of all
        // starting at queue 0. With zero queues, the % 0 throws ArithmeticException; the heartbeat
        // and outputs that init started are closed first.
        try {
            w = Math.abs(new SecureRandom((ManagementFactory.getRuntimeMXBean().getName() + System.nanoTime()).getBytes()).nextInt()) % getQueueNumber();
        } catch (ArithmeticException e) {
            close();
            throw e;
        }
        TTQueueClusterSimpleOutput.log.info(log.getName() + " init seq from " + w);
    }

    @Override
    public boolean put(String mes) throws TTQueueException, InterruptedException {
        return put(getSeq(), mes);
    }

    @Override
	public boolean put(byte[] mes) throws TTQueueException,
			InterruptedException {
    	return put(getSeq(),mes);
	}
    
    @Override
	public boolean put(Message message) throws TTQueueException,
			InterruptedException {
    	return put(getSeq(),message);
	}

    @Override
    public boolean put(int qseq, String mes) throws IndexOutOfBoundsException, TTQueueException, InterruptedException {
        // Explicit indexes must lie in [0, queue count); a TimeTunnelException from the queue is
        // rethrown as TTQueueException.
        if (qseq < 0 || qseq >= outs.length) { throw new IndexOutOfBoundsException(); }
        try {
            return outs[qseq].put(mes);
        } catch (TimeTunnelException e) {
            throw new TTQueueException(e);
        }
    }
    
    @Override
	public boolean put(int qseq, byte[] mes) throws IndexOutOfBoundsException,
			TTQueueException, InterruptedException {
    	if (qseq < 0 || qseq >= outs.length) { throw new IndexOutOfBoundsException(); }
        try {
            return outs[qseq].put(mes);
        } catch (TimeTunnelException e) {
            throw new TTQueueException(e);
        }
	}
    
    @Override
	public boolean put(int qseq, Message message)
			throws IndexOutOfBoundsException, TTQueueException,
			InterruptedException {
    	if (qseq < 0 || qseq >= outs.length) { throw new IndexOutOfBoundsException(); }
    	log.debug("TTQueueClusterSimpleOutput#put message #{}",qseq);
        try {
            return outs[qseq].put(message);
        } catch (TimeTunnelException e) {
            throw new TTQueueException(e);
        }
	}

    private synchronized int getSeq() {
        // floorMod keeps the result in range after w overflows. For example, once w wraps to
        // Integer.MIN_VALUE with 3 queues, floorMod gives 1, whereas % would give -2.
        return Math.floorMod(w++, outs.length);
    }

    private void init() throws TTQueueException {
        if (ttlog.getQC().getType() != AccessType.W) throw new TTQueueException(
                "Permission denied,queue cluster is read only");
        TTQueue[] queues = ttlog.getQC().getQueues();
        outs = new TTQueueOutput[queues.length];
        for (int n = 0; n < queues.length; n++) {
            outs[n] = new TTQueueSimpleOutput(queues[n], ttlog);
        }
        // A non-numeric value throws NumberFormatException out of the constructor.
        heartbeat = Long.parseLong(Config.getWithDefault("heartbeat", "300000"));
        if(heartbeat>0){
        	startHeartbeat();
        }
        
        log.info("init success!");
    }

    @Override
    public synchronized void close() {
    	if (heartbeattimer != null) {
			// shutdownNow interrupts a heartbeat run in progress. Nulling the field makes a second
			// close skip the timer.
			heartbeattimer.shutdownNow();
			heartbeattimer = null;
		}
        if (outs != null) {
            for (int i = 0; i < outs.length; i++) {
                if (outs[i] != null) outs[i].close();
            }
        }
    }

    @Override
    public int getQueueNumber() {
        return outs.length;
    }

    @Override
    public TTQueueCluster getQC() {
        return ttlog.getQC();
    }
    
    private void startHeartbeat(){
    	heartbeattimer = Executors.newSingleThreadScheduledExecutor(Util.newThreadFactory("HeartBeat Timer"));
    	heartbeattimer.scheduleWithFixedDelay(new Runnable(){
			@Override
			public void run() {
				for(TTQueueOutput out : outs){
					// For example, with the default 300000 and a queue last accessed 301 seconds
					// ago, a heartbeat is sent. Because the delay is fixed, each check starts one
					// second after the previous run ends.
					if(System.currentTimeMillis()-out.getAccessTime()>heartbeat){
						Message message = new Message("".getBytes());
						message.setTag("heartbeat");
						// Carries the local IP and the current time in whole seconds as message
						// properties.
						message.addPropValue("host_ip",Util.IP);
						message.addPropValue("file_ctime",String.valueOf(TickTimer.currentTimeMillis()/1000));
						try {
							if(out.put(message)){
								log.info("send heartbeat to "+out.getQueue().getName() + " success.");
							}else{
								log.info("send heartbeat to "+out.getQueue().getName() + " failed.");
							}
						} catch (TTQueueException e) {
							// Errors are only logged, so one failing queue neither stops the scan
							// of the others nor throws out of run(). An exception escaping run()
							// would cancel all later runs of a scheduleWithFixedDelay task.
							log.error("send heartbeat to "+out.getQueue().getName() + " failed.",e);
						}catch (Exception e) {
							log.error("send heartbeat to "+out.getQueue().getName() + " failed.",e);
						}
					}
				}
			}
    		
    	},1000,1000,TimeUnit.MILLISECONDS);
    	log.info("TTQueueClusterSimpleOutput startHeartbeat success!");
    }
}
