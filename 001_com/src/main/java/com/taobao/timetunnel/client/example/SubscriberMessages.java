/*
 * Subscribes to a tunnel with a fixed subscriber id and prints each message payload, forever,
 * without line breaks between them.
 */
package com.taobao.timetunnel.client.example;

import com.taobao.timetunnel.client.Authentication;
import com.taobao.timetunnel.client.Message;
import com.taobao.timetunnel.client.TimeTunnelException;
import com.taobao.timetunnel.client.Tunnel;
import com.taobao.timetunnel.client.impl.DefaultTimeTunnelSubClient;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

public class SubscriberMessages {
	
	public static void main(String[] args) throws UnsupportedEncodingException {
		Tunnel tunnel = new Tunnel("atpanel");
		tunnel.setRouter(System.getProperty("tt.router", "router.example:9090"));
		tunnel.setRouterTimeout(30000);
		
		Authentication auth= new Authentication();
        auth.setUsername("search");
        auth.setPassword("YOUR_PASSWORD");
        
        // The subscriber id goes on the tunnel before the client is built from it.
        tunnel.setSubscriberId("atpanel_sub01");
		
		DefaultTimeTunnelSubClient subClient = new DefaultTimeTunnelSubClient(tunnel);
		subClient.setAuthentication(auth);
		subClient.init();
		
		//订阅消息
        Iterator<Message> iterator = null;
        while(true) {       	
        	try {
        		// A TimeTunnelException from fetching or iterating is printed and a new iterator
        		// is requested, so errors never stop the subscription.
        		iterator = subClient.iterator();
                while(iterator.hasNext()) {
                    Message m = iterator.next();
                    
                    String dataStr = new String(m.getData());
                    // Uses print rather than println, so payloads run together unless they carry
                    // their own line endings. The bytes are decoded with the platform default
                    // charset.
                    System.out.print(dataStr);
				}
			} catch (TimeTunnelException e) {
				e.printStackTrace();
			}
        }
	}
}
