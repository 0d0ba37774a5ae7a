/*
 * Loads the transport implementation reflectively and forwards each Transport call to it. On first
 * use of the class, the static block loads and initializes every top-level class in the headers
 * and status packages, and then builds NettyTransport through its no-argument constructor. If
 * either step fails, an Error is thrown, class initialization fails and the proxy cannot be used.
 * All instances of the proxy share the single TRANSPORT object.
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.Context;
import com.selrovel.protocol.Listen;
import com.selrovel.protocol.ReplyOn;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.Response;
import com.selrovel.protocol.Transport;
import com.google.common.reflect.ClassPath;
import com.google.common.reflect.Reflection;

import java.lang.reflect.Constructor;
import java.net.URI;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * 传输模块加载代理
 */
public class TransportLoadingProxy implements Transport {

    private static final String CLASS_NAME = "com.selrovel.protocol.transport.NettyTransport";
    private static final Transport TRANSPORT;

    static {
        try {
            // The scan uses the context class loader of whichever thread first triggers
            // initialization of this class.
            ClassPath classpath = ClassPath.from(Thread.currentThread().getContextClassLoader());
            // Definitions are initialized before the transport is constructed, so their static
            // state is already set up when NettyTransport is created.
            loadDefinition(classpath.getTopLevelClasses("com.selrovel.protocol.headers"));
            loadDefinition(classpath.getTopLevelClasses("com.selrovel.protocol.status"));
        } catch (Exception e) {
            throw new Error("Failed to load and init definition class", e);
        }

        try {
            Constructor<?> c = Class.forName(CLASS_NAME).getDeclaredConstructor();
            // setAccessible lets the constructor be called even when it is not public.
            c.setAccessible(true);
            TRANSPORT = (Transport) c.newInstance();
        } catch (Exception e) {
            throw new Error("Failed to load transport class", e);
        }
    }

    /**
     * Loading a class does not run its static initializers; Reflection.initialize forces them for
     * each class found.
     */
    private static void loadDefinition(Set<ClassPath.ClassInfo> infos) {
        for (ClassPath.ClassInfo info : infos) {
            Reflection.initialize(info.load());
        }
    }

    @Override
    public void ask(URI uri, Request request, ReplyOn callback) {
        // Each method hands its arguments unchanged to the shared instance and returns its result.
        TRANSPORT.ask(uri, request, callback);
    }

    @Override
    public void ask(Context context, Request request, ReplyOn callback) {
        TRANSPORT.ask(context, request, callback);
    }

    @Override
    public void ask(URI uri, Request request, ReplyOn callback, int poolSize) {
        TRANSPORT.ask(uri, request, callback, poolSize);
    }

    @Override
    public void reply(Context from, Response response) {
        TRANSPORT.reply(from, response);
    }

    @Override
    public void connect(Iterable<URI> uris, Callable<? extends Listen> listenCreator) {
        TRANSPORT.connect(uris, listenCreator);
    }

    @Override
    public void bind(Iterable<URI> uris, Callable<? extends Listen> listenCreator) {
        TRANSPORT.bind(uris, listenCreator);
    }

    @Override
    public void close() {
        TRANSPORT.close();
    }

    @Override
    public Context borrowConnect(final URI uri, final Callable<? extends Listen> listenCreator, final int poolSize) {
        return TRANSPORT.borrowConnect(uri, listenCreator, poolSize);
    }
}
