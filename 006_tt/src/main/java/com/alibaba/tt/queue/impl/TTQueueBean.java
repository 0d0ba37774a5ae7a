/*
 * Mutable descriptor of one queue: name, extension, highway, partition, router with user and
 * password, position index, force-update flag and creation time. TTQueueBeanFactory returns arrays
 * of these from parsed JSON. Instances are ordered by name followed by extension.
 */
package com.alibaba.tt.queue.impl;

public class TTQueueBean implements Comparable<TTQueueBean> {
    private String queueName;
    /**
     * May be null; getExtention reports null as an empty string.
     */
    private String extention;
    private String highway;
    private short partition;
    private String router;
    private String ttUser;
    private String ttPwd;

    private int index;
    private boolean forceUpdate = false;

    private long createTime;

    public static final String DEFAULT_EXTENTION = "";

    public String getQueueName() {
        return queueName;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    public String getHighway() {
        return highway;
    }

    public void setHighway(String highway) {
        this.highway = highway;
    }

    public short getPartition() {
        return partition;
    }

    public void setPartition(short partition) {
        this.partition = partition;
    }

    public String getRouter() {
        return router;
    }

    public void setRouter(String router) {
        this.router = router;
    }

    public String getTtUser() {
        return ttUser;
    }

    public void setTtUser(String ttUser) {
        this.ttUser = ttUser;
    }

    public String getTtPwd() {
        return ttPwd;
    }

    public void setTtPwd(String ttPwd) {
        this.ttPwd = ttPwd;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getExtention() {
        return extention == null ? "" : extention;
    }

    public void setExtention(String extention) {
        this.extention = extention;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }
    
    /**
     * Compares the name joined with the extension: name "a" with no extension sorts before "a"
     * with extension "x", because "a" comes before "ax".
     */
    public int compareTo(TTQueueBean o) {
        return (queueName + getExtention()).compareTo(o.getQueueName() + o.getExtention());
    }

    /**
     * Writes to standard output, one field per line; extention, index, forceUpdate and ttUser are
     * not printed.
     */
    public void print() {
        System.out.println("highway=" + highway);
        System.out.println("partition=" + partition);
        System.out.println("queueName=" + queueName);
        System.out.println("createTime=" + createTime);
        System.out.println("router=" + router);
        System.out.println("ttPwd=" + ttPwd);
        System.out.println("ttPwd=" + ttPwd);
    }
}
