/*
 * Builds the member queues of a named queue cluster when the object is constructed. The
 * two-argument constructor makes a write cluster; the three- and four-argument ones make a read
 * cluster that carries a subscription id and an optional filter. Both kinds take their queue list
 * from one of two sources: if config "local_test" is "true", a comma-separated list under
 * "queuecluster.<name>"; otherwise a query to the configured router over HTTP. Getters expose the
 * resulting state, and the queues array is fixed once the constructor returns.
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

public class TTQueueClusterImpl implements TTQueueCluster{

	
	private TTQueue[] queues;
	private final String name;
	private final String subid;
	private final String accesskey;
	private final AccessType type;
	private Filter filter;
	
	/**
	 * Property name used in the per-queue filter built from a queue's extension value; defaults to
	 * "host_ip".
	 */
	private static final String cycle_source_key = Config.getWithDefault("cycle_source_key", "host_ip");
	
	public TTQueueClusterImpl(String name,String accesskey) throws TTQueueException{
		this.name = name;
		this.accesskey = accesskey;
		this.subid = null;
		this.filter = null;
		this.type = AccessType.W;
		init();
	}
	
	public TTQueueClusterImpl(String name,String subid, String accesskey) throws TTQueueException{
		this(name,subid,null,accesskey);
	}
	
	public TTQueueClusterImpl(String name,String subid, Filter filter, String accesskey) throws TTQueueException{
		this.name = name;
		this.accesskey = accesskey;
		this.subid = subid;
		this.filter = filter;
		this.type = AccessType.R;
		init(subid);
	}

	@Override
	public String getName(){
		return name;
	}
	@Override
	public AccessType getType(){
		return type;
	}
	@Override
	public TTQueue[] getQueues(){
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
	private void init() throws TTQueueException{
		// Only the exact string "true" selects the local config list; any other value, or no
		// value, queries the router.
		if("true".equals(Config.getWithDefault("local_test", "false"))){
			initQueueFromConfig();
		}else{
			initQueueFromHttp();
		}
		
	}
	
	private void init(String subid) throws TTQueueException{
		if("true".equals(Config.getWithDefault("local_test", "false"))){
			initQueueFromConfig(subid);
		}else{
			try{
				initQueueFromHttp(subid);
			}catch(UnsupportedEncodingException e){
				throw new TTQueueException(e);
			}
		}
	}
	
	private void initQueueFromHttp() throws TTQueueException{
		String router = Config.getWithDefault("router", "http://router.example/clientapi");
		try {
			// Name and access key are URL-encoded as UTF-8; the UnsupportedEncodingException that
			// the API declares is rethrown as TTQueueException.
			String uri = router + "/tt/queue?"+
					"queueCluster=" + URLEncoder.encode(name,"utf-8")+
					"&accessKey=" + URLEncoder.encode(accesskey, "utf-8");
			TTQueueBean[] beans = TTQueueBeanFactory.createTTQueueBeanList(uri, router);
			// A null result from the factory is treated as a failed lookup, and the exception
			// message includes the full request URI.
			if(beans == null){
				throw new TTQueueException("init from "+ router + " failed, uri=" +uri);
			}
			// Sorting by the beans' natural order fixes which queue sits at each array index, and
			// writers address queues by that index.
			Arrays.sort(beans);
			queues = new TTQueue[beans.length];
			for(int i = 0; i < beans.length; i++){
				queues[i] = new TTQueueImpl(beans[i],accesskey);
			}
		} catch (UnsupportedEncodingException e) {
			throw new TTQueueException(e);
		}
	}
	
	private void initQueueFromHttp(String subid) throws UnsupportedEncodingException,TTQueueException {
		String router = Config.getWithDefault("router", "http://router.example/clientapi");
		String uri = router + "/tt/queue?"+
							"queueCluster=" + URLEncoder.encode(name,"utf-8")+
							"&subId=" + URLEncoder.encode(subid,"utf-8")+
							"&accessKey=" + URLEncoder.encode(accesskey,"utf-8");
		TTQueueBean[] beans = TTQueueBeanFactory.createTTQueueBeanList(uri, router);
		if(beans == null){
			throw new TTQueueException("init from "+ router + " failed, uri=" +uri);
		}
		queues= new TTQueue[beans.length];
		for(int i = 0; i< beans.length; i++){
			Filter queueFilter = filter;
			if(beans[i].getExtention()!=null && !"".equals(beans[i].getExtention())){
				if(queueFilter==null){
					queueFilter = new FilterImpl(cycle_source_key+"="+beans[i].getExtention());
				}else{
					queueFilter = filter.and(new FilterImpl(cycle_source_key+"="+beans[i].getExtention()));
				}				
			}
			queues[i] = new TTQueueImpl(beans[i],subid,queueFilter,accesskey);
		}
	}
	
	private void initQueueFromConfig() throws TTQueueException{
		// If the key is absent, queues is never assigned, so it stays null.
		String config = Config.get("queuecluster." + name);
		if(config!=null){
			// For example, "q2,q1" splits into two entries and is sorted to {"q1","q2"}, which
			// sets the index order.
			String[] queueconfigs = config.split(",");
			Arrays.sort(queueconfigs);
			queues= new TTQueue[queueconfigs.length];
			for(int i = 0; i< queues.length; i++){
				queues[i] = new TTQueueImpl(queueconfigs[i], accesskey);
			}
		}
	}
	private void initQueueFromConfig(String subid) throws TTQueueException{
		String config = Config.get("queuecluster." + name);
		if(config!=null){
			String[] queueconfigs = config.split(",");
			Arrays.sort(queueconfigs);
			queues= new TTQueue[queueconfigs.length];
			for(int i = 0; i< queues.length; i++){
				// In this local path each queue is built from its config entry and the subid only;
				// the filter field is not passed.
				queues[i] = new TTQueueImpl(queueconfigs[i], subid, accesskey);
			}
		}
	}
}
