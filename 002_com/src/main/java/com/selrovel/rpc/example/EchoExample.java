/*
 * The server branch registers two filters on the shared RpcApplicationContext before start, then
 * returns from main. The client branch builds a proxy from a context filled from application.conf
 * and makes one blocking call and one callback call.
 */
package com.selrovel.rpc.example;

import com.selrovel.idl.rpcclient.RpcClientServiceBuilder;
import com.selrovel.idl.rpcclient.RpcServiceContext;
import com.selrovel.idl.rpcclient.VipServerRoundRobin;
import com.selrovel.protocol.LWP;
import com.selrovel.rpc.server.AsyncRpcObserver;
import com.selrovel.rpc.server.RpcApplicationContext;
import com.selrovel.rpc.server.ServiceError;
import com.selrovel.rpc.server.filter.RpcLogFilter;
import com.selrovel.rpc.server.filter.TraceFilter;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.util.concurrent.CountDownLatch;

/**
 * "server": serves EchoService as application.conf says. "client &lt;text&gt;": calls it once
 * synchronously and once asynchronously; the server's address comes from
 * -Dvipserver.LWP.&lt;appName&gt;.EchoService.&lt;zone&gt;=host:port.
 */
public class EchoExample {

    public static void main(String[] args) throws Exception {
        // args[0] must be present; any value other than "server" runs the client, which also reads
        // args[1].
        if ("server".equals(args[0])) {
            RpcApplicationContext.CONTEXT.getFilters().add(new RpcLogFilter());
            RpcApplicationContext.CONTEXT.getFilters().add(new TraceFilter());
            RpcApplicationContext.CONTEXT.start(new EchoServiceImpl());
            System.out.println("EchoService served");
            return;
        }
        Config config = ConfigFactory.load();
        RpcServiceContext context = new RpcServiceContext();
        context.setAppName(config.getString("service.appName"));
        context.setZone(config.getString("service.zone"));
        context.setRoundRobin(new VipServerRoundRobin());
        // The proxy is looked up by the interface's full class name and cast back to the
        // interface.
        EchoService echo = (EchoService) RpcClientServiceBuilder.build(EchoService.class.getName(), context);
        try {
            System.out.println(echo.echo(args[1]));
            // The latch keeps main from reaching LWP.close before the callback runs; either
            // callback counts it down, so an error does not leave the wait blocked.
            final CountDownLatch done = new CountDownLatch(1);
            echo.echoAsync(args[1], new AsyncRpcObserver<String>() {
                @Override
                public void onFinished(String result) {
                    System.out.println("async " + result);
                    done.countDown();
                }

                @Override
                public void onError(ServiceError error) {
                    System.out.println("async error " + error);
                    done.countDown();
                }
            });
            done.await();
        } finally {
            // LWP.close runs in finally, so it is reached even when the synchronous call throws.
            LWP.close();
        }
    }
}
