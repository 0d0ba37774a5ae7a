/*
 * Holds one component's topology name and its string attributes, and reads ints from them on
 * demand. The LogType attribute picks which StarLogProtos message kind the component builds and
 * how it reads a log's time. Bolts keep it in fields that Storm serializes, so it must stay
 * Serializable.
 */
package com.cyrarex.lz.star;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.MessageOrBuilder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The settings of one pipeline component: the topology name and its named string attributes.
 * LogType ("flow" or "business") tells which StarLogProtos message the component handles.
 */
public class StarConfig implements Serializable {
	private static final long serialVersionUID = -3350920862315734916L;
	private String name;
	/**
	 * A key added again replaces the earlier value, which lets later attr nodes override earlier
	 * ones.
	 */
	private Map<String, String> attributes = new HashMap<String, String>();

	public StarConfig(String name) {
		this.name = name;
	}

	public void addAttribute(String key, String value) {
		attributes.put(key, value);
	}

	/**
	 * null when the attribute is absent.
	 */
	public String get(String key) {
		return attributes.get(key);
	}

	public int getInt(String key) {
		String value = get(key);
		if (value == null)
			throw new IllegalStateException("Missing config " + key);
		// A padded value like " 30 " parses as 30, and a non-numeric one throws
		// NumberFormatException.
		return Integer.parseInt(value.trim());
	}

	public int getInt(String key, int defaultValue) {
		// A present but malformed value still throws instead of giving the default.
		return get(key) == null ? defaultValue : getInt(key);
	}

	public String getTopoName() {
		return name;
	}

	public String getLogType() {
		return get("LogType");
	}

	public long getLogTime(MessageOrBuilder log) {
		// Any LogType but "flow", null included, is read as business, and a log of the other kind
		// fails the cast.
		if ("flow".equals(getLogType()))
			return ((StarLogProtos.FlowStarLogOrBuilder) log).getTs();
		return ((StarLogProtos.BusinessStarLogOrBuilder) log).getOrderModifiedT();
	}

	public String getDestType(GeneratedMessage log) {
		return (String) log.getField(log.getDescriptorForType().findFieldByName("dest_type"));
	}

	public static GeneratedMessage.Builder createBuilder(String logType) {
		if ("flow".equals(logType))
			return StarLogProtos.FlowStarLog.newBuilder();
		if ("business".equals(logType))
			return StarLogProtos.BusinessStarLog.newBuilder();
		// A null or misspelled LogType also lands here.
		throw new IllegalStateException("Unknown log type " + logType);
	}
}
