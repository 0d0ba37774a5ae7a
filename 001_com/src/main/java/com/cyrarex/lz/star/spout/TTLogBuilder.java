package com.cyrarex.lz.star.spout;

import com.cyrarex.lz.star.StarConfig;
import com.google.protobuf.GeneratedMessage;

import java.util.List;

/**
 * TTLogReader builds implementations by reflection, so they need a public no-argument constructor,
 * and config is called once right after that.
 */
public interface TTLogBuilder {
	/**
	 * 将常规消息系统生成的消息tag和bytes转化为Protobuf格式的Log
	 * 支持一个消息对应多个Protobuf格式的Log
	 * 
	 * @param tag
	 * @param bytes
	 * @return
	 */
    public List<GeneratedMessage> build(String tag, byte[] bytes);
    /**
     * 设置config
     * @param conf
     */
    public void config(StarConfig conf);
    public int getErrorCount();
    public String getLastErrorMsg();
}
