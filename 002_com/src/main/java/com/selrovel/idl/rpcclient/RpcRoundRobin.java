/*
 * Chooses the address for a call to a service domain, given the number of tries left.
 */
package com.selrovel.idl.rpcclient;

public interface RpcRoundRobin {

    int size();

    RpcWsAddress next(String sdomain, int tryTimes);
}
