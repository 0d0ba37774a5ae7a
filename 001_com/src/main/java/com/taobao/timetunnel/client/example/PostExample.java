/*
 * Publishes messages through a publishing client that the constructor sets up: it configures the
 * router, timeout and compression threshold, attaches credentials, then initialises the client.
 * Each of the two posting loops retries every message until it succeeds. One spreads messages
 * across two subtopic values, and the other sends them to a single fixed partition. close releases
 * the client, and main posts a thousand unordered messages before closing.
 */
package com.taobao.timetunnel.client.example;

import com.taobao.timetunnel.client.Authentication;
import com.taobao.timetunnel.client.TimeTunnelException;
import com.taobao.timetunnel.client.Tunnel;
import com.taobao.timetunnel.client.impl.DefaultTimeTunnelPubClient;
import com.taobao.timetunnel.thrift.common.Partition;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class PostExample {
    
    Logger logger = Logger.getLogger(getClass());
    
    DefaultTimeTunnelPubClient pubClient;
    Tunnel tunnel;
    
    public PostExample() {
        init();
    }
    
    public void init() {
        tunnel = new Tunnel("taobao_tt");
        
        //设置router地址
        tunnel.setRouter(System.getProperty("tt.router", "router.example:9090"));
        tunnel.setRouterTimeout(30000);
        
        // No message size can exceed Integer.MAX_VALUE, so the threshold is set as high as it can
        // go.
        tunnel.setCompressionSizeThreshold(Integer.MAX_VALUE);
        
        Authentication auth= new Authentication();
        auth.setUsername("search");
        auth.setPassword("YOUR_PASSWORD");
        
        pubClient = new DefaultTimeTunnelPubClient(tunnel);
        pubClient.setAuthentication(auth);
        pubClient.init();
    }
    
    /**
     * 无序投递测试
     */
    public void unOrderPost(int n) {
        String msg="UnOrderPost-";
        int rpc_timeout = 5000;
        // The counter advances only after a successful post, so a failed message is retried with
        // the same index after a 100 ms pause. An interrupt during the pause is ignored and the
        // retry goes on.
        for(int i=0;i<n;) {
            Map<String,String> props = new HashMap<String,String>();
            // Even indices go to sub0 and odd ones to sub1, so messages 0, 2 and 4 share one
            // subtopic.
            props.put("__subtopic__", i % 2 == 0 ? "sub0" : "sub1");
            
            try {
                pubClient.post((msg+i).getBytes(), props, rpc_timeout);
                System.out.println("OK, post msg: "+ msg+i +" success");
                i++;
            } catch (TimeTunnelException e) {
                logger.error(e.getMessage(),e);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                }
            } 
        }
    }
    
    /**
     * 有序投递测试
     */
    public void orderPost(int p,int n) {
        String msg="dingding-";
        int rpc_timeout = 5000;
        for(int i=0;i<n;) {
            
            try {
                // Every message goes to the single partition p, cast to short, with no properties.
                // Unlike in unOrderPost, any exception triggers the retry, not only
                // TimeTunnelException.
                pubClient.post(new Partition((short)p), (msg+i).getBytes(), null, rpc_timeout);
                System.out.println("OK, post msg: "+ msg+i +" success");
                i++;
            } catch (Exception e) {
                logger.error(e.getMessage(),e);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                }
            } 
        }
    }
    
    public void close() {
        if(pubClient!=null)
            pubClient.close();
    }

    public static void main(String[] args) {
        
        PostExample postExample = new PostExample();
        postExample.unOrderPost(1000);
        postExample.close();
   }

}
