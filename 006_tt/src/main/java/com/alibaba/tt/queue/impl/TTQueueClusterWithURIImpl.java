/*
 * Builds the list of queues behind one named queue cluster, either for writing or, with a
 * subscription id and an optional filter, for reading. Each constructor sets every field and then
 * runs init, which checks the "local_test" setting. When it is "true", queue specs come from the
 * comma-separated "queuecluster.<name>" config entry. Otherwise TTQueueBeanFactory fetches queue
 * beans from an HTTP query against the cluster base URI. Either way the queues array ends up with
 * one TTQueueWithURIImpl per bean or spec, and getQueues hands that array out directly. Read-side
 * queues from HTTP can also get a per-queue filter built from each bean's extension.
 */
package com.alibaba.tt.queue.impl;

import com.alibaba.tt.exception.TTQueueException;
import com.alibaba.tt.queue.TTQueue;
import com.alibaba.tt.queue.TTQueueCluster;
import com.alibaba.tt.sub.Filter;
import com.alibaba.tt.sub.impl.FilterImpl;
import com.alibaba.tt.util.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

public class TTQueueClusterWithURIImpl implements TTQueueCluster {

    /**
     * Filled only by the init methods. When local_test is "true" and no "queuecluster.<name>"
     * entry exists, it stays null, so getQueues returns null.
     */
    private TTQueue[] queues;

    private final String name;

    private final String subid;

    private final String accesskey;

    private final AccessType type;

    private Filter filter;

    private final String cluster;

    /**
     * Evaluated once when the class is initialised, so later config changes do not affect it. It
     * is the key in the "key=extension" source filter built for read queues.
     */
    private static final String cycle_source_key = Config.getWithDefault("cycle_source_key", "host_ip");

    /**
     * Write-side constructor: type W, with no subid and no filter, so init uses the write lookups.
     */
    public TTQueueClusterWithURIImpl(String cluster, String name, String accesskey) throws TTQueueException {
        this.name = name;
        this.accesskey = accesskey;
        this.subid = null;
        this.filter = null;
        this.type = AccessType.W;
        this.cluster = cluster;
        init();
    }

    public TTQueueClusterWithURIImpl(String cluster, String name, String subid, String accesskey) throws TTQueueException {
        this(cluster, name, subid, null, accesskey);
    }

    /**
     * Read-side constructor; filter may be null. In local test mode the filter is not passed on to
     * the queues, because initQueueFromConfig(subid) ignores it.
     */
    public TTQueueClusterWithURIImpl(String cluster, String name, String subid, Filter filter, String accesskey) throws TTQueueException {
        this.name = name;
        this.accesskey = accesskey;
        this.subid = subid;
        this.filter = filter;
        this.type = AccessType.R;
        this.cluster = cluster;
        init(subid);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public AccessType getType() {
        return type;
    }

    @Override
    public TTQueue[] getQueues() {
        return queues;
    }

    @Override
    public String getSubid() {
        return subid;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public String getAccesskey() {
        return accesskey;
    }

    public String getCluster() {
        return cluster;
    }

    private void init() throws TTQueueException {
        if ("true".equals(Config.getWithDefault("local_test", "false"))) {
            initQueueFromConfig();
        } else {
            initQueueFromHttp();
        }
    }

    /**
     * UnsupportedEncodingException from the HTTP path is wrapped so that callers only ever see
     * TTQueueException.
     */
    private void init(String subid) throws TTQueueException {
        if ("true".equals(Config.getWithDefault("local_test", "false"))) {
            initQueueFromConfig(subid);
        } else {
            try {
                initQueueFromHttp(subid);
            } catch (UnsupportedEncodingException e) {
                throw new TTQueueException(e);
            }
        }
    }

    private void initQueueFromHttp() throws TTQueueException {
        try {
            String uri = new StringBuilder().append(cluster).append("/tt/queue?").append("queueCluster=")
                    .append(URLEncoder.encode(name, "utf-8")).append("&accessKey=")
                    .append(URLEncoder.encode(accesskey, "utf-8")).toString();
            TTQueueBean[] beans = TTQueueBeanFactory.createTTQueueBeanList(uri, cluster);
            // A null result from the factory is the only failure signal checked here; an empty
            // array passes and yields zero queues.
            if (beans == null) {
                throw new TTQueueException("init from " + cluster + " failed, uri=" + uri);
            }
            // The beans are sorted with their natural ordering so that the write-side queue order
            // is fixed. The read path below does not sort, so it keeps the order the factory
            // returned.
            Arrays.sort(beans);
            queues = new TTQueue[beans.length];
            for (int i = 0; i < beans.length; i++) {
                queues[i] = new TTQueueWithURIImpl(cluster, beans[i], accesskey);
            }
        } catch (UnsupportedEncodingException e) {
            throw new TTQueueException(e);
        }
    }

    private void initQueueFromHttp(String subid) throws UnsupportedEncodingException, TTQueueException {
        String uri = new StringBuilder().append(cluster).append("/tt/queue?").append("queueCluster=")
                .append(URLEncoder.encode(name, "utf-8")).append("&subId=").append(URLEncoder.encode(subid, "utf-8"))
                .append("&accessKey=").append(URLEncoder.encode(accesskey, "utf-8")).toString();
        TTQueueBean[] beans = TTQueueBeanFactory.createTTQueueBeanList(uri, cluster);
        if (beans == null) {
            throw new TTQueueException("init from " + cluster + " failed, uri=" + uri);
        }
        queues = new TTQueue[beans.length];
        for (int i = 0; i < beans.length; i++) {
            // restrict each queue to its own source when the bean carries an extension
            Filter queueFilter = this.filter;
            // Both null and "" count as no extension; in that case the queue simply shares the
            // caller's filter, which may be null.
            if (beans[i].getExtention() != null && !"".equals(beans[i].getExtention())) {
                if (queueFilter == null) {
                    // Example: with the default key "host_ip" and extension "e1", the filter text
                    // is "host_ip=e1".
                    queueFilter = new FilterImpl(cycle_source_key + "=" + beans[i].getExtention());
                } else {
                    // filter is the same object as queueFilter here. The per-source condition is ANDed
                    // onto the caller's filter, and the field itself is not changed.
                    queueFilter = filter.and(new FilterImpl(cycle_source_key + "=" + beans[i].getExtention()));
                }
            }
            // Queues whose bean has an extension each get their own filter object; all the others
            // share this.filter.
            queues[i] = new TTQueueWithURIImpl(cluster, beans[i], subid, queueFilter, accesskey);
        }
    }

    private void initQueueFromConfig() throws TTQueueException {
        // Example: the entry "q2,q1" is split and sorted to ["q1", "q2"]. Entries are not trimmed,
        // so "q1, q2" yields " q2", which sorts first.
        String config = Config.get("queuecluster." + name);
        if (config != null) {
            String[] queueconfigs = config.split(",");
            Arrays.sort(queueconfigs);
            queues = new TTQueue[queueconfigs.length];
            for (int i = 0; i < queues.length; i++) {
                queues[i] = new TTQueueWithURIImpl(cluster, queueconfigs[i], accesskey);
            }
        }
    }

    private void initQueueFromConfig(String subid) throws TTQueueException {
        String config = Config.get("queuecluster." + name);
        if (config != null) {
            String[] queueconfigs = config.split(",");
            Arrays.sort(queueconfigs);
            queues = new TTQueue[queueconfigs.length];
            for (int i = 0; i < queues.length; i++) {
                // Only the subid is passed on here; no filter reaches queues built from config.
                queues[i] = new TTQueueWithURIImpl(cluster, queueconfigs[i], subid, accesskey);
            }
        }
    }

}
