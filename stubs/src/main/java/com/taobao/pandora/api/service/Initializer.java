/*
 * Stand-in for the Pandora container's plug-in start interface (com.taobao.pandora.api.service.Initializer),
 * which no public registry serves. The container asks each plug-in's Initializer before it starts the plug-in.
 */
package com.taobao.pandora.api.service;

public interface Initializer {

    /** Whether the plug-in may start in this container. */
    boolean permitStartup(Context context);
}
