/*
 * Single-method mapping from one input value to one output.
 */
package com.selrovel.protocol;

public interface Function<I, O> {

  O apply(I input);
}
