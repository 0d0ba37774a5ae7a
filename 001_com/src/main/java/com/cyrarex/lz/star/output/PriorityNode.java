/*
 * Pairs a log message with optional raw bytes and the StarConfig used to read its time, and orders
 * nodes earliest first. The FlowStarLog and BusinessStarLog constructors use shared static configs
 * tagged with LogType flow or business, and leave bytes null.
 */
package com.cyrarex.lz.star.output;

import com.cyrarex.lz.star.StarConfig;
import com.cyrarex.lz.star.StarLogProtos;
import com.google.protobuf.GeneratedMessage;

public class PriorityNode implements Comparable<PriorityNode>
{
    private GeneratedMessage log;
    private byte[] bytes;
    private StarConfig config;
    
    private static StarConfig FlowConfig = new StarConfig("flow-const");
    private static StarConfig BusinessConfig = new StarConfig("business-const");
    
    static
    {
    	FlowConfig.addAttribute("LogType", "flow");
    	BusinessConfig.addAttribute("LogType", "business");
    }
    
    public PriorityNode(GeneratedMessage log, byte[] bytes, StarConfig config)
    {
        this.log = log;
        this.bytes = bytes;
        this.config = config;
    }
    
    public PriorityNode(StarLogProtos.FlowStarLog log)
    {
    	this.log = log;
    	this.bytes = null;
    	this.config = FlowConfig;
    }
    
    public PriorityNode(StarLogProtos.BusinessStarLog log)
    {
    	this.log = log;
    	this.bytes = null;
    	this.config = BusinessConfig;
    }
    
    public GeneratedMessage getLog()
    {
        return log;
    }
    
    public byte[] getBytes()
    {
        return bytes;
    }
    
    @Override
    public int compareTo(PriorityNode other)
    {
        // Both times are read with this node's config, so the other node's log must be readable by
        // it. Only the sign of the long difference is returned; casting a gap of 2^32 to int would
        // give 0.
        long value = config.getLogTime(log) - config.getLogTime(other.getLog());
        if (value > 0)
            return 1;
        else if (value < 0)
            return -1;
        return 0;
    }
    
    public long getTime()
    {
    	return config.getLogTime(log);
    }
}
