/*
 * Fills a RestClientRequest with the fields needed for HMAC authentication and signs it with a
 * fixed secret key. encode sets timestamp, nonce, key and version on the request first.
 * buildSignature then reads them back with path, method, parameters and content to build
 * Credentials for SignatureGenerator.
 */
package com.alibaba.buc.keycenter.client.encoder;

import com.alibaba.buc.keycenter.client.RestClientRequest;
import com.alibaba.buc.keycenter.common.Credentials;
import com.alibaba.buc.keycenter.common.SignatureGenerator;
import com.alibaba.buc.keycenter.common.TimeUtils;
import com.alibaba.buc.keycenter.common.enums.Version;
import com.alibaba.buc.keycenter.common.util.ClassCastUtils;
import com.alibaba.buc.keycenter.common.util.Preconditions;

import java.util.Map;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

/**
 * rest request for sign
 */
public class RestRequestEncoder implements RequestEncoder<RestClientRequest> {
    private final String apiKey;
    private final String secretKey;
    private final Version version;

    public RestRequestEncoder(String apiKey, String secretKey){
        // Defaults to Version.V1 when no version is given.
        this(apiKey,secretKey,Version.V1);
    }

    public RestRequestEncoder(String apiKey, String secretKey,Version version){
        // All three arguments are checked here so encode can rely on them; a blank key or null
        // version fails at construction, not at signing time.
        Preconditions.checkArgument(StringUtils.isNotBlank(apiKey), "api key can not be empty");
        Preconditions.checkArgument(StringUtils.isNotBlank(secretKey), "secretKey key can not be empty");
        Preconditions.checkArgument(version != null, "secretKey key can not be null");
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        this.version = version;
    }

    @Override
    public void encode(RestClientRequest request) {
        DateTime currentTime = TimeUtils.nowInUTC();
        String timestamp = TimeUtils.getTimestamp(currentTime);
        // Set before signing, because buildSignature reads the nonce, content and version back
        // from the request.
        request.setTimestamp(timestamp);
        // The nonce is the nanosecond clock joined to four random digits with no separator, e.g.
        // 987654321 and 0042 give "9876543210042".
        request.setNonce(StringUtils.join(new String[]{String.valueOf(System.nanoTime()), RandomStringUtils.randomNumeric(4)}));
        request.setApiKey(apiKey);
        request.setVersion(version);
        // The timestamp is passed in directly and the nonce is read from the request; both are the
        // values the request keeps, so headers built from it match what was signed.
        String signature = buildSignature(request,timestamp);
        request.setSignature(signature);
    }

    private String buildSignature(RestClientRequest request, String timestamp) {
        String method = request.getMethod();
        //获取path
        String path = request.getPath();
        //获取query参数
        Map<String, Object> reqParams = ClassCastUtils.castMapListToMapObj(request.getParamData());

        // 生成credentials，用于生成签名
        Credentials credentials = Credentials.builder()
                .withPath(path)
                .withReqParams(reqParams)
                .withTimestamp(timestamp)
                .withNonce(request.getNonce())
                .withContent(request.getContent())
                .withMethod(method)
                .withVersion(request.getVersion().getValue())
                .build();

        // 使用secretKey生成签名
        return SignatureGenerator.createSignature(credentials, secretKey);
    }
}
