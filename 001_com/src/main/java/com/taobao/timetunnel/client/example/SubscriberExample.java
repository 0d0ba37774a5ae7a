/*
 * Subscribes to a tunnel under a fixed subscriber id and prints each message payload in an endless
 * loop. init configures the router, timeout, subscriber id and connection limit, builds and
 * initialises the subscription client, and registers a shutdown hook that closes it. main builds
 * the example and starts the loop, so closing happens through the hook when the JVM exits.
 */
package com.taobao.timetunnel.client.example;

import com.taobao.timetunnel.client.Authentication;
import com.taobao.timetunnel.client.Message;
import com.taobao.timetunnel.client.Tunnel;
import com.taobao.timetunnel.client.impl.DefaultTimeTunnelSubClient;

import java.text.ParseException;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class SubscriberExample {
    
    Logger logger = Logger.getLogger(getClass());
    
    DefaultTimeTunnelSubClient subClient;
    Tunnel tunnel;
    
    public SubscriberExample() {
        init();
    }
    
    public void init() {
        tunnel = new Tunnel("taobao_tt");
        
        //设置router地址
        tunnel.setRouter(System.getProperty("tt.router", "10.232.130.13:9090"));
        tunnel.setRouterTimeout(30000);
        
        Authentication auth= new Authentication();
        auth.setUsername("search");
        auth.setPassword("YOUR_PASSWORD");
        
        tunnel.setSubscriberId("taobao_tt_sub01");
        // The subscriber id and connection limit are set on the tunnel before the client is
        // constructed from it.
        tunnel.setMaxActiveConnections(20);
        
        subClient = new DefaultTimeTunnelSubClient(tunnel);
        subClient.setAuthentication(auth);
        subClient.init();
        
        Runtime.getRuntime().addShutdownHook(new Thread(){
            @Override
            public void run() {
                subClient.close();
                System.out.println("sub closed");
            }
        });
    }
    
    /**
     * 订阅消息
     */
    public void iteratorAllPartitions() {
        int rpc_timeout = 5000;
        int size = 10;
        Iterator<Message> iterator = null;
        while(true) {         
                // Unlike the partitioned query, no partition or read position is passed. Each call
                // asks the client for up to size messages, and a null result is treated as empty.
                iterator = subClient.iterator(size, rpc_timeout);
                while(iterator!=null && iterator.hasNext()) {
                    Message m = iterator.next();
                    System.out.println(new String(m.getData()));
                }
        } 
    }

    public void close() {
        if(subClient!=null)
            subClient.close();
    }

    public static void main(String[] args) throws ParseException,Exception {
        SubscriberExample sub = new SubscriberExample();
        sub.iteratorAllPartitions();
   }

}
