package com.cyrarex.lz.star.output;

import com.cyrarex.lz.star.StarConfig;
import com.google.protobuf.GeneratedMessage;

import java.io.Serializable;
import java.util.Map;

/**
 * LOG输出工具的接口。
 * 
 * 
 */
public interface LogOutput extends Serializable
{
    /**
     * 这个函数城会被系统自动调用。
     * 
     * @param config
     *            当前的用户配置信息。
     */
    public void config(StarConfig config);
    
    /**
     * 这个函数城会被系统自动调用。
     * 
     * @param id
     *            worker的标识。
     */
    public void open(int id);
    
    /**
     * 这个函数城会被系统自动调用。
     * 
     * @param bytes
     *            要输出的日志的字节数据。
     * @param node
     *            要输出的LOG的原始数据。
     */
    public void output(byte[] bytes, GeneratedMessage node);
    
    /**
     * 这个函数城会被系统自动调用，用来汇报当前的统计信息。
     * @param map
     * 			  输出当前的状态信息，map的key是Logger的Id，value是对应的统计信息。
     *            各个统计信息之间的间隔是\n。
     */
    public void getStat(Map<String, String> map);
}
