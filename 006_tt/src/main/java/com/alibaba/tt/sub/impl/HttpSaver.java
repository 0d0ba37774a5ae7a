/*
 * Saves and loads subscription offsets through HTTP calls to the /tt/suboffset endpoint, under a
 * base address given at construction. save skips null and already-saved offsets and URL-encodes
 * the subscription's fields into a POST query. It retries transport failures under a retry counter
 * and maps the returned code onto the status's safe-mode and subscription-changed flags. load
 * sends a GET that also carries the caller's address and process id, and returns the parsed bean.
 */
package com.alibaba.tt.sub.impl;

import com.alibaba.tt.exception.TTQueueException;
import com.alibaba.tt.retry.RetryCounter;
import com.alibaba.tt.retry.RetryCounterFactory;
import com.alibaba.tt.sub.Saver;
import com.alibaba.tt.util.Config;
import com.alibaba.tt.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpSaver implements Saver {

    final private static Logger log = org.slf4j.LoggerFactory.getLogger(HttpSaver.class);

    private final String router;

    public HttpSaver(String router) {
        this.router = router;
    }

    public boolean save(OffsetWrapper offset) {


        // A missing offset counts as saved, so CheckPoint marks the wrapper and does not post it.
        if (offset.getOffset() == null) {
            log.info("offset of " + offset.getSatus().getQueue().getSubid() + "@" + offset.getSatus().getQueue().getName() + " is null");
            return true;
        }

        // Once a wrapper is marked saved, no request is sent for it again.
        if (offset.isSaved()) {
            return true;
        }
        TTSubStatus status = offset.getSatus();

        try {
            String queue = URLEncoder.encode(status.getQueue().getName(), "utf-8");
            // A null extension is sent as an empty value.
            String extention = URLEncoder.encode(status.getQueue().getQueueBean().getExtention() == null ?""
                    :status.getQueue().getQueueBean().getExtention(), "utf-8");
            String subid = URLEncoder.encode(status.getQueue().getSubid(), "utf-8");
            String accesskey = URLEncoder.encode(status.getQueue().getAccesskey(), "utf-8");
            String sessionid = URLEncoder.encode(status.getSessionid(), "utf-8");
            String version = URLEncoder.encode(status.getVersion(), "utf-8");
            String rowkey = URLEncoder.encode(offset.getOffset().getValue(), "utf-8");

            String path = "/tt/suboffset"
                    + "?queue=" + queue
                    + "&extention=" + extention
                    + "&subId=" + subid
                    + "&accessKey=" + accesskey
                    + "&sessionId=" + sessionid
                    + "&version=" + version
                    + "&rowKey=" + rowkey;

            String uri = router + path;
            log.info("offset of " + subid + "@" + queue + " is " + offset.getOffset().getValue());


            // Only exceptions from the post go to the retry counter before sleeping and posting
            // again; a bean carrying an error code is handled below without retrying.
            RetryCounter rc = RetryCounterFactory.build();
            while (true) {
                OffsetBean bean;
                try {
                    bean = OffsetBeanFactory.post(uri);
                } catch (Exception e) {
                    String opname = "offset of " + subid + "@" + queue + " is " + offset.getOffset().getValue();
                    RetryCounterFactory.retryOrThrow(rc, e, opname);
                    rc.sleepUntilNextRetry();
                    rc.useRetry();
                    continue;
                }


                // OK and ERR_QMATCH both count as success and clear safe mode.
                if (bean.getResult() == OffsetBean.OK || bean.getResult() == OffsetBean.ERR_QMATCH) {
                    status.setSafemode(false);
                    return true;
                } else {
                    // the access key is masked so it does not end up in the log
                    log.warn("httpsave error: router=" + router + " path="
                            + path.replace("&accessKey=" + accesskey, "&accessKey=***")
                            + " code=" + bean.getResult() + ",mes=" + bean.getMessage());
                    // Version and filter errors flag a subscription change, and an invalid session
                    // sets safe mode. Both still return true, so CheckPoint marks the wrapper
                    // saved.
                    if (bean.getResult() == OffsetBean.ERR_VERSION || bean.getResult() == OffsetBean.ERR_FILTER) {
                        status.setSubChanged(true);
                        return true;
                    } else if (bean.getResult() == OffsetBean.ERR_INVALID_SESSION) {
                        status.setSafemode(true);
                        return true;
                    }
                    // Any other error code leaves the loop and falls through to the failure
                    // handling below.
                    break;
                }
            }

        } catch (UnsupportedEncodingException e) {
            log.error("{}", e);
        } catch (Exception e) {
            log.error("{}", e);
        }

        // With the default value true, a failed save only returns false, and CheckPoint posts the
        // wrapper again on its next pass.
        if (!"true".equalsIgnoreCase(Config.getWithDefault("p_ignore_failed_saver", "true"))) {
            // 未配置忽略保存失败时，出错即进入安全模式
            status.setSafemode(true);
        }
        return false;
    }

    public OffsetBean load(
            final String queuename,
            String extention,
            final String subid, final String accesskey) throws TTQueueException {
        try {
            // A null extension becomes empty because URLEncoder.encode does not accept null.
            if (extention == null) {
                extention = "";
            }


            // Util.IP and the process id joined by @, sent so the server can tell which client is
            // asking.
            String info = Util.IP + "@" + Util.getProcessID();

            String uri = this.router + "/tt/suboffset?"
                    + "queue=" + URLEncoder.encode(queuename, "utf-8")
                    + "&extention=" + URLEncoder.encode(extention, "utf-8")
                    + "&subId=" + URLEncoder.encode(subid, "utf-8")
                    + "&accessKey=" + URLEncoder.encode(accesskey, "utf-8")
                    + "&info=" + URLEncoder.encode(info, "utf-8");


            // Transport failures reach the caller as TTQueueException from the factory; unlike
            // save, there is no retry here.
            return OffsetBeanFactory.get(uri);

        } catch (UnsupportedEncodingException e) {
            // The Java platform always supports UTF-8, so this wrap is not expected to run.
            throw new TTQueueException(e);
        }
    }
}
