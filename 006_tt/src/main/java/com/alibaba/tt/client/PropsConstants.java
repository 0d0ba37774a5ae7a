package com.alibaba.tt.client;

/**
 * TT库生成的消息props字串集合
 * 
 */
public class PropsConstants {
    /** 消息中特殊subtopic字串，小写的字母 */
    public static final String SUBTOPIC = "__subtopic__";
    /** 消息中特殊timestamp字串，小写的字母 */
    public static final String ROW_TIMESTAMP = "timestamp";
    /** 消息中特殊hostname字串，小写的字母 */
    public static final String HOSTNAME = "hostname";
}
