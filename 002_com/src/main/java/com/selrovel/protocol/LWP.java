/*
 * Static entry point of the protocol. It builds requests and responses, sends requests with a
 * reply callback, binds listeners and opens connections, and all of that is delegated to one
 * Transport that the static initializer chooses once. The transport class comes from the
 * lwp.transport.class system property, else from a transport.properties file on the classpath,
 * else from a built-in default class name. A listener given as a class is turned into a factory:
 * the code finds a declared constructor whose parameters fit the arguments, and each factory call
 * creates a new instance from it. Request and response filters live in global copy-on-write lists
 * that callers read and extend.
 */
package com.selrovel.protocol;

import static com.selrovel.protocol.Preconditions.checkArgument;
import static com.selrovel.protocol.Preconditions.checkNotNull;
import static com.selrovel.protocol.Preconditions.isNullOrEmpty;

import com.selrovel.protocol.Request.Path;

import java.lang.reflect.Constructor;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * LWP Protocol entry
 */
public final class LWP {

    /**
     * MessageWriter writes this, followed by a space, before the start line of every request but
     * not of a response.
     */
    static final String MAGIC = "LWP";

    /**
     * Header name MessageWriter uses to carry the body length in bytes.
     */
    static final String CONTENT_LENGTH_HEADER_NAME = "len";

    /**
     * Shared empty, immutable header map used when the caller gives no headers.
     */
    private static final Map<String, List<String>> NO_HEADER = Collections.emptyMap();

    /**
     * The copy-on-write list lets filters be added while other threads iterate without locking.
     */
    private static final List<RequestFilter> REQUEST_FILTERS = new CopyOnWriteArrayList<RequestFilter>();

    private static final List<ResponseFilter> RESPONSE_FILTERS = new CopyOnWriteArrayList<ResponseFilter>();

    /**
     * Assigned only in the static initializer; every ask, reply, bind, connect, borrowConnect and
     * close call goes through it.
     */
    private static Transport REF;

    static {
        // The system property wins over the classpath file, and the file wins over the built-in
        // default class name.
        String transportClass = System.getProperty("lwp.transport.class");
        if (transportClass != null) {
            // If building the transport throws, LWP fails to initialize and every later use of the
            // class fails too.
            REF = TransportFactory.createByClassName(transportClass).apply();
        } else if (TransportFactory.class.getClassLoader().getResource("transport.properties") != null) {
            // The same file name whose presence was just checked is handed to the factory,
            // together with the key "class".
            REF = TransportFactory.createFromPropertiesInClasspath("transport.properties", "class").apply();
        } else {
            transportClass = "com.selrovel.protocol.transport.TransportLoadingProxy";
            REF = TransportFactory.createByClassName(transportClass).apply();
        }
    }

    /**
     * A null filter is ignored; adding the same filter twice keeps both entries.
     */
    public static void requestFilter(RequestFilter requestFilter) {
        if (requestFilter == null) {
            return;
        }
        REQUEST_FILTERS.add(requestFilter);
    }

    /**
     * Returns the live list rather than a copy, so callers can add or remove filters through it
     * directly.
     */
    public static List<RequestFilter> requestFilters() {
        return REQUEST_FILTERS;
    }

    public static void responseFilter(ResponseFilter responseFilter) {
        if (responseFilter == null) {
            return;
        }
        RESPONSE_FILTERS.add(responseFilter);
    }

    public static List<ResponseFilter> responseFilters() {
        return RESPONSE_FILTERS;
    }

    /**
     * Create a request
     *
     * @param path the path of the request
     * @return the request
     */
    public static Request request(String path) {
        // Shortcut for a request with no headers and no body.
        return request(path, Content.NO_CONTENT);
    }

    /**
     * Create a request
     *
     * @param path    the path of the request
     * @param content content of the request
     * @return the request
     */
    public static Request request(String path, Content content) {
        // Path throws IllegalArgumentException for a null or empty value or one not starting with
        // '/'; a null content becomes the empty content.
        return new Request(new Path(path), NO_HEADER, content == null ? Content.NO_CONTENT : content);
    }

    /**
     * Create a request
     *
     * @param path    the path of the request
     * @param headers headers of the request
     * @param content content of the request
     * @return the request
     */
    public static Request request(String path, Map<String, List<String>> headers, Content content) {
        return new Request(new Path(path), headers, content == null ? Content.NO_CONTENT : content);
    }

    /**
     * Create a request
     *
     * @param path    the path of the request
     * @param headers headers of the request
     * @param content content of the request
     * @return the request
     */
    public static Request request(Path path, Map<String, List<String>> headers, Content content) {
        return new Request(path, headers, content == null ? Content.NO_CONTENT : content);
    }

    /**
     * Response with the given status, no headers and no body.
     */
    public static Response response(Response.Status status) {
        return response(status, Content.NO_CONTENT);
    }

    public static Response response(Response.Status status, Content content) {
        return new Response(status, NO_HEADER, content == null ? Content.NO_CONTENT : content);
    }

    /**
     * Headers and content are passed to the Response exactly as given.
     */
    public static Response response(Response.Status status, Map<String, List<String>> headers, Content content) {
        return new Response(status, headers, content);
    }

    /**
     * Arguments are checked before the transport is touched. A null or empty URI gives
     * IllegalArgumentException, and a null request or callback gives NullPointerException.
     * URI.create then throws IllegalArgumentException for malformed syntax.
     */
    public static void ask(String uri, Request request, ReplyOn callback) {
        checkArgument(!isNullOrEmpty(uri), "URI should not be null or empty");
        checkNotNull(request, "Message request should not be null");
        checkNotNull(callback, "ReplyOn callback should not be null");
        REF.ask(TO_URI.apply(uri), request, callback);
    }

    /**
     * Same checks as the three-argument form; poolSize goes to the transport as given.
     */
    public static void ask(String uri, Request request, ReplyOn callback, int poolSize) {
        checkArgument(!isNullOrEmpty(uri), "URI should not be null or empty");
        checkNotNull(request, "Message request should not be null");
        checkNotNull(callback, "ReplyOn callback should not be null");
        REF.ask(TO_URI.apply(uri), request, callback, poolSize);
    }

    /**
     * Sends over an existing context, such as one returned by borrowConnect, instead of a URI
     * string.
     */
    public static void ask(Context context, Request request, ReplyOn callback) {
        checkNotNull(context, "Context should not be null");
        checkNotNull(request, "Message request should not be null");
        checkNotNull(callback, "ReplyOn callback should not be null");
        REF.ask(context, request, callback);
    }

    /**
     * Passes the context and response to the transport with no argument checks of its own.
     */
    public static void reply(Context context, Response response) {
        REF.reply(context, response);
    }

    /**
     * Wraps the single URI in a singleton set and delegates to the Iterable form.
     */
    public static void bind(String uri, final Listen.Sharable callback) {
        checkArgument(!isNullOrEmpty(uri), "URI should not be null or empty");
        bind(Collections.singleton(uri), callback);
    }

    public static void bind(String uri, Class<? extends Listen> listenClass, Object... arguments) {
        checkArgument(!isNullOrEmpty(uri), "URI should not be null or empty");
        bind(Collections.singleton(uri), listenClass, arguments);
    }

    /**
     * Every call of the factory returns the same sharable instance.
     */
    public static void bind(Iterable<String> uris, final Listen.Sharable callback) {
        checkNotNull(uris, "Uris should not be null");
        checkNotNull(callback, "Listen callback should not be null");
        // URIs are converted lazily as the transport iterates, so a malformed string fails inside
        // REF.bind, not during the checks above.
        REF.bind(transform(uris, TO_URI), new Callable<Listen>() {
            @Override
            public Listen call() {
                return callback;
            }
        });
    }

    /**
     * The constructor is resolved once, before the transport is called. A missing match becomes
     * IllegalArgumentException, and each call of the factory then creates a new listener.
     */
    public static void bind(Iterable<String> uris, Class<? extends Listen> listenClass, final Object... arguments) {
        checkNotNull(listenClass, "Listen callback class should not be null");
        try {
            final Constructor<? extends Listen> c = getConstructor(listenClass, arguments);
            REF.bind(transform(uris, TO_URI), new Callable<Listen>() {
                public Listen call() throws Exception {
                    // The same argument array is used for every instance, so mutable arguments are
                    // shared among all listeners created here.
                    return c.newInstance(arguments);
                }
            });
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void connect(String uri, final Listen.Sharable callback) {
        checkArgument(!isNullOrEmpty(uri), "URI should not be null or empty");
        connect(Collections.singleton(uri), callback);
    }

    public static void connect(String uri, final Class<? extends Listen> listenClass, Object... arguments) {
        checkArgument(!isNullOrEmpty(uri), "URI should not be null or empty");
        connect(Collections.singleton(uri), listenClass, arguments);
    }

    /**
     * Hands the lazily converted URIs to the transport's connect, with a factory that always
     * returns the given sharable listener.
     */
    public static void connect(Iterable<String> uris, final Listen.Sharable callback) {
        checkNotNull(callback, "Listen callback should not be null");
        REF.connect(transform(uris, TO_URI), new Callable<Listen>() {
            @Override
            public Listen call() {
                return callback;
            }
        });
    }

    /**
     * Unlike connect, this parses the single URI eagerly with URI.create and returns the Context
     * that the transport's borrowConnect gives back.
     */
    public static Context borrowConnect(String uri, final Listen.Sharable callback, int poolSize) {
        checkArgument(!isNullOrEmpty(uri), "URI should not be null or empty");
        return REF.borrowConnect(URI.create(uri), new Callable<Listen>() {
            @Override
            public Listen call() {
                return callback;
            }
        }, poolSize);
    }

    /**
     * The constructor is looked up before the transport is called, so a mismatch is reported as
     * IllegalArgumentException and the transport is never reached.
     */
    public static Context borrowConnect(String uri, int poolSize, Class<? extends Listen> listenClass, Object... arguments) {
        checkArgument(!isNullOrEmpty(uri), "URI should not be null or empty");
        try {
            final Constructor<? extends Listen> c = getConstructor(listenClass, arguments);
            return REF.borrowConnect(URI.create(uri), new Callable<Listen>() {
                public Listen call() throws Exception {
                    return c.newInstance(arguments);
                }
            }, poolSize);
        } catch (NoSuchMethodException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    /**
     * Shared string-to-URI converter, applied lazily through transform.
     */
    static final Function<String, URI> TO_URI = new Function<String, URI>() {
        @Override
        public URI apply(String input) {
            return URI.create(input);
        }
    };

    /**
     * Returns a view, not a copy. Each iterator wraps a new iterator of the source and applies the
     * function on every next(), so the view can be iterated more than once and shows later changes
     * to the source. remove() is forwarded to the source iterator.
     */
    private static <V, S> Iterable<S> transform(final Iterable<V> uris, final Function<V, S> function) {
        return new Iterable<S>() {
            @Override
            public Iterator<S> iterator() {
                final Iterator<V> itr = uris.iterator();
                return new Iterator<S>() {
                    @Override
                    public boolean hasNext() {
                        return itr.hasNext();
                    }

                    @Override
                    public S next() {
                        return function.apply(itr.next());
                    }

                    @Override
                    public void remove() {
                        itr.remove();
                    }
                };
            }
        };
    }

    /**
     * Client-side counterpart of bind with a listener class; the constructor lookup and per-call
     * instance creation work the same way.
     */
    public static void connect(Iterable<String> uris, Class<? extends Listen> listenClass, Object... arguments) {
        checkNotNull(listenClass, "Listen callback class should not be null");
        try {
            final Constructor<? extends Listen> c = getConstructor(listenClass, arguments);
            REF.connect(transform(uris, TO_URI), new Callable<Listen>() {
                public Listen call() throws Exception {
                    return c.newInstance(arguments);
                }
            });
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Delegates to the transport; the filter lists are left unchanged.
     */
    public static void close() {
        REF.close();
    }

    /**
     * Get a Constructor for Listen.class.
     *
     * @param listenClass The Listen implementation.
     * @param arguments   The arguments of the constructor.
     * @return The matching constructor.
     * @throws NoSuchMethodException Unable to find the matching constructor.
     */
    static Constructor<? extends Listen> getConstructor(Class<? extends Listen> listenClass, Object[] arguments)
            throws NoSuchMethodException {
        // Reflection returns constructors in no defined order, so when several fit, any one of
        // them may be picked; for example, both Foo(Object) and Foo(String) fit the argument "x".
        for (Constructor<?> c : listenClass.getDeclaredConstructors()) {
            if (!notMatches(c.getParameterTypes(), arguments)) {
                // Lets newInstance call private or package-private constructors later.
                c.setAccessible(true);
                return (Constructor<? extends Listen>) c;
            }
        }
        // The message names the class and the argument values, e.g. "class com.x.Foo.<init>[a, 1]"
        // for arguments "a" and 1.
        throw new NoSuchMethodException(listenClass + ".<init>" + Arrays.toString(arguments));
    }

    /**
     * Returns true when the arguments cannot be passed to these parameter types. For example,
     * parameters (int, String) with arguments (5, null) have equal lengths, Integer fits int and
     * null fits String, so the result is false and the constructor is used.
     */
    static boolean notMatches(Class<?>[] parameterTypes, Object[] arguments) {
        // The argument count must equal the parameter count; a varargs constructor counts as
        // taking one array parameter.
        if (parameterTypes.length != arguments.length) {
            return true;
        }
        // A no-argument constructor matches an empty argument array.
        if (parameterTypes.length == 0) {
            return false;
        }
        Class<?> parameterType, aClass;
        for (int i = 0; i < parameterTypes.length; i++) {
            parameterType = parameterTypes[i];
            aClass = arguments[i] == null ? null : arguments[i].getClass();
            // A null argument fits any reference parameter and no primitive one.
            if (aClass == null ? parameterType.isPrimitive() : !typeMatches(parameterType, aClass)) {
                return true;
            }
        }
        return false;
    }

    private static boolean typeMatches(Class<?> parameterType, Class<?> aClass) {
        // A primitive parameter accepts only its own wrapper, with no widening, so an Integer does
        // not fit a long parameter. A reference parameter accepts any subclass or implementation
        // through isAssignableFrom.
        return parameterType == boolean.class && aClass == Boolean.class || parameterType == byte.class && aClass == Byte.class
                || parameterType == char.class && aClass == Character.class || parameterType == short.class && aClass == Short.class
                || parameterType == int.class && aClass == Integer.class || parameterType == long.class && aClass == Long.class
                || parameterType == float.class && aClass == Float.class || parameterType == double.class && aClass == Double.class
                || parameterType.isAssignableFrom(aClass);
    }

    /**
     * Exposes the transport chosen when the class was initialized.
     */
    public static Transport getTransport() {
        return REF;
    }

    private LWP() {
    }
}
