/*
 * Applies a function to each method declared directly on the object's class, skipping inherited
 * ones. The non-null results are returned as an unmodifiable list in reflection order.
 */
package com.selrovel.protocol;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ReflectionUtil<T> {

  private ReflectionUtil() {
  }

  public static <T> Iterable<T> map(Object obj, Function<Method, T> function) {
    List<T> ts = new ArrayList<>();
    for (Method method : obj.getClass().getDeclaredMethods()) {
      T t = function.apply(method);
      if (t != null) {
        ts.add(t);
      }
    }
    return Collections.unmodifiableList(ts);
  }
}
