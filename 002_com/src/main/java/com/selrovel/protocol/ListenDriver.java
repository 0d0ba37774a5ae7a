package com.selrovel.protocol;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.annotation.Nullable;

/**
 * Adapts a Listen to the channel events a transport delivers.
 */
abstract public class ListenDriver {

  public abstract void channelWritabilityChanged(Context context);

  public abstract void channelInactive(Context context);

  public abstract void received(Request request, Context context);

  /**
   * No op liston driver for the blackhole listen.
   *
   * @return The blackhole listen driver.
   */
  public static ListenDriver ignoreListen() {
    return new ListenDriver() {
      @Override
      public void received(Request request, Context context) {
      }

      @Override
      public void channelWritabilityChanged(Context context) {
      }

      @Override
      public void channelInactive(Context context) {
      }
    };
  }

  /**
   * Create a ListenDrive for a listen instance.
   *
   * @param listen The listen instance.
   * @return ListenDriver.
   */
  public static ListenDriver drive(final Listen listen) {
    // Invokers are built once per driver, from methods declared on the listen's own class;
    // inherited @Path methods are not found.
    final Iterable<Invoker> invokers = ReflectionUtil.map(listen, new ToInvoker(listen));
    return new ListenDriver() {
      @Override
      public void received(final Request request, final Context context) {
        try {
          // The first matching invoker wins. getDeclaredMethods has no defined order, so
          // overlapping path prefixes can route to either method.
          for (Invoker invoker : invokers) {
            if (invoker.invoke(request, context)) {
              return;
            }
          }
          listen.unhandled(request, context);
        } catch (InvocationTargetException t) {
          listen.caught(t.getCause(), context);
        } catch (Throwable t) {
          listen.caught(t, context);
        }
      }

      @Override
      public void channelWritabilityChanged(Context context) {
        if (listen instanceof Listen.ListenEx) {
          ((Listen.ListenEx) listen).channelWritabilityChanged(context);
        }
      }

      @Override
      public void channelInactive(Context context) {
        if (listen instanceof Listen.ListenEx) {
          ((Listen.ListenEx) listen).channelInactive(context);
        }
      }
    };
  }

  /**
   * Definition of the method invoker.
   */
  interface Invoker {

    /**
     * Invoke the method.
     *
     * @param request Received request.
     * @param context Context of the communication.
     * @return handled or not.
     * @throws java.lang.reflect.InvocationTargetException Occurred exception.
     */
    boolean invoke(Request request, Context context) throws Exception;
  }

  /**
   * Function to transform the method to a invoker.
   */
  private static class ToInvoker implements Function<Method, Invoker> {

    private final Listen listen;

    public ToInvoker(Listen listen) {
      this.listen = listen;
    }

    @Nullable
    @Override
    public Invoker apply(@Nullable final Method method) {
      // Methods without @Path give no invoker; ReflectionUtil.map drops the null.
      final Listen.Path path = method.getAnnotation(Listen.Path.class);
      if (path == null) {
        return null;
      }
      // Allows private handler methods to be called.
      method.setAccessible(true);
      return new Invoker() {
        @Override
        public boolean invoke(Request request, Context context) throws Exception {
          // Prefix match on the request path, as in Request.Path.matches.
          if (!request.startLine().matches(path.value())) {
            return false;
          }
          method.invoke(listen, request, context);
          return true;
        }
      };
    }
  }
}
