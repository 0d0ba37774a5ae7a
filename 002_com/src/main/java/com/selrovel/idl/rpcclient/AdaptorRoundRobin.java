/*
 * Gets an RPC address by asking VIPClient for an IP of one fixed adaptor domain; the requested
 * service domain is used only in the result and log. A failed lookup is logged and retried by
 * recursion while tries remain.
 */
package com.selrovel.idl.rpcclient;

import com.selrovel.idl.LoggerManager;
import com.taobao.middleware.logger.Logger;
import com.taobao.vipserver.client.core.VIPClient;

import java.net.URI;

public class AdaptorRoundRobin implements RpcRoundRobin {

    private static final Logger logger = LoggerManager.LOGGER;

    private String adaptorDomain;

    public AdaptorRoundRobin(String adaptorDomain) {
        this.adaptorDomain = adaptorDomain;
    }

    @Override
    public int size() {
        // Fixed at one, since every address comes from the single adaptor domain.
        return 1;
    }

    @Override
    public RpcWsAddress next(String sdomain, int tryTimes) {
        // With tryTimes 3 and three failed lookups, the calls run with 3, 2 and 1, and the last
        // returns null.
        if (tryTimes < 1) throw new IllegalStateException("try reach the max times");
        try {
            return new RpcWsAddress(sdomain, URI.create("tcp://" + VIPClient.srvIP(adaptorDomain)));
        } catch (Exception e) {
            logger.error("idl-client-vipsrv", "domain [" + sdomain + "] vip srv IP error!", e);
            if (tryTimes > 1) {
                return next(sdomain, tryTimes - 1);
            }
            return null;
        }
    }
}
