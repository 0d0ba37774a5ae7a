/*
 * Netty logger factory that ignores the requested name and wraps the one Logger given at
 * construction in a new LwpNettyLogger for each request.
 */
package com.selrovel.idl;

import com.taobao.middleware.logger.Logger;

import io.netty.util.internal.logging.InternalLogger;
import io.netty.util.internal.logging.InternalLoggerFactory;

/**
 * 将Netty的加载Logger的方式改变到Logger使用该LOGGER获取，更方便的管理日志的manage以及改变loglevel
 */
public class LwpNettyLoggerFactory extends InternalLoggerFactory {

    private Logger log;

    public LwpNettyLoggerFactory(Logger log) {
        this.log = log;
    }

    @Override
    protected InternalLogger newInstance(String name) {
        return new LwpNettyLogger(log);
    }

}
