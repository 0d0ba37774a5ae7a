package com.selrovel.idl.spas;

import com.google.common.io.BaseEncoding;
import com.selrovel.idl.LoggerManager;
import com.selrovel.idl.LwpConstants;
import com.selrovel.protocol.Request;
import com.taobao.middleware.logger.Logger;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Spas request signing: an HMAC-SHA256 of the path, the message id and the body, keyed with the
 * secret of the access key. Both ends read the key from -Dspas.accessKey and -Dspas.secretKey; the
 * server checks requests only with -Dlwp.needAuth=true.
 */
public class LwpSpasManager {

    private static final Logger LOGGER = LoggerManager.LOGGER;

    static final String VERSION = "1";

    private static volatile String accessKey;
    private static volatile String secretKey;
    private static volatile boolean needAuth;

    static {
        init();
    }

    /**
     * (Re)reads the settings.
     */
    public static void init() {
        accessKey = System.getProperty("spas.accessKey");
        secretKey = System.getProperty("spas.secretKey");
        needAuth = Boolean.getBoolean(LwpConstants.LWP_NEED_AUTH);
    }

    public static boolean verify(Request request, String callerIp) {
        if (!needAuth) {
            return true;
        }
        String sign = request.peek(LwpConstants.SPAS_SIGNATURE);
        boolean ok = accessKey != null && accessKey.equals(request.peek(LwpConstants.SPAS_ACCESS_KEY))
                && sign != null && MessageDigest.isEqual(sign.getBytes(StandardCharsets.UTF_8),
                        sign(request).getBytes(StandardCharsets.UTF_8));
        if (!ok) {
            LOGGER.warn("idl-spas", "spas verify failed, caller " + callerIp + ", ak "
                    + request.peek(LwpConstants.SPAS_ACCESS_KEY) + ", path " + request.startLine());
        }
        return ok;
    }

    /**
     * The request with its spas headers, or null when no access key is set.
     */
    static Request signed(Request request) {
        if (accessKey == null || secretKey == null) {
            return null;
        }
        return request.set(LwpConstants.SPAS_ACCESS_KEY, accessKey).set(LwpConstants.SPAS_VERSION, VERSION)
                .set(LwpConstants.SPAS_SIGNATURE, sign(request));
    }

    private static String sign(Request request) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(String.valueOf(secretKey).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            mac.update((request.startLine() + "\n" + request.peek("mid") + "\n").getBytes(StandardCharsets.UTF_8));
            return BaseEncoding.base64().encode(mac.doFinal(request.body().bytes()));
        } catch (Exception e) {
            throw new IllegalStateException("spas sign", e);
        }
    }
}
