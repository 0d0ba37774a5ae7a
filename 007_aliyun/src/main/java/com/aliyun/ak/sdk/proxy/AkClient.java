/*
 * Each public method names an HTTP method, a path and name-value pairs and passes them to call.
 * Call form-encodes the non-null values in UTF-8, sends them as the query string for GET or the
 * body for POST, and parses a 200 reply with Gson into the requested type. Any other status
 * becomes an IOException naming method, path, status and message. Instances hold only the base
 * URL; each call opens its own connection.
 */
package com.aliyun.ak.sdk.proxy;

import com.aliyun.ak.sdk.core.model.AccessKeyInfo;
import com.aliyun.ak.sdk.core.model.AccessKeyStatus;
import com.aliyun.ak.sdk.core.model.StsAccessKey;
import com.aliyun.ak.sdk.proxy.model.CreateAccessKeyRequest;
import com.aliyun.ak.sdk.proxy.model.ProxyResult;
import com.aliyun.openapi.sdk.util.OpenApiConstant;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * AccessKey 与 STS 服务的客户端：以 HTTP 表单请求服务地址（如配置项 spas.ram.url 的值）下的
 * /ak/* 与 /sts/* 路径，应答为 JSON。未找到的 AccessKey 返回 null，服务报错时抛出 IOException
 */
public class AkClient {

    private static final Gson GSON = new Gson();

    private final String serviceUrl;

    /**
     * @param serviceUrl 服务地址，如 http://127.0.0.1:8091
     */
    public AkClient(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public AccessKeyInfo getAccessKeyInfo(String accessKeyId, String securityToken) throws IOException {
        return call(AccessKeyInfo.class, "GET", "/ak/info", "accessKeyId", accessKeyId, "securityToken", securityToken);
    }

    public List<AccessKeyInfo> getUserAccessKeyList(long uid, String bid, AccessKeyStatus status) throws IOException {
        // The TypeToken subclass keeps the List element type, so Gson builds AccessKeyInfo objects
        // rather than maps; a null bid or status is left out of the query.
        return call(new TypeToken<List<AccessKeyInfo>>() {}.getType(), "GET", "/ak/list", "userId", uid, "bid", bid,
                "status", status);
    }

    public AccessKeyInfo createAccessKey(CreateAccessKeyRequest request) throws IOException {
        // Only userId and bid of the request are sent; userId, a primitive, is always present.
        return call(AccessKeyInfo.class, "POST", "/ak/create", "userId", request.getUserId(), "bid", request.getBid());
    }

    public AccessKeyInfo updateAccessKeyStatus(long uid, String accessKeyId, AccessKeyStatus status) throws IOException {
        return call(AccessKeyInfo.class, "POST", "/ak/status", "userId", uid, "accessKeyId", accessKeyId, "status", status);
    }

    public AccessKeyInfo deleteAccessKey(long uid, String accessKeyId) throws IOException {
        return call(AccessKeyInfo.class, "POST", "/ak/delete", "userId", uid, "accessKeyId", accessKeyId);
    }

    public ProxyResult<StsAccessKey> getStsAccessKey(String accessKeyId) throws IOException {
        return call(new TypeToken<ProxyResult<StsAccessKey>>() {}.getType(), "GET", "/sts/info", "accessKeyId",
                accessKeyId);
    }

    // 参数按名、值成对给出，值为 null 的参数不发送
    private <T> T call(Type type, String method, String path, Object... parameters) throws IOException {
        StringBuilder form = new StringBuilder();
        // Pairs are read two at a time, so an odd count runs past the array at parameters[i + 1].
        for (int i = 0; i < parameters.length; i += 2) {
            if (null != parameters[i + 1]) {
                // Checking form.length() instead of i keeps a leading & off when the first pair is
                // skipped; values go through String.valueOf, so enums are sent by name: ("userId",
                // 5, "bid", null, "status", ENABLED) gives userId=5&status=ENABLED.
                form.append(form.length() > 0 ? "&" : "").append(parameters[i]).append('=')
                        .append(URLEncoder.encode(String.valueOf(parameters[i + 1]), OpenApiConstant.CHARSET_UTF8));
            }
        }
        boolean get = "GET".equals(method);
        HttpURLConnection connection = (HttpURLConnection) new URL(serviceUrl + path + (get ? "?" + form : ""))
                .openConnection();
        connection.setRequestMethod(method);
        if (!get) {
            // setDoOutput must precede getOutputStream, which otherwise fails with
            // ProtocolException.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(OpenApiConstant.CHARSET_UTF8));
            }
        }
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            String message = method + " " + path + " answered " + status + " " + connection.getResponseMessage();
            // The error path drops the connection here; the success path only closes the reader
            // below.
            connection.disconnect();
            throw new IOException(message);
        }
        // A body of JSON null gives null, which callers receive as is.
        try (Reader reader = new InputStreamReader(connection.getInputStream(), OpenApiConstant.CHARSET_UTF8)) {
            return GSON.fromJson(reader, type);
        }
    }
}
