/*
 * Holds the settings every client shares: a topic name fixed at construction, plus router URL,
 * user, password and a log object that have setters. The consumer and producer configs extend it,
 * and their copy constructors read these getters.
 */
package com.alibaba.tt.client.conf;

import com.alibaba.tt.log.TTLog;

/**
 * Client客户端配置抽象类
 * 
 */
public class TimeTunnelConfig {
    /**
     * Has no setter, so the topic cannot change after construction.
     */
    private String topicName;
    private String routerURL;
    private String user;
    private String password;
    /**
     * Protected, so subclasses can read the log directly as well as through getTtLog.
     */
    protected TTLog ttLog;
    
    public TimeTunnelConfig(String topicName){
        this.topicName = topicName;
    }

    /**
     * Returns the same field as getTopicName.
     */
    @Deprecated
    public String getQueueName() {
        return topicName;
    }

    /**
     * return topic name
     * @return topic name
     */
    public String getTopicName() {
        return topicName;
    }

	public String getRouterURL() {
		return routerURL;
	}

	public void setRouterURL(String routerURL) {
		this.routerURL = routerURL;
	}

    public void setTtLog(TTLog ttLog) {
        this.ttLog = ttLog;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public TTLog getTtLog() {
        return ttLog;
    }
}
