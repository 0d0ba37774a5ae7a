package com.selrovel.protocol.example;

import com.selrovel.protocol.LwpInitializer;
import com.selrovel.protocol.transport.MainSupport;
import com.selrovel.rpc.example.EchoServiceImpl;
import com.selrovel.rpc.server.RpcApplicationContext;
import com.selrovel.rpc.server.conf.ProtocolMeta;
import com.selrovel.rpc.server.conf.ServiceMeta;
import com.selrovel.rpc.server.http.HttpServiceFilter;
import com.taobao.pandora.api.service.Context;

import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * The example application on LWP, launched through MainSupport: "init" writes start.sh, stop.sh,
 * logback.xml and application.conf into the working directory; "start" does the container's part
 * (LwpInitializer must permit start-up: -Denable.pandora.lwp=true), serves EchoService over LWP as
 * application.conf says, and over HTTP (HttpServiceFilter in an embedded Jetty) on its "http" port.
 */
public class EchoServerMain extends MainSupport {

    private Server jetty;

    public static void main(String[] args) throws Exception {
        new EchoServerMain().run(args);
    }

    @Override
    public void start() throws Exception {
        if (!new LwpInitializer().permitStartup(new Context() { })) {
            throw new IllegalStateException("LWP start-up is not permitted: set -Denable.pandora.lwp=true");
        }
        RpcApplicationContext.CONTEXT.start(new EchoServiceImpl());
        for (ProtocolMeta protocol : ServiceMeta.SERVICE_META.getProtocolMeta()) {
            if ("http".equalsIgnoreCase(protocol.getName())) {
                ServletContextHandler handler = new ServletContextHandler();
                handler.addFilter(HttpServiceFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
                jetty = new Server(protocol.getPort());
                jetty.setHandler(handler);
                jetty.start();
            }
        }
    }

    @Override
    protected void shutdown() {
        try {
            if (jetty != null) {
                jetty.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RpcApplicationContext.CONTEXT.destroy();
    }
}
