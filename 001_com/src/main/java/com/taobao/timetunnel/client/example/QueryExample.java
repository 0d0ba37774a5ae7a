/*
 * Reads messages partition by partition from a given start time, through a subscription client
 * created in init. init also registers a shutdown hook that closes the client.
 * iteratorAllPartitions loops over every partition number the tunnel reports, fetches batches of
 * ten using a fresh read position for each partition, and prints message properties. main parses a
 * fixed start time, reads ten messages per partition and then closes the client.
 */
package com.taobao.timetunnel.client.example;

import com.taobao.timetunnel.client.Authentication;
import com.taobao.timetunnel.client.Message;
import com.taobao.timetunnel.client.ReadPosition;
import com.taobao.timetunnel.client.Tunnel;
import com.taobao.timetunnel.client.impl.DefaultTimeTunnelSubClient;
import com.taobao.timetunnel.thrift.common.Partition;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class QueryExample {
    Logger logger = Logger.getLogger(getClass());
    
    DefaultTimeTunnelSubClient client;
    Tunnel tunnel;
    
    public QueryExample() {
        init();
    }
    
    public void init() {
        tunnel = new Tunnel("demo_test");
        tunnel.setRouter(System.getProperty("tt.router", "10.232.130.13:9090"));
        tunnel.setRouterTimeout(30000);
        
        Authentication auth= new Authentication();
        auth.setUsername("ads");
        auth.setPassword("YOUR_PASSWORD");
        
        client = new DefaultTimeTunnelSubClient(tunnel);
        client.setAuthentication(auth);
        client.init();
        
        // The hook closes the client when the JVM shuts down, which covers exits where main never
        // reaches its own close call.
        Runtime.getRuntime().addShutdownHook(new Thread(){
            @Override
            public void run() {
                client.close();
                logger.info("query client closed");
            }
        });
    }
    
    
    
    public void iteratorAllPartitions(int n, long startTime) {
        int parts = tunnel.getPartitions();
        
        int rpc_timeout = 5000;
        int size = 10;
        for(int i=0; i<parts; i++) {
            Partition p = new Partition((short)i);
            // Each partition gets its own ReadPosition, and that same object is passed to every
            // iterator call made for that partition.
            ReadPosition position = new ReadPosition();
            
            Iterator<Message> iterator = null;
            System.out.println("Ready for read message from partition: "+p.getPid());
            int count=0;
            // Batches are requested until at least n messages have been counted, so the count can
            // pass n by up to one batch. For example, with n=10, batches of 7 and then 10 end at
            // 17.
            do {                
                iterator = client.iterator(p, position, startTime, size, rpc_timeout);
                while(iterator!=null && iterator.hasNext()) {
                    Message msg = iterator.next();
                    count++;
                    System.out.println(msg.getProps());
                }
            } while(count<n); 
            System.out.println("OK, "+p+",messages number: "+count);
        }
    }
    
    public void close() {
        if(client!=null)
            client.close();
    }
    
    /**
     * 消息查询
     */

    public static void main(String[] args) throws ParseException {
        
        QueryExample queryExample = new QueryExample();
        queryExample.iteratorAllPartitions(10, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2012-01-17 11:29:00").getTime());
        
        System.out.println("done");
        
        queryExample.close();
   }

}
