package com.selrovel.idl.service;

/**
 * Marks a service interface served over RPC; a class implementing it is registered with the server.
 */
public interface SRemote {
}
