/*
 * Routes a received response to a ReplyOn callback. Methods annotated with a status code are
 * wrapped as invokers, and the first one whose code equals the response's status code is called
 * reflectively; if none matches, unhandled is called. Invoker lists are built once per ReplyOn
 * class name and cached in a static map shared by all drivers. An exception thrown by the called
 * method is unwrapped before it is passed to caught, and any other failure goes to caught as it
 * is.
 */
package com.selrovel.protocol;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nullable;

public class ReplyOnDriver {

    /**
     * Keyed by class name, so same-named classes from different class loaders share one entry.
     */
    private static final ConcurrentMap<String, Iterable<Invoker>> cache = new ConcurrentHashMap<String, Iterable<Invoker>>();

    private final ReplyOn replyOn;

    private Iterable<Invoker> invokers;

    public ReplyOnDriver(ReplyOn replyOn) {
        this.replyOn = replyOn;
        String name = replyOn.getClass().getName();
        invokers = cache.get(name);
        if (invokers == null) {
            // Only methods declared on the concrete class are scanned, so annotated methods
            // inherited from a superclass are never called.
            invokers = ReflectionUtil.map(replyOn, new ToInvoker());
            // If two threads build a list at the same time, putIfAbsent keeps the first one
            // stored, and both drivers use it.
            Iterable<Invoker> pre = cache.putIfAbsent(name, invokers);
            if (pre != null) {
                invokers = pre;
            }
        }
    }

    /**
     * Dispatches the response to the first ReplyOn method whose status matches,
     * or to unhandled if none does.
     *
     * @param response the LWP response.
     */
    public void received(Response response) {
        try {
            for (Invoker invoker : invokers) {
                // Invokers are tried in list order, so when two methods carry the same status only
                // the first one found runs.
                if (invoker.invoke(replyOn, response)) {
                    return;
                }
            }
            replyOn.unhandled(response);
        } catch (InvocationTargetException t) {
            replyOn.caught(t.getCause());
        } catch (Throwable e) {
            replyOn.caught(e);
        }
    }


    public ReplyOn getReplyOn() {
        return replyOn;
    }

    /**
     * Function to transform the method to a invoker.
     */
    private static class ToInvoker implements Function<Method, Invoker> {

        @Nullable
        @Override
        public Invoker apply(final Method method) {
            final ReplyOn.Status status = method.getAnnotation(ReplyOn.Status.class);
            if (status == null) {
                return null;
            }
            method.setAccessible(true);
            return new Invoker() {
                @Override
                public boolean invoke(ReplyOn target, Response response) throws Exception {
                    if (response.startLine().code() != status.value()) {
                        return false;
                    }
                    method.invoke(target, response);
                    return true;
                }
            };
        }
    }

    interface Invoker {
        boolean invoke(ReplyOn target, Response response) throws Exception;
    }
}
