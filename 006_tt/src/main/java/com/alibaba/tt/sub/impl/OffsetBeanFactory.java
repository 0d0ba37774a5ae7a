/*
 * Fetches an offset bean over HTTP by GET or POST to a full URI and parses the JSON body with the
 * shared Gson instance. I/O and protocol failures are rethrown as TTQueueException, while a body
 * that is not valid JSON surfaces as Gson's own unchecked exception.
 */
package com.alibaba.tt.sub.impl;

import com.alibaba.tt.exception.TTQueueException;
import com.alibaba.tt.util.HttpUtil;
import com.alibaba.tt.util.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;

public class OffsetBeanFactory {


    public static OffsetBean get(String uri) throws TTQueueException {
        OffsetBean result;

        try {
            result = Util.gson.fromJson(
                HttpUtil.get(uri), OffsetBean.class);
        } catch (ClientProtocolException e) {
            throw new TTQueueException(e);
        } catch (IOException e) {
            throw new TTQueueException(e);
        }
        return result;
    }

    public static  OffsetBean post(String uri) throws UnsupportedEncodingException, TTQueueException {

        OffsetBean result;

        try {
            result = Util.gson.fromJson(
                HttpUtil.post(uri), OffsetBean.class);
        } catch (ClientProtocolException e) {
            throw new TTQueueException(e);
        } catch (IOException e) {
            throw new TTQueueException(e);
        }
        return result;
    }

    /**
     * Empty entry point; it does nothing.
     */
    public static void main(String[] args) {

    }



}
