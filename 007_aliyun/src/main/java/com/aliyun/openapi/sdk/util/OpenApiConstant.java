package com.aliyun.openapi.sdk.util;

/**
 * @description
 *             <p>
 *             OpenAPI相关常量类
 *             </p>
 */
public class OpenApiConstant {

	/**
	 * ISO8601_DATE_FORMAT
	 */
	public final static String DATE_FORMAT_ISO8601 = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	/**
	 * AccessKeyId参数名
	 */
	public final static String ACCESS_KEY_ID = "AccessKeyId";

	/**
	 * AccessKeyId参数名(大写)
	 */
	public final static String ACCESS_KEY_ID_UPPERCASE = ACCESS_KEY_ID.toUpperCase();

	/**
	 * STS方式中的SecurityToken参数名
	 */
	public final static String SECURITY_TOKEN = "SecurityToken";

	/**
	 * STS方式中的SecurityToken参数名：大写
	 */
	public final static String SECURITY_TOKEN_UPPERCASE = SECURITY_TOKEN.toUpperCase();

	/**
	 * 时间戳参数名
	 */
	public final static String TIMESTAMP = "Timestamp";

	/**
	 * 时间戳参数名（大写）
	 */
	public final static String TIMESTAMP_UPPERCASE = TIMESTAMP.toUpperCase();

	/**
	 * 签名方式参数名
	 */
	public final static String SIGNATURE_METHOD = "SignatureMethod";

	/**
	 * 签名方式参数名（大写）
	 */
	public final static String SIGNATURE_METHOD_UPPERCASE = SIGNATURE_METHOD.toUpperCase();

	/**
	 * 签名版本号参数名
	 */
	public final static String SIGNATURE_VERSION = "SignatureVersion";

	/**
	 * 签名版本号参数名（大写）
	 */
	public final static String SIGNATURE_VERSION_UPPERCASE = SIGNATURE_VERSION.toUpperCase();

	/**
	 * 签名唯一随机数
	 */
	public final static String SIGNATURE_NONCE = "SignatureNonce";

	/**
	 * 签名唯一随机数（大写）
	 */
	public final static String SIGNATURE_NONCE_UPPERCASE = SIGNATURE_NONCE.toUpperCase();

	/**
	 * 签名参数名
	 */
	public final static String SIGNATURE = "Signature";

	/**
	 * 签名参数名（大写）
	 */
	public final static String SIGNATURE_UPPERCASE = SIGNATURE.toUpperCase();

	/**
	 * UTF-8字符集
	 */
	public final static String CHARSET_UTF8 = "UTF-8";

}
