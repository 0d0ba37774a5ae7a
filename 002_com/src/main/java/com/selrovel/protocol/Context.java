/*
 * Empty marker type for the communication context handed to transport calls.
 */
package com.selrovel.protocol;

public interface Context {
}
