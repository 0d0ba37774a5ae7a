/*
 * Message carries a byte payload, an optional string property map, a tag and a partition id, and
 * may also hold the log block it was built from. The tag comes from the SUBTOPIC property in the
 * props-based constructors, but is taken as given in the three-argument one. The two nested
 * subclasses build empty-payload marker messages that carry rowkey, subtopic and timestamp
 * properties and report that they need no ack.
 */
package com.alibaba.tt.client;

import com.alibaba.tt.log.impl.TTLogBlock;
import com.alibaba.tt.util.RowkeyUtil;

import java.util.HashMap;
import java.util.Map;

public class Message {

    /**
     * Stays -1 until setPid is called, since no constructor sets it.
     */
    private int pid = -1;

    /**
     * subtopic
     */
    private String tag;

    private byte[] data;
    private Map<String, String> props;
    private TTLogBlock ttLogBlock;

    public Message(byte[] data) {
        this.data = data;
    }

    public Message(byte[] data, Map<String, String> props) {
        this.data = data;
        this.props = props;
        // A null map gives a null tag, so no lookup is attempted on it.
        this.tag = this.props == null ? null : this.props.get(PropsConstants.SUBTOPIC);
    }

    public Message(byte[] data, TTLogBlock ttLogBlock) {
        this.data = data;
        // ttLogBlock must not be null, or getProp throws; props holds whatever reference the block
        // returns.
        this.props = ttLogBlock.getProp();
        this.tag = this.props == null ? null : this.props.get(PropsConstants.SUBTOPIC);
        this.ttLogBlock = ttLogBlock;
    }

    /**
     * The tag is used as passed, even if props holds a different SUBTOPIC value.
     */
    public Message(byte[] data, String tag, Map<String, String> props) {
        this.tag = tag;
        this.data = data;
        this.props = props;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getPid() {
        return pid;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public byte[] getData() {
        return data;
    }

    public Map<String, String> getProps() {
        return props;
    }

    public String getPropValue(String key) {
        return props != null ? props.get(key) : null;
    }
    
	/**
	 * Creates a HashMap on first use when no map was supplied; otherwise the entry goes into the
	 * map given to the constructor or taken from the log block.
	 */
	public synchronized void addPropValue(String key, String value) {
		if (props == null) {
			props = new HashMap<String, String>();
		}
		props.put(key, value);
	}

    /**
     * Returns true for every plain message; only the two marker subclasses override it to false.
     */
    public boolean isNeedAck() {
        return true;
    }

    /**
     * Does nothing for messages not built from a log block.
     */
    public void resetCheckSum() {
        if (ttLogBlock != null) {
            ttLogBlock.resetCompressBuffer();
        }
    }

    public static class MessageOfInternalError extends Message {
        public MessageOfInternalError(String offset) {
            // The payload is empty; "__subtopic__" and "timestamp" are the same strings as
            // PropsConstants.SUBTOPIC and ROW_TIMESTAMP.
            super("".getBytes());
            this.addPropValue("__rowkey__", offset);
            this.addPropValue("__subtopic__", "MessageOfInternalError");
            // The tag is set by hand because the byte-array constructor does not derive it from
            // props.
            this.setTag("MessageOfInternalError");
            // The multiplication by 1000L is done in long, so a rowkey time of 12 is stored as
            // "12000".
            this.addPropValue("timestamp", String.valueOf(RowkeyUtil.getTimeFromRowkey(offset) * 1000L));
        }

        public boolean isNeedAck() {
            return false;
        }
    }

    public static class MessageOfRotateDay extends Message {
        public MessageOfRotateDay(String offset) {
            super("".getBytes());
            this.addPropValue("__rowkey__", offset);
            this.addPropValue("__subtopic__", "MessageOfRotateDay");
            this.setTag("MessageOfRotateDay");
            this.addPropValue("timestamp", String.valueOf(RowkeyUtil.getTimeFromRowkey(offset) * 1000L));
        }

        public boolean isNeedAck() {
            return false;
        }
    }
}
