/*
 * Names the dt request parameter and the two values it is compared against.
 */
package com.selrovel.idl.common;

public class Constants {

    //请求参数dt : 需要使用的网关接入协议 p:pack的方式 j:json的方式
    public static final String HEAD_DT = "dt";
    public static final String HEAD_DT_PACK_VALUE = "p";
    public static final String HEAD_DT_JSON_VALUE = "j";
}
