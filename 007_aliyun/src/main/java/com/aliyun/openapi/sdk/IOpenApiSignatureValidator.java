/*
 * Declares the two ways an OpenAPI signature is checked: from a request's HTTP method and
 * parameter map, or from a base string already built together with its key id, signature, type and
 * version. Both report the outcome as a SignatureValidationResult.
 */
package com.aliyun.openapi.sdk;

import com.aliyun.ak.sdk.core.model.SignatureValidationResult;
import com.aliyun.ak.sdk.signature.SignatureType;

import java.io.IOException;
import java.util.Map;

/**
 * @description
 *             <p>
 *             OpenAPI签名验证器接口
 *             </p>
 */
public interface IOpenApiSignatureValidator {

	public SignatureValidationResult validateParameters(String httpMethod, Map<String, String> parameterMap)
			throws IOException;

	public SignatureValidationResult validateBaseString(String accessKeyId, String baseString, String signature,
			SignatureType signatureType, String signatureVersion) throws IOException;
}
