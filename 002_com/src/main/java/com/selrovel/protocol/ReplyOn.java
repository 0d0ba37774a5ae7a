package com.selrovel.protocol;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * Abstract ReplyOn
 */
public abstract class ReplyOn {

    private final long timeout;

    private final TimeUnit timeunit;

    /**
     * The timeout is taken in milliseconds.
     */
    protected ReplyOn(long timeout) {
        this(timeout, TimeUnit.MILLISECONDS);
    }

    protected ReplyOn(long timeout, TimeUnit timeunit) {
        this.timeout = timeout;
        this.timeunit = timeunit;
    }

    /**
     * On received a unhandled response.
     *
     * @param response the LWP message response
     */
    public abstract void unhandled(Response response) throws Exception;

    /**
     * callback called when an exception occurred.
     *
     * @param t throwable
     */
    public abstract void caught(Throwable t);

    /**
     * The value of the reply timeout.
     *
     * @return reply timeout
     */
    public long timeout() {
        return timeout;
    }

    /**
     * The time unit of the reply timeout.
     *
     * @return the time unit
     */
    public TimeUnit timeunit() {
        return timeunit;
    }

    /**
     * Definition of the method invoker.
     */
    interface Invoker {

        /**
         * Invoke the method.
         *
         * @param response Received response.
         * @return handled or not.
         * @throws java.lang.reflect.InvocationTargetException Occurred exception.
         */
        boolean invoke(Response response) throws Exception;

    }

    /**
     * Define the status of the response that can be received.
     * This annotation can be used to mark a ReplyOn method.
     *
     * @see ReplyOn#unhandled(Response)
     */
    @Documented
    @Target({ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Status {

        // The exact response status code the annotated method handles. The method is invoked with
        // a single Response argument.
        int value();
    }
}
