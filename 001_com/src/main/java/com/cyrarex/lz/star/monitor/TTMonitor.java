/*
 * A periodic status reporter. open stores the task identity and the ZooKeeper client, then starts
 * a Timer. Each run builds a text report of process, port and throughput figures, writes it to the
 * node "/topo/name/taskid", and then calls updateStat. updateStat lets subclasses write extra
 * nodes through updateChild. Subclasses supply counters and the last tuple time through the
 * abstract methods. reset is called on the first run after the weekday changes. With a null
 * client, both update methods return without writing.
 */
package com.cyrarex.lz.star.monitor;

import com.cyrarex.lz.star.Tools;
import com.netflix.curator.framework.CuratorFramework;

import java.io.IOException;
import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.zookeeper.CreateMode;

public abstract class TTMonitor implements Serializable {
	private static final long serialVersionUID = -8414021557949009288L;
	public static final String ZK_NAMESPACE = "/star_storm";
    protected Log LOG = LogFactory.getLog(getClass());
    /**
     * Transient, so open must run after deserialization before any update can reach ZooKeeper.
     */
    private transient CuratorFramework client;

    /**
     * lastTime and lastEmitCount keep the previous run's clock and emit count for the rate
     * calculation.
     */
    private long lastTime = 0;
    /**
     * The weekday of the last run, first set in open, so the counters are reset at midnight only.
     */
    private long lastDay = -1;
    private long lastEmitCount = 0;

    private int taskid;
    private String name;
    private String topoName;
    private class StatTimerTask extends TimerTask {
        @Override
        public void run() {
            try {
                Calendar instance = Calendar.getInstance();
                // A different weekday means the day has rolled over. lastEmitCount is cleared
                // along with the subclass counters, so no rate is computed against a count taken
                // before the reset.
                if (lastDay != instance.get(Calendar.DAY_OF_WEEK)) {
                    TTMonitor.this.reset();
                    lastEmitCount = 0;
                }
                StringBuilder sb = new StringBuilder();
                sb.append("Name = ");
                sb.append(name);
                sb.append("\n");
                sb.append("PID = ");
                sb.append(Tools.getIdAndHost());
                sb.append("\n");
                try {
                    HashMap<String, String> processInfo = new HashMap<String, String>();
                    Tools.getProcessInfo(processInfo);
                    // A missing or non-numeric VmRss jumps to the catch, which also skips the CPU
                    // and start lines.
                    long vmRss = Long.parseLong(processInfo.get("VmRss"));
                    sb.append("VmRSS = " + vmRss + "\n");
                    String cpu = processInfo.get("CPU");
                    sb.append("CPU = " + cpu + "\n");
                    String start = processInfo.get("Start");
                    sb.append("StartFrom = " + start + "\n");
                } catch (Exception e) {
                    LOG.error(Tools.formatError("parseLong:", e));
                }
                sb.append("Port = ");
                sb.append(getListenPort());
                sb.append("\n");
                int queueSize = getQueueSize();
                if (queueSize >= 0) {
                    sb.append("QueueSize");
                    sb.append(" = ");
                    sb.append(queueSize);
                    sb.append("\n");
                }
                sb.append("LastTupleTime = ");
                sb.append(Tools.formatTime(getLastTupleTime()));
                sb.append("\n");
                long emitCount = getEmitCount();
                sb.append("EmitCount = ");
                sb.append(emitCount);
                sb.append("\n");
                long currentTimeMillis = instance.getTimeInMillis();
                // Example: a previous count of 500 and a current count of 2500, 10000 ms apart,
                // give 1000*2000/10000 = 200. Integer division truncates the result. No rate
                // appears on the first run or right after a reset.
                if (lastEmitCount != 0 && currentTimeMillis > lastTime) {
                    sb.append("EmitPerSecond = ");
                    sb.append(1000 * (emitCount - lastEmitCount) / (currentTimeMillis - lastTime));
                    sb.append("\n");
                }
                lastEmitCount = emitCount;
                lastTime = currentTimeMillis;
                lastDay = instance.get(Calendar.DAY_OF_WEEK);
                try {
                    update(sb.toString());
                } catch (Exception e) {
                    LOG.error(Tools.formatError("TTMonitor update stat error", e));
                }
                // Runs after the main report. The outer catch stops an exception here from
                // escaping run(), which would otherwise cancel the Timer.
                updateStat();
            } catch (Exception e) {
                LOG.error(Tools.formatError("Failed to update status for " + name + "-" + taskid, e));
            }
        }
    }
    private String getListenPort() {
        try {
            // Looks up this process id in the netstat output. If the command cannot start, the
            // port is reported as "Unknown".
            Process exec = Runtime.getRuntime().exec("netstat -tlnp");
            String pid = Tools.getPId();
            return Tools.getListenPort(exec.getInputStream(), pid);
        } catch (IOException e) {
            return "Unknown";
        }
    }

    public void open(int statInterval, int taskid, String topoName, String name, CuratorFramework client) {
        this.topoName = topoName;
        this.taskid = taskid;
        this.name = name;
        LOG.info(String.format("%s-%d stat-interval %d", name, taskid, statInterval));
        this.client = client;
        lastDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Each call creates a new non-daemon timer thread, so calling open twice gives two
        // reporters.
        Timer timer = new Timer();
        timer.schedule(new StatTimerTask(), statInterval, statInterval);
    }
    private void create(String path) throws Exception {
        // Parent nodes are created as persistent nodes, only when they do not exist yet.
        if (client.checkExists().forPath(path) == null) {
            LOG.info("create zookeeper dir:" + path);
            client.create().forPath(path);
        }
    }
    public void update(String value) throws Exception {
        if (client == null) {
            return;
        }
        create(String.format("/%s", topoName));
        create(String.format("/%s/%s", topoName, name));
        String path = String.format("/%s/%s/%d", topoName, name, taskid);
        if (client.checkExists().forPath(path) == null) {
            LOG.info("create zookeeper file:" + path);
            // The node is ephemeral, so it disappears when the client's ZooKeeper session ends.
            // Later runs overwrite its data with setData.
            client.create().withMode(CreateMode.EPHEMERAL).forPath(path, value.getBytes("UTF-8"));
        } else {
            client.setData().forPath(path, value.getBytes("UTF-8"));
        }
    }
    
    public void updateChild(String child, String value) throws Exception {
        if (client == null) {
            return;
        }
        create(String.format("/%s", topoName));
        create(String.format("/%s/%s", topoName, name));
        // The child is a sibling of the task node, not a node under it, because ZooKeeper
        // ephemeral nodes cannot have children. Example: topo "t", name "filling_bolt", task 7 and
        // child "x" give "/t/filling_bolt/7_x".
        String path = String.format("/%s/%s/%d_%s", topoName, name, taskid, child);
        if (client.checkExists().forPath(path) == null) {
            LOG.info("create zookeeper file:" + path);
            client.create().withMode(CreateMode.EPHEMERAL).forPath(path, value.getBytes("UTF-8"));
        } else {
            client.setData().forPath(path, value.getBytes("UTF-8"));
        }
    }

    protected abstract void updateStat();

    protected abstract long getEmitCount();

    protected abstract int getQueueSize();

    protected abstract long getLastTupleTime();

    protected abstract void reset();
}
