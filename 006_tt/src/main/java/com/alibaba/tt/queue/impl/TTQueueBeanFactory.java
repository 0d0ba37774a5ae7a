/*
 * Fetches queue descriptors over HTTP. It GETs the url, parses the body with Gson into
 * TTQueueBeanResult, rejects any result code other than 1, sorts the data and returns it. Every
 * failure surfaces as TTQueueException, and info only adds detail to error messages.
 */
package com.alibaba.tt.queue.impl;

import com.alibaba.tt.exception.TTQueueException;
import com.alibaba.tt.util.HttpUtil;
import com.alibaba.tt.util.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TTQueueBeanFactory {
    private final static Logger log = LoggerFactory.getLogger(TTQueueBeanFactory.class);

    public static TTQueueBean[] createTTQueueBeanList(String url) throws TTQueueException {
        return createTTQueueBeanList(url, "");
    }

    public static TTQueueBean[] createTTQueueBeanList(String url, String info) throws TTQueueException {
        try {
            TTQueueBeanResult result = Util.gson.fromJson(HttpUtil.get(url), TTQueueBeanResult.class);
            // If Gson yields null, for instance from an empty body, this line throws
            // NullPointerException, which the generic catch below wraps.
            if (result.getResult() != 1) {
                String err = "Get error result: " + result.getResult() + ", " + result.getMessage() + " ;info=" + info;
                log.error(err);
                throw new TTQueueException(err);
            }
            result.sort();
            return result.getData();
        } catch (TTQueueException tqe) {
            throw tqe;
        } catch (Exception e) {
            String err ="Error when get or parse tt queue info [" + e.getMessage() + "] ;info=" + info;
            log.error(err, e);
            throw new TTQueueException(e);
        }
    }
}
