/*
 * Sends single GET, POST or PUT requests with Apache HttpClient and returns the response body as a
 * string. Each call builds a new client whose connect and socket timeouts both come from the
 * router_timeout setting, with a default of 10000 ms. After the call the client's connection
 * manager is shut down in finally, so a client is never reused.
 */
package com.alibaba.tt.util;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpUtil {
    private static final Logger log = LoggerFactory.getLogger(HttpUtil.class);

    /**
     * Reads the timeout from the default cluster each time, so a change made through Config
     * affects later calls. A non-numeric value throws NumberFormatException.
     */
    public static HttpClient getConnection() {
        HttpClient client = new DefaultHttpClient();
        // set timeout
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                Integer.parseInt(Config.getWithDefault(Constant.T_HTTP_TIMEOUT, "10000")));
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                Integer.parseInt(Config.getWithDefault(Constant.T_HTTP_TIMEOUT, "10000")));
        return client;
    }

    public static String get(String uri) throws ClientProtocolException, IOException {
        HttpClient httpclient = getConnection();

        String responseBody = null;

        try {
            HttpGet httpget = new HttpGet(uri);

            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // BasicResponseHandler returns the entity as a string and throws HttpResponseException
            // for a status of 300 or above.
            responseBody = httpclient.execute(httpget, responseHandler);
        } finally {
            // Runs even when execute throws, so the connections are released on error too.
            httpclient.getConnectionManager().shutdown();
        }

        return responseBody;

    }

    public static String post(String uri) throws ClientProtocolException, IOException {
        HttpClient httpclient = getConnection();

        String responseBody = null;

        try {
            HttpPost httppost = new HttpPost(uri);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // Sends a POST with no request body; only the URI is used.
            responseBody = httpclient.execute(httppost, responseHandler);
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return responseBody;
    }

    public static String put(String uri) throws ClientProtocolException, IOException {
        HttpClient httpclient = getConnection();

        String responseBody = null;

        try {
            // Sends a PUT with no request body; only the URI is used.
            HttpPut httpput = new HttpPut(uri);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            responseBody = httpclient.execute(httpput, responseHandler);
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return responseBody;
    }

}
