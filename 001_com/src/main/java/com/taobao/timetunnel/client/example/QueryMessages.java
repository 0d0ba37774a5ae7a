/*
 * Repeatedly reads up to fifty messages from partition 0, starting one hour before each request.
 * It prints the read position as a human-readable rowkey and then each message payload. The loop
 * never exits.
 */
package com.taobao.timetunnel.client.example;

import com.taobao.timetunnel.client.Authentication;
import com.taobao.timetunnel.client.Message;
import com.taobao.timetunnel.client.ReadPosition;
import com.taobao.timetunnel.client.Tunnel;
import com.taobao.timetunnel.client.impl.DefaultTimeTunnelSubClient;
import com.taobao.timetunnel.thrift.common.Partition;

import java.util.Iterator;

public class QueryMessages {

	public static void main(String[] args) throws InterruptedException {

		Tunnel tunnel = new Tunnel("yunti_dev_jobhistory2/yunti_jobhistory");
		tunnel.setRouter(System.getProperty("tt.router", "router.example:9090"));
		tunnel.setRouterTimeout(30000);

		Authentication auth = new Authentication();
		auth.setUsername("guest");
		auth.setPassword("YOUR_PASSWORD");

		DefaultTimeTunnelSubClient subClient = new DefaultTimeTunnelSubClient(
				tunnel);
		subClient.setAuthentication(auth);
		subClient.init();

		// 查询消息
		Partition partition = new Partition((short) 0);
		ReadPosition position = new ReadPosition();
		Iterator<Message> iterator = null;
		while (true) {
			// The start time is recomputed on each pass as now minus 3,600,000 ms, and the same
			// ReadPosition object is passed in every time.
			iterator = subClient.iterator(partition, position, System
					.currentTimeMillis() - 1000 * 60 * 60, 50, 0);
			System.out.println("..." + RowkeyUtil.toHumanReadable(position
					.current()));
			// Pauses two seconds between fetching a batch and printing it.
			Thread.sleep(2000);
			while (iterator.hasNext()) {
				Message m = iterator.next();
				System.out.println(new String(m.getData()));
			}
		}

	}
}
