/*
 * Builds the OpenAPI string-to-sign from an HTTP method and a parameter map, then signs it through
 * the inherited generator after appending "&" to the secret. percentEncode is the one encoder used
 * for names, values, the path and the joined query.
 */
package com.aliyun.openapi.sdk.impl;

import com.aliyun.ak.sdk.core.impl.AliyunSignatureGenerator;
import com.aliyun.ak.sdk.signature.SignatureType;
import com.aliyun.openapi.sdk.util.OpenApiConstant;
import com.aliyun.openapi.sdk.util.StringUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * @description
 *             <p>
 *             OpenAPI签名生成器：签名版本 "1.0" 与 "2.0" 的原串均为
 *             HTTPMethod&amp;percentEncode("/")&amp;percentEncode(按参数名排序、编码后以 &amp; 连接的 name=value)，
 *             以 secret + "&amp;" 为密钥计算签名
 *             </p>
 */
public class OpenApiSignatureGenerator extends AliyunSignatureGenerator {

	public String generateBaseString(final String httpMethod, final Map<String, String> parameterMap,
			final String signatureVersion) throws IOException {
		final StringBuilder query = new StringBuilder();
		// Copying into a TreeMap sorts by case-sensitive String order, so "Z" comes before "a",
		// and the caller's map is left unchanged; a null key makes the TreeMap throw
		// NullPointerException.
		for (final Map.Entry<String, String> entry : new TreeMap<String, String>(parameterMap).entrySet()) {
			query.append(query.length() > 0 ? "&" : "").append(percentEncode(entry.getKey())).append('=')
					.append(percentEncode(entry.getValue()));
		}
		// The joined query is encoded a second time, so every "%" from the first pass becomes
		// "%25": a space goes to %20 and then to %2520.
		return httpMethod + "&" + percentEncode("/") + "&" + percentEncode(query.toString());
	}

	public String generateSignature(final String secret, final SignatureType signatureType, final String baseString,
			final String signatureVersion) throws IOException {
		// A null or empty secret is passed on without the "&", so the inherited method still sees
		// it as empty; for "" that method throws IOException.
		return generateSignature(StringUtil.isEmpty(secret) ? secret : secret + "&", signatureType, baseString);
	}

	/**
	 * UTF-8 URL 编码，空格编码为 %20，* 编码为 %2A，~ 不编码；null 按空串处理
	 */
	private static String percentEncode(final String value) throws IOException {
		// A null value encodes as "", so its pair reads "name=".
		if (null == value) {
			return "";
		}
		// URLEncoder uses form encoding: spaces become "+", "*" is left as is and "~" becomes %7E.
		// The replaces turn these into %20, %2A and a plain "~". A literal "+" in the input was
		// already encoded as %2B, so the first replace only affects spaces.
		return URLEncoder.encode(value, OpenApiConstant.CHARSET_UTF8).replace("+", "%20").replace("*", "%2A")
				.replace("%7E", "~");
	}
}
