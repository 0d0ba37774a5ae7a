/*
 * Describes one queue as its name, access type, access key, optional subid and filter, plus a
 * TTQueueBean with the connection details used by readers. Constructors that take a bean use it as
 * given. Constructors that take a name look the bean up: from "queue.<name>.*" config when
 * local_test is "true", otherwise through an HTTP query to the router, keeping the first bean
 * returned. Write queues get type W with no subid or filter, and read queues get type R. Equality
 * and hashing cover all six fields, including the bean.
 */
package com.alibaba.tt.queue.impl;

import com.alibaba.tt.exception.TTQueueException;
import com.alibaba.tt.queue.TTQueue;
import com.alibaba.tt.sub.Filter;
import com.alibaba.tt.util.Config;
import com.google.common.base.Objects;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TTQueueImpl implements TTQueue {

    private final String name;

    private final AccessType type;

    /**
     * Marked transient, so Java serialization skips it, although equals, hashCode and toString
     * still use it.
     */
    private final transient String accesskey;

    private final String subid;

    private final Filter filter;

    /**
     * Not final, because the name-based constructors fill it in init after the other fields are
     * set.
     */
    private TTQueueBean bean;

    public TTQueueImpl(TTQueueBean bean, String accesskey) {
        this.name = bean.getQueueName();
        this.accesskey = accesskey;
        this.bean = bean;
        this.type = AccessType.W;
        this.subid = null;
        this.filter = null;
    }

    public TTQueueImpl(String name, String accesskey) throws TTQueueException {
        this.name = name;
        this.accesskey = accesskey;
        this.type = AccessType.W;
        this.subid = null;
        this.filter = null;
        init(name);
    }

    public TTQueueImpl(TTQueueBean bean, String subid, Filter filter, String accesskey) throws TTQueueException {
        this.name = bean.getQueueName();
        this.accesskey = accesskey;
        this.type = AccessType.R;
        this.subid = subid;
        this.filter = filter;
        this.bean = bean;
    }

    public TTQueueImpl(TTQueueBean bean, String subid, String accesskey) throws TTQueueException {
        this(bean, subid, (Filter) null, accesskey);
    }

    public TTQueueImpl(String name, String subid, Filter filter, String accesskey) throws TTQueueException {
        this.name = name;
        this.accesskey = accesskey;
        this.type = AccessType.R;
        this.subid = subid;
        this.filter = filter;
        // The subid is used only in the HTTP lookup. In local test mode the bean comes from the
        // same config keys as for a write queue.
        init(name, subid);
    }

    public TTQueueImpl(String name, String subid, String accesskey) throws TTQueueException {
        this(name, subid, (Filter) null, accesskey);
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
        if (Config.getWithDefault("local_test", "false").equals("true")) {
            initFromConfig(queuename);
        } else {
            initFromHttp(queuename);
        }
    }

    private void init(String queuename, String subid) throws TTQueueException {
        if (Config.getWithDefault("local_test", "false").equals("true")) {
            initFromConfig(queuename);
        } else {
            initFromHttp(queuename, subid);
        }
    }


    private void initFromHttp(String queuename) throws TTQueueException {
        // The router base URL is read on every lookup, with a built-in default when "router" is
        // not configured.
        String router = Config.getWithDefault("router", "http://queue-router.example/api");
        try {
            String uri = new StringBuilder().append(router).append("?")
                    .append("queueCluster=").append(URLEncoder.encode(queuename, "utf-8"))
                    .append("&accessKey=").append(URLEncoder.encode(accesskey, "utf-8")).toString();
            TTQueueBean[] beans = TTQueueBeanFactory.createTTQueueBeanList(uri, router);
            if (beans == null) {
                throw new TTQueueException("init from " + router + " failed.");
            }
            // Only the first bean is kept, and any others are ignored. An empty array throws
            // ArrayIndexOutOfBoundsException here.
            bean = beans[0];
        } catch (UnsupportedEncodingException e) {
            throw new TTQueueException(e);
        }
    }

    private void initFromHttp(String queuename, String subid) throws TTQueueException {
        String router = Config.getWithDefault("router", "http://queue-router.example/api");
        try {
            String uri = new StringBuilder().append(router).append("/tt/queue?")
                    .append("queueCluster=").append(URLEncoder.encode(queuename, "utf-8"))
                    .append("&subId=").append(URLEncoder.encode(subid, "utf-8"))
                    .append("&accessKey=").append(URLEncoder.encode(accesskey, "utf-8")).toString();
            TTQueueBean[] beans = TTQueueBeanFactory.createTTQueueBeanList(uri, router);
            if (beans == null) {
                throw new TTQueueException("init from " + router + " failed.");
            }
            // As in the write lookup, only the first bean returned is used.
            bean = beans[0];
        } catch (UnsupportedEncodingException e) {
            throw new TTQueueException(e);
        }
    }

    private void initFromConfig(String name) throws TTQueueException {
        bean = new TTQueueBean();
        bean.setHighway(Config.get("queue." + name + ".topic"));
        // Short.parseShort throws NumberFormatException when the pid entry is missing or outside
        // -32768..32767.
        bean.setPartition(Short.parseShort(Config.get("queue." + name + ".pid")));
        bean.setTtUser(Config.get("queue." + name + ".user"));
        bean.setTtPwd(Config.get("queue." + name + ".pwd"));
        bean.setRouter(Config.get("queue." + name + ".router"));
        bean.setQueueName(name);
    }

    @Override
    public String getCluster() {
        // Returns the current router setting rather than a stored value, so it follows config
        // changes.
        return Config.getWithDefault("router", "http://queue-router.example/api");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TTQueueImpl)) {
            return false;
        }
        TTQueueImpl ttQueue = (TTQueueImpl) o;
        // Two queues are equal only if their beans are also equal under TTQueueBean's own equals.
        return Objects.equal(name, ttQueue.name)
                && (type == ttQueue.type)
                && Objects.equal(accesskey, ttQueue.accesskey)
                && Objects.equal(subid, ttQueue.subid)
                && Objects.equal(filter, ttQueue.filter)
                && Objects.equal(bean, ttQueue.bean);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, which keeps the two consistent.
        return Objects.hashCode(this.name, this.type, this.accesskey, this.subid, this.filter, this.bean);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).add("type", this.type)
                .add("name", this.name).add("subid", this.subid)
                .add("accesskey", this.accesskey).add("filter", this.filter)
                .add("bean", this.bean).toString();
    }


}
