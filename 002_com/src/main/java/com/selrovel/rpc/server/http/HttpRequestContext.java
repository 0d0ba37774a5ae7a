/*
 * Builds the per-call context for an HTTP RPC from a servlet request, and does all the work in the
 * constructor. It normalizes the dt header, reads the whole body into memory, finds the target
 * MethodSignature from the request URI through the service registry, and picks the matching Cast.
 * Any failure there throws RpcException, so every context that exists has a resolved method. After
 * that, only the attribute map changes, and header and caller-address questions are answered
 * straight from the wrapped request.
 */
package com.selrovel.rpc.server.http;

import com.selrovel.idl.service.ServiceKeyUtil;
import com.selrovel.pack.common.Cast;
import com.selrovel.pack.common.CastFactory;
import com.selrovel.rpc.server.RpcApplicationContext;
import com.selrovel.rpc.server.RpcException;
import com.selrovel.rpc.server.RpcRequestContext;
import com.selrovel.rpc.server.RpcServiceRegistry;
import com.selrovel.rpc.server.StreamObserver;
import com.selrovel.rpc.server.invoke.MethodSignature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.http.HttpServletRequest;

public class HttpRequestContext implements RpcRequestContext {

    private HttpServletRequest request;
    private Cast         cast;
    private MethodSignature method;
    private String       dataType;
    private int          contentLength = -1;
    private byte[]       body;
    private long         timestamp;
    /**
     * Holds request-scoped values; ConcurrentHashMap refuses null values, which is why
     * setAttribute drops them.
     */
    private ConcurrentMap<String, Object> attributes = new ConcurrentHashMap<String, Object>();

    public HttpRequestContext(HttpServletRequest request) {
        this.request = request;
        init();
    }

    private void init() {
        // getContentLength is -1 when the length is unknown; then, as with 0, no body is read and
        // body stays null.
        this.contentLength = request.getContentLength();
        this.dataType = request.getHeader("dt");
        if (!"p".equals(dataType) && !"j".equals(dataType)) {
            dataType = "j"; //default j
        }
        //read data
        try {
            if (contentLength > 0) {
                int readTotalLength = 0;
                int readLength;
                byte[] readBuf  = new byte[1024];
                ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(contentLength, readBuf.length));
                // Reads chunks of at most 1024 bytes and never past the declared length, so for
                // 2500 bytes the reads ask for 1024, 1024 and then 452. The loop also stops when
                // read returns 0 or -1, and the check below turns such a short body into an error.
                while ((readTotalLength < contentLength)
                        && (readLength = request.getInputStream().read(readBuf, 0,
                                Math.min(readBuf.length, contentLength - readTotalLength))) > 0) {
                    buffer.write(readBuf, 0, readLength);
                    readTotalLength += readLength;
                }
                if (readTotalLength != contentLength) {
                    throw new RpcException("0", "read data error");
                }
                body = buffer.toByteArray();
            }
        } catch (IOException e) {
            throw new RpcException("0", "read data error");
        }

        RpcServiceRegistry serviceRegistry = RpcApplicationContext.CONTEXT.getServiceRegistry();
        // A URI that ServiceKeyUtil cannot map to a full service key, or a key with no registered
        // method, ends the request with a 404 RpcException.
        String fullServiceKey = ServiceKeyUtil.getFull(request.getRequestURI());
        if (fullServiceKey == null) {
            throw new RpcException("404", "404 rpc service not found", 404);
        }
        this.method = serviceRegistry.getMethodSignature(fullServiceKey);
        if (this.method == null) {
            throw new RpcException("404", "404 rpc service method not found", 404);
        }
        this.cast = CastFactory.getCast(dataType);
        // The timestamp is taken after the body is read and the method is found, and invokeTime
        // returns this same value.
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public byte[] body() {
        return body;
    }

    @Override
    public int contentLength() {
        return this.contentLength;
    }

    @Override
    public String protocol() {
        return "http";
    }

    @Override
    public Cast cast() {
        return cast;
    }

    @Override
    public MethodSignature method() {
        return method;
    }

    @Override
    public String dataType() {
        return this.dataType;
    }

    @Override
    public String getStartLine() {
        return this.request.getRequestURI();
    }

    @Override
    public String getHeader(String head) {
        return this.request.getHeader(head);
    }

    @Override
    public long timestamp() {
        return timestamp;
    }

    @Override
    public long invokeTime() {
        return this.timestamp;
    }

    @Override
    public void setAttribute(String key, Object value) {
        if (value != null) {
            this.attributes.put(key, value);
        }
    }

    @Override
    public Object getAttribute(String key) {
        return this.attributes.get(key);
    }

    @Override
    public StreamObserver getStreamObserver() {
        return null;
    }

    @Override
    public void setStreamObserver(StreamObserver observer) {

    }

    @Override
    public Map<String, List<String>> getHeaders() {
        // Returning null makes RpcServiceInvoker's context setup stop right after it stores the
        // request and response contexts, so no headers, timestamp or caller reach RpcContext for
        // HTTP calls.
        return null;
    }

    @Override
    public String getCallerIp() {
        // Takes the first comma-separated entry of x-forwarded-for, so "a,b" gives "a". An empty
        // or "unknown" value falls through to Proxy-Client-IP, then WL-Proxy-Client-IP, then the
        // socket's remote address.
        String ip = request.getHeader("x-forwarded-for");
        if (ip != null) {
            ip = ip.split(",")[0];
        }
        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("Proxy-Client-IP");
        }
        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("WL-Proxy-Client-IP");
        }
        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getRemoteAddr();
        }
        return ip;
    }

    @Override
    public Object[] getParameters() {
        return new Object[0];
    }

    @Override
    public void setParameters(Object[] parameters) {

    }

    public HttpServletRequest getRequest() {
        return request;
    }
}
