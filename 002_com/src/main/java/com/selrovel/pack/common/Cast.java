package com.selrovel.pack.common;

import java.lang.reflect.Type;

/**
 * One wire format for bodies: a value, an argument array, or a result or error to send.
 */
public interface Cast {

  Object cast(byte[] data, Type type) throws Exception;

  /**
   * Decodes an argument array, each element against the type at the same index.
   */
  Object[] cast(byte[] data, Type[] types) throws Exception;

  /**
   * delegator is true for results and errors, false for a client's argument array.
   */
  byte[] cast(Object object, boolean delegator) throws Exception;
}
