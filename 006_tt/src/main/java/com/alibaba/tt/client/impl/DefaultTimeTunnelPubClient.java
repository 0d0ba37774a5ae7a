/*
 * Publishes byte payloads to the broker that owns a partition, over Thrift. The single-payload
 * post wraps its payload in a one-element list and makes sure a property map exists, then calls
 * the list overload. The list overload passes a callback to the inherited execute, aimed at the
 * broker that getBroker picks for the partition id. Inside the callback, convertToContent adds
 * hostname and timestamp to the properties and packs the payloads into a serialized Content.
 * client.post then sends those bytes with the topic, the token, the same property map and the
 * partition.
 */
package com.alibaba.tt.client.impl;

import com.alibaba.tt.client.TimeTunnelException;
import com.alibaba.tt.client.TimeTunnelPubClient;
import com.alibaba.tt.client.Tunnel;
import com.alibaba.tt.util.Util;
import com.taobao.timetunnel.thrift.broker.BrokerPostService;
import com.taobao.timetunnel.thrift.broker.Failure;
import com.taobao.timetunnel.thrift.common.Content;
import com.taobao.timetunnel.thrift.common.Partition;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultTimeTunnelPubClient extends BaseTimeTunnelClient implements TimeTunnelPubClient{
	
	private static final Logger LOGGER=LoggerFactory.getLogger(DefaultTimeTunnelPubClient.class);

	public DefaultTimeTunnelPubClient(Tunnel tunnel) {
		super(tunnel);
	}
	@Override
	public void init() throws InterruptedException, TimeTunnelException {
		super.init();
		
	}

	/**
	 * Writes into prop in place, so prop must be non-null and mutable, and the caller's later
	 * client.post sends the added keys too. A hostname already present is kept, but timestamp is
	 * overwritten on every call. Each payload is wrapped, not copied, so the Content shares the
	 * caller's arrays.
	 */
	public ByteBuffer convertToContent(Content content , List<byte[]> messages, Map<String, String> prop) throws IOException,TException {
		if (!prop.containsKey("hostname")) {
			prop.put("hostname", Util.HOSTNAME);
		}
		prop.put("timestamp", Long.toString(System.currentTimeMillis()));
		List<ByteBuffer> byteList=new ArrayList<ByteBuffer>(messages.size());
		for (byte[] bytes : messages) {
			byteList.add(ByteBuffer.wrap(bytes));
		}
		content.setContents(byteList);
		return ThriftUtil.serialize2(content);
	}

	@Override
	public void post(final Partition partition,final List<byte[]> messages,final Map<String, String> prop,int rpcTimeout) throws TimeTunnelException {
		LOGGER.debug("post start");
		execute(getBroker(partition.getPid()),rpcTimeout,new ThriftCallback<BrokerPostService.Client, Void>() {

			@Override
			public Void execute(BrokerPostService.Client client) throws Failure, TException,IOException {
				LOGGER.debug("execute start");
				try{
					Content content=new Content();
					// Conversion has to run before client.post because it adds hostname and
					// timestamp to prop, and client.post sends that same map.
					ByteBuffer byteBuffer = convertToContent(content,messages,prop);
					client.post(tunnel.getTopic(), getToken(), byteBuffer, prop, partition);
				}finally {
					LOGGER.debug("execute end");
				}
				return null;
			}
		});
		LOGGER.debug("post end");
	}

	@Override
	public void post(Partition partition, byte[] content,Map<String, String> prop,int rpcTimeout) throws TimeTunnelException {
		List<byte[]> list=new ArrayList<byte[]>(1);
		list.add(content);
		// A null map is replaced because convertToContent writes two keys into it; the capacity of
		// 2 fits exactly those. A non-null map from the caller is modified in place.
		if(prop==null){
			prop=new HashMap<String, String>(2);
		}
		post(partition,list,prop,rpcTimeout);
	}
}
