/*
 * Property keys; SUBTOPIC holds a message tag that subscribe filters match.
 */
package com.taobao.timetunnel.client.impl;

public class PropConstants {

    public static final String SUBTOPIC = "__subtopic__";
    
    public static final String ROW_TIMESTAMP = "timestamp";

    public static final String TAGS = "tags";
    
}
