package com.selrovel.idl.service;

/**
 * Marks an RPC client interface; every client proxy implements it.
 */
public interface SClient {
}
