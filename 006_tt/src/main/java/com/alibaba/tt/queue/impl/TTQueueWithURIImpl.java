/*
 * Describes one queue endpoint: its name, cluster, access key and access type, plus a subscription
 * id and filter for readers, and the TTQueueBean holding connection details. Constructors given a
 * bean keep it as it is. Constructors given only a name resolve the bean during construction,
 * either from local Config keys when "local_test" is "true" or by an HTTP lookup against the
 * cluster address through TTQueueBeanFactory. Constructors without a subid build write queues
 * (type W), and those with one build read queues (type R). Equality, hashing and toString cover
 * all seven fields, including the bean.
 */
package com.alibaba.tt.queue.impl;

import com.alibaba.tt.exception.TTQueueException;
import com.alibaba.tt.queue.TTQueue;
import com.alibaba.tt.sub.Filter;
import com.alibaba.tt.util.Config;
import com.google.common.base.Objects;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TTQueueWithURIImpl implements TTQueue {
    private final String name;
    private final AccessType type;
    /**
     * Marked transient, so Java serialization leaves the key out.
     */
    private final transient String accesskey;
    private final String subid;
    private final Filter filter;
    private final String cluster;
    /**
     * Not final because the name-based constructors assign it inside init, after the other fields
     * are set.
     */
    private TTQueueBean bean;

    public TTQueueWithURIImpl(String cluster, TTQueueBean bean, String accesskey) {
        this.name = bean.getQueueName();
        this.accesskey = accesskey;
        this.bean = bean;
        this.type = AccessType.W;
        this.subid = null;
        this.filter = null;
        this.cluster = cluster;
    }

    /**
     * cluster and accesskey must be assigned before init, because the HTTP lookup builds its URI
     * from them.
     */
    public TTQueueWithURIImpl(String cluster, String name, String accesskey) throws TTQueueException {
        this.name = name;
        this.accesskey = accesskey;
        this.type = AccessType.W;
        this.subid = null;
        this.filter = null;
        this.cluster = cluster;
        init(name);
    }

    public TTQueueWithURIImpl(String cluster, TTQueueBean bean, String subid, Filter filter, String accesskey)
            throws TTQueueException {
        this.name = bean.getQueueName();
        this.accesskey = accesskey;
        this.type = AccessType.R;
        this.subid = subid;
        this.filter = filter;
        this.bean = bean;
        this.cluster = cluster;
    }

    public TTQueueWithURIImpl(String cluster, TTQueueBean bean, String subid, String accesskey) throws TTQueueException {
        this(cluster, bean, subid, (Filter) null, accesskey);
    }

    public TTQueueWithURIImpl(String cluster, String name, String subid, Filter filter, String accesskey)
            throws TTQueueException {
        this.name = name;
        this.accesskey = accesskey;
        this.type = AccessType.R;
        this.subid = subid;
        this.filter = filter;
        this.cluster = cluster;
        init(name, subid);
    }

    public TTQueueWithURIImpl(String cluster, String name, String subid, String accesskey) throws TTQueueException {
        this(cluster, name, subid, (Filter) null, accesskey);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getCluster() {
        return cluster;
    }

    @Override
    public AccessType getType() {
        return type;
    }

    @Override
    public TTQueueBean getQueueBean() {
        return bean;
    }

    @Override
    public String getSubid() {
        return subid;
    }

    @Override
    public String getAccesskey() {
        return accesskey;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private void init(String queuename) throws TTQueueException {
        // Only the exact string "true" selects local configuration; any other value, including the
        // default "false", uses HTTP.
        if (Config.getWithDefault("local_test", "false").equals("true")) {
            initFromConfig(queuename);
        } else {
            initFromHttp(queuename);
        }
    }

    private void init(String queuename, String subid) throws TTQueueException {
        // In local mode the subid plays no part in the lookup; the bean comes from the same config
        // keys a writer uses.
        if (Config.getWithDefault("local_test", "false").equals("true")) {
            initFromConfig(queuename);
        } else {
            initFromHttp(queuename, subid);
        }
    }

    private void initFromHttp(String queuename) throws TTQueueException {
        try {
            String uri =
            new StringBuilder().append(cluster)
                    .append("?")
                    .append("queueCluster=")
                    .append(URLEncoder.encode(queuename, "utf-8"))
                    .append("&accessKey=")
                    .append(URLEncoder.encode(accesskey, "utf-8")).toString();
            TTQueueBean[] beans =
            TTQueueBeanFactory.createTTQueueBeanList(uri, cluster);
            // Only a null result counts as failure; otherwise the first bean in the returned array
            // is taken.
            if (beans == null) {
                throw new TTQueueException("init from " + cluster + " failed.");
            }
            bean = beans[0];
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every JVM must support, so this wrapping only satisfies the
            // checked exception.
            throw new TTQueueException(e);
        }
    }

    private void initFromHttp(String queuename, String subid) throws TTQueueException {
        try {
            String uri = new StringBuilder().append(cluster).append("/tt/queue?").append("queueCluster=")
                    .append(URLEncoder.encode(queuename, "utf-8")).append("&subId=")
                    .append(URLEncoder.encode(subid, "utf-8")).append("&accessKey=")
                    .append(URLEncoder.encode(accesskey, "utf-8")).toString();
            TTQueueBean[] beans = TTQueueBeanFactory.createTTQueueBeanList(uri, cluster);
            if (beans == null) {
                throw new TTQueueException("init from " + cluster + " failed.");
            }
            bean = beans[0];
        } catch (UnsupportedEncodingException e) {
            throw new TTQueueException(e);
        }
    }

    /**
     * Reads the keys "queue.<name>.topic", ".pid", ".user", ".pwd" and ".router". The pid must
     * parse as a short (-32768 to 32767), or Short.parseShort throws NumberFormatException.
     */
    private void initFromConfig(String name) throws TTQueueException {
        bean = new TTQueueBean();
        bean.setHighway(Config.get("queue." + name + ".topic"));
        bean.setPartition(Short.parseShort(Config.get("queue." + name + ".pid")));
        bean.setTtUser(Config.get("queue." + name + ".user"));
        bean.setTtPwd(Config.get("queue." + name + ".pwd"));
        bean.setRouter(Config.get("queue." + name + ".router"));
        bean.setQueueName(name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because the check uses instanceof, a subclass instance can pass it and be compared field
        // by field.
        if (!(o instanceof TTQueueWithURIImpl)) {
            return false;
        }

        TTQueueWithURIImpl that = (TTQueueWithURIImpl) o;

        return Objects.equal(name, that.name) && (type == that.type) && Objects.equal(this.accesskey, that.accesskey)
                && Objects.equal(this.subid, that.subid) && Objects.equal(this.filter, that.filter)
                && Objects.equal(this.cluster, that.cluster) && Objects.equal(bean, that.bean);

    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal queues get equal hash codes.
        return Objects.hashCode(name, type, accesskey, subid, filter, cluster, bean);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("accesskey", accesskey)
                .add("name", name)
                .add("type", type)
                .add("subid", subid)
                .add("filter", filter)
                .add("cluster", cluster)
                .add("bean", bean)
                .toString();
    }
}
