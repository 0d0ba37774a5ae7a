/*
 * Publishes up to a million numbered messages, all with the same subtopic property, through a
 * publishing client built from router settings and credentials, then closes the client.
 */
package com.taobao.timetunnel.client.example;

import com.taobao.timetunnel.client.Authentication;
import com.taobao.timetunnel.client.Tunnel;
import com.taobao.timetunnel.client.impl.DefaultTimeTunnelPubClient;

import java.util.HashMap;
import java.util.Map;

public class PostMessages {
	
	public static void main(String[] args) {
		
		Tunnel tunnel = new Tunnel("demo_test1");
		tunnel.setRouter(System.getProperty("tt.router", "router.example:9090"));
		tunnel.setRouterTimeout(30000);
		tunnel.setCompressionSizeThreshold(Integer.MAX_VALUE);
		
		Authentication auth= new Authentication();
		auth.setUsername("ads");
		auth.setPassword("YOUR_PASSWORD");
		
		DefaultTimeTunnelPubClient pubClient = new DefaultTimeTunnelPubClient(tunnel);
		pubClient.setAuthentication(auth);
		pubClient.init();
		
		String msg = "message-";
		// The index advances only on success. Any exception is printed and the same message is
		// retried after 100 ms, so the loop ends only once every index has been posted.
		for (int i = 0; i < 1000000;) {
			Map<String, String> props = new HashMap<String, String>();
			props.put("__subtopic__", "tag");
			try {
				pubClient.post((msg + i).getBytes(), props);
				System.out.println("OK, post msg: " + msg + i + " success");
				i++;
			} catch (Exception e) {
				System.err.println(e.getMessage());
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
				}
			}
		}
		
		pubClient.close();
	}

}
