/*
 * Parsed reply of the offset endpoint: an integer result code, a message, and string data. The
 * string constants name keys of the data map, and the integer constants are the server's result
 * codes; OK is 1, and every error code is zero or negative.
 */
package com.alibaba.tt.sub.impl;

import java.util.Map;
import java.util.TreeMap;

public class OffsetBean {

    private int result;
    private String message;
    /**
     * Starts as an empty TreeMap, so FileSaver.load can put entries straight in; setData or JSON
     * parsing may replace it with another map.
     */
    private Map<String, String> data = new TreeMap<String, String>();

    /**
     * FileSaver fills the entries named by VERSION and OFFSET, using the same key text.
     */
    public static final String VERSION = "version";
    public static final String SESSION = "sessionId";
    public static final String OFFSET = "offset";
    public static final String UNIQUEVAL = "uniqueval";
    public static final String OFFSET_TYPE = "offsetType";
    public static final String FILTER = "filter";

    //远端接口返回码
    public static final int OK = 1; //正确取回offset
    public static final int ERR_SERVER = 0; //server error
    public static final int ERR_ARGS = -1; //参数错误
    public static final int ERR_NOUSR = -2; //用户不存在
    public static final int ERR_PASS = -3; //密码错误
    public static final int ERR_QARGNULL = -4; //队列名称为空
    public static final int ERR_QMATCH = -5; //要取回的offset与队列不匹配
    public static final int ERR_SUBMATCH = -6; //要取回的offset与订阅者不匹配
    public static final int ERR_SESSION = -7; //session不匹配,此subid@queue只允许使用某个session
    public static final int ERR_NOKEY = -8; //accesskey不存在或错误
    public static final int ERR_INVALID_SESSION = -9; //session 不存在，无效
    public static final int ERR_VERSION = -10; //版本已不存在，提交offset时出现
    public static final int ERR_FILTER = -21; // filter条件已经改变


    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

}
