/*
 * Property keys for message props; Message takes its tag from SUBTOPIC.
 */
package com.taobao.timetunnel.client;

public class PropsConstants {
    public final static String SUBTOPIC = "__subtopic__";
    public final static String ROW_TIMESTAMP = "timestamp";
    public final static String HOSTNAME = "hostname";
}
