package com.selrovel.protocol;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * LWP listening interface.
 *
 */
public interface Listen {

    /**
     * Received a message which cannot be handled by any listen methods defined on listen instance.
     *
     * @param request the LWP message request
     * @param context communication context
     * @throws Exception any exception occurred during processing the message request
     */
    void unhandled(Request request, Context context) throws Exception;

    /**
     * Some exeptions happened on the channel.
     *
     * @param t exception
     * @param context communication context
     */
    void caught(Throwable t, Context context);

    /**
     * Sharable listen
     * Multi-threads shared one listen instance.
     * NOTE: This interface don't have any different method from its super interface.
     * It is just a mark using to distinct the listen instance is sharable or not.
     */
    public interface Sharable extends Listen {
    }

    /**
     * Listening to a path.
     */
    @Target(ElementType.METHOD)
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Path {
        /**
         * Matched as a prefix of the request path, so "/a" also receives "/ab". Annotated methods
         * are invoked with (Request, Context).
         */
        String value();
    }

    /**
     * Only listens that implement this receive channel events; ListenDriver drops them for plain
     * Listen instances.
     */
    public interface ListenEx extends Listen {

        /**
         * Override this method to listen to the channel writable changed notification.
         * @param context communication context
         */
        void channelWritabilityChanged(Context context);

        /**
         * Called when the channel was closed.
         *
         * @param context The communication context.
         */
        void channelInactive(Context context);
    }
}
