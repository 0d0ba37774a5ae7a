/*
 * Lets a transport have its socket timeout changed after creation.
 */
package com.taobao.timetunnel.client.impl;

public interface TimeoutAware {
    void setTimeout(int timeout);
}
