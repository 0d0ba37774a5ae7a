/*
 * Holds a payload, an optional tag and an optional property map; pid stays -1 until setPid is
 * called.
 */
package com.taobao.timetunnel.client;

import java.util.HashMap;
import java.util.Map;

public class Message {
	private int pid = -1;
	private String tag;
	private byte[] data;
	private Map<String, String> props;

	public Message(byte[] data) {
		this.data = data;
	}

	public Message(byte[] data, Map<String, String> props) {
		this.data = data;
		this.props = props;
		// Takes the tag from the PropsConstants.SUBTOPIC property, leaving it null when props is
		// null or lacks that key.
		tag = props == null ? null : props.get(PropsConstants.SUBTOPIC);
	}

	public Message(byte[] data, String tag, Map<String, String> props) {
		this.tag = tag;
		this.data = data;
		this.props = props;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getPid() {
		return this.pid;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public byte[] getData() {
		return this.data;
	}

	public Map<String, String> getProps() {
		return this.props;
	}

	public String getPropValue(String key) {
		return props != null ? props.get(key) : null;
	}

	/**
	 * Creates the map on first use, so this works on a message built without props; an existing
	 * key is overwritten.
	 */
	public synchronized void addPropValue(String key, String value) {
		if (this.props == null) {
			this.props = new HashMap<String, String>();
		}
		this.props.put(key, value);
	}
}
