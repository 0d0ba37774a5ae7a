package com.selrovel.idl.rpcclient;

import com.selrovel.idl.LoggerManager;
import com.taobao.middleware.logger.Logger;
import com.taobao.vipserver.client.core.VIPClient;

import java.net.URI;

public class VipServerRoundRobin implements RpcRoundRobin {

    private static final Logger LOGGER = LoggerManager.LOGGER;

    @Override
    public int size() {
        return 1;
    }

    /**
     * tryTimes counts total attempts. With 2, a failed lookup is logged and retried once, and a
     * second failure returns null; values below 1 throw at once.
     */
    @Override
    public RpcWsAddress next(String sdomain, int tryTimes) {
        if (tryTimes < 1) {
            throw new IllegalStateException("try reach the max times");
        }
        try {
            return new RpcWsAddress(sdomain, URI.create("tcp://" + VIPClient.srvIP(sdomain)));
        } catch (Exception e) {
            LOGGER.error("idl-client-vipsrv", "domain [" + sdomain + "] vip srv IP error!", e);
            if (tryTimes > 1) {
                return next(sdomain, tryTimes - 1);
            } else {
                return null;
            }
        }
    }
}
